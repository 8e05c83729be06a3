/*
 * Runs Emp.callback in the JS context with an escaped key and the arguments re-serialized as one
 * JSON value.
 */
package org.velnovio.widget;

import org.velnovio.JsContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class EventManager {
	JsContext jsContext;
	public EventManager(JsContext jsContext) {
		this.jsContext = jsContext;
	}
	public void callBack(String key, String argumentsJsonStr) {
		if (jsContext == null) {
			throw new RuntimeException("jsContext is not null");
		}
		// key 放在单引号字符串中，需转义
		String safeKey = key == null ? null : key.replace("\\", "\\\\").replace("'", "\\'");
		jsContext.evaluateJsStr("Emp.callback ('" + safeKey + "'," + toJsonLiteral(argumentsJsonStr) + ");");

	}

	/**
	 * 将参数解析为单个JSON值并重新序列化，作为脚本中的字面量
	 */
	private static String toJsonLiteral(String json) {
		if (json == null) {
			return "null";
		}
		if (json.trim().length() == 0) {
			// Blank arguments give an empty literal, so the script reads Emp.callback('k',).
			return "";
		}
		try {
			JSONTokener tokener = new JSONTokener(json);
			Object value = tokener.nextValue();
			// nextClean returns 0 only at the end of input, so trailing text such as "1 2" is
			// rejected.
			if (tokener.nextClean() != 0) {
				throw new IllegalArgumentException("argumentsJsonStr is not a single JSON value");
			}
			String array = new JSONArray().put(value).toString();
			if (array == null) {
				throw new IllegalArgumentException("argumentsJsonStr is not a valid JSON value");
			}
			// Stripping the array brackets leaves the re-serialized value: " {"a":1} " becomes
			// {"a":1}.
			return array.substring(1, array.length() - 1);
		} catch (JSONException e) {
			throw new IllegalArgumentException("argumentsJsonStr is not a valid JSON value", e);
		}
	}
}
