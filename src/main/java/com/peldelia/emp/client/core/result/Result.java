/*
 * Builds a JSON reply with the keys data, errorMsg and status, and serializes it in toString. Each
 * setter overwrites its key.
 */
package com.peldelia.emp.client.core.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Result {
	JSONObject result = null;
	public Result() {
		result = JSONObject.parseObject("{}");
	}

	public void setData(JSONArray data) {
		result.put("data", data);
	}
	public void setData(JSONObject data) {
		result.put("data", data);
	}
	public void setData(String data) {
		result.put("data", data);
	}
	
	public void setErrorMsg(String erromsg) {
		result.put("errorMsg", erromsg);
	}
	
	public void setStatus(boolean status) {
		// Status is stored as the string "true" or "false", not as a JSON boolean.
		result.put("status", status+"");
	}
	
	public String toString() {
		return result.toJSONString();
	}
}
