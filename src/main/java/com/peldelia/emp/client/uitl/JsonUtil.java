package com.peldelia.emp.client.uitl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * json工具
 */
public class JsonUtil {

	public static boolean getBoolean(JSONObject json, String key) {
		return json.getBooleanValue(key);
	}

	public static String getString(JSONObject json, String key) {
		return json == null ? null : json.getString(key);
	}

	public static String getJsonString(JSONObject json, String key) {
		return getString(json, key);
	}

	public static JSONObject toJSON(Object bean) {
		return (JSONObject) JSON.toJSON(bean);
	}

	/**
	 * 单行json文本
	 */
	public static String toOneLineString(Object json) {
		return json.toString().replace("\r", "").replace("\n", "");
	}
}
