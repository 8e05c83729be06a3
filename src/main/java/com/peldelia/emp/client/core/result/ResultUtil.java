/*
 * Factory methods that build a Result. A failure carries status "false" and the error message. A
 * success carries status "true" and, when one is given, the data as a JSON array, JSON object or
 * string.
 */
package com.peldelia.emp.client.core.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ResultUtil {

	public static Result getFailureResult(String errorMsg) {
		Result result=new Result();
		result.setStatus(false);
		result.setErrorMsg(errorMsg);
		return result;
	}

	public static Result getSuccessResult() {
		Result result=new Result();
		result.setStatus(true);
		return result;
	}

	public static Result getSuccessResult(JSONArray data) {
		Result result=new Result();
		result.setStatus(true);
		result.setData(data);
		return result;
	}
	
	public static Result getSuccessResult(JSONObject data) {
		Result result=new Result();
		result.setStatus(true);
		result.setData(data);
		return result;
	}	

	public static Result getSuccessResult(String data) {
		Result result=new Result();
		result.setStatus(true);
		result.setData(data);
		return result;
	}		
}
