package org.velnovio;

import android.os.Handler;
import android.os.Looper;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.bridge.EmpFileBridge;
import com.peldelia.emp.client.core.component.bridge.ShareBridge;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.velnovio.widget.EmpUI;

/**
 * 页面脚本引擎(Rhino解释模式)，一个页面一个作用域，脚本在主线程执行
 */
public class JsContext {

	private static final String PRELUDE = "function toast(msg) {"
			+ " Packages.android.widget.Toast.makeText(activity, String(msg),"
			+ " Packages.android.widget.Toast.LENGTH_SHORT).show(); }\n"
			+ "function json(obj) {"
			+ " return Packages.com.alibaba.fastjson.JSONObject.parseObject(JSON.stringify(obj)); }\n"
			+ "var Emp = { global: this, callback: function(key, args) {"
			+ " var fn = this.global[key]; if (typeof fn == 'function') { fn.apply(null, args); } } };\n";

	private final ScriptableObject scope;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public JsContext(BaseActivity activity) {
		Context cx = enter();
		try {
			scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "activity", Context.javaToJS(activity, scope));
			ScriptableObject.putProperty(scope, "file", Context.javaToJS(new EmpFileBridge(activity), scope));
			ScriptableObject.putProperty(scope, "share", Context.javaToJS(new ShareBridge(activity), scope));
			ScriptableObject.putProperty(scope, "EmpUI", Context.javaToJS(new EmpUI(this, activity), scope));
			cx.evaluateString(scope, PRELUDE, "prelude", 1, null);
		} finally {
			Context.exit();
		}
	}

	private static Context enter() {
		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		cx.getWrapFactory().setJavaPrimitiveWrap(false);
		return cx;
	}

	/**
	 * 执行脚本，返回结果；不在主线程时交给主线程执行并返回null
	 */
	public Object evaluate(final String script) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					evaluate(script);
				}
			});
			return null;
		}
		Context cx = enter();
		try {
			return Context.jsToJava(cx.evaluateString(scope, script, "page", 1, null), Object.class);
		} finally {
			Context.exit();
		}
	}

	public void evaluateJsStr(String script) {
		evaluate(script);
	}
}
