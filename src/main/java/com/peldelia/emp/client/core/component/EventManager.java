package com.peldelia.emp.client.core.component;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;

/**
 * 控件事件回调页面脚本：参数组成一个json数组，交给页面的 Emp.callback
 */
public class EventManager {

	public static void callBack(BaseActivity activity, String key, Object... args) {
		JSONArray array = new JSONArray();
		for (Object arg : args) {
			array.add(arg instanceof CharSequence ? arg.toString() : arg);
		}
		new org.velnovio.widget.EventManager(activity.getJavascriptEngine()).callBack(key, array.toJSONString());
	}
}
