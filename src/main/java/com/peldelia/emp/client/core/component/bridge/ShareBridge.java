/*
 * Bridges third-party login and sharing through ShareSDK, reading a platform name from the "type"
 * key of each JSON parameter object. authLogin registers this object as the platform's action
 * listener. The SDK then calls onComplete, onError or onCancel, each of which wraps the outcome in
 * a Message with a numeric code and posts it through UIHandler back to handleMessage.
 * handleMessage turns that code into an "authLogin" event with a success, error or cancel status
 * via EventManager. The isAuthLogin flag, shared by authLogin and onComplete, selects which code a
 * completion posts.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.mob.tools.utils.UIHandler;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareBridge extends BaseBridge implements PlatformActionListener, Handler.Callback {

    /**
     * When true, onComplete posts code 1 (plain success). When false, it posts code 4 (result
     * map). authLogin sets it to true before each authorization.
     */
    private boolean isAuthLogin = true;
    private BaseActivity context;

    public ShareBridge(BaseActivity context) {
        super(context);
        this.context = context;
    	// The SDK is initialised once per bridge instance, before any ShareSDK.getPlatform call in
    	// the methods below.
    	ShareSDK.initSDK(context);
    }

    /**
     * Serialises a list into JSON-like text, recursing into nested HashMap and ArrayList values.
     * Strings are wrapped in double quotes and other values are appended through their string
     * form. The prefix is written before every element and before the closing bracket; with prefix
     * "" the list ["a",1] becomes ["a",1].
     */
    private String format(String prefix, ArrayList<Object> arr) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0; i < arr.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(prefix);
			Object val = arr.get(i);
			if (val instanceof HashMap) {
				sb.append(format(prefix, (HashMap<String, Object>) val));
			} else {
				if (val instanceof ArrayList) {
					sb.append(format(prefix, (ArrayList<Object>) val));
				} else {
					if (val instanceof String)
						sb.append('"').append(val).append('"');
					else
						sb.append(val);
				}
			}
		}
		sb.append(prefix).append(']');
		return sb.toString();
    }
    
    /**
     * The map counterpart of the list overload. Each key is quoted and followed by a colon, and
     * entries come out in HashMap iteration order. With prefix "", {"k":"v"} becomes {"k":"v"}.
     */
    private String format(String prefix, HashMap<String, Object> obj) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		int i = 0;
		for (Map.Entry<String, Object> kv : obj.entrySet()) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(prefix).append('"').append(kv.getKey()).append("\":");
			Object val = kv.getValue();
			if (val instanceof HashMap) {
				sb.append(format(prefix,(HashMap<String, Object>) val));
			} else {
				if (val instanceof ArrayList) {
					sb.append(format(prefix,(ArrayList<Object>) val));
				} else {
					if (val instanceof String)
						sb.append('"').append(val).append('"');
					else
						sb.append(val);
				}
			}
			// The counter exists only so that a comma is written before every entry except the
			// first.
			i++;
		}
		sb.append(prefix).append('}');
		return sb.toString();
	}
    
    /**
	 * 获取用户授权信息
	 */
	public String authInfo(JSONObject parameterMap){
		String platformName = JsonUtil.getJsonString(parameterMap, "type");
		Platform platform = ShareSDK.getPlatform(platformName);
		// A platform the SDK does not know (null) is treated the same as one without valid
		// authorisation.
		boolean isValid = platform != null && platform.isAuthValid();
		if(isValid){
			// The stored platform data from getDb() is returned as the JSON success payload.
			JSONObject jsonObject = JsonUtil.toJSON(platform.getDb());
			return ResultUtil.getSuccessResult(jsonObject).toString(); 
		}else{
			return ResultUtil.getFailureResult("未授权").toString(); 
		}
	}

	/**
	 * 第三方登录授权
	 */
	public void authLogin(JSONObject parameterMap) {
		String platformName = JsonUtil.getJsonString(parameterMap, "type");
		Platform platform = ShareSDK.getPlatform(platformName);
		// An unknown platform name is reported at once as an "authLogin" error event, without
		// contacting the SDK.
		if(platform == null){
			EventManager.callBack(context, "authLogin", "error", "");
			return;
		}
		boolean isValid = platform.isAuthValid();
		if(isValid){
			// When the platform is already authorised, a toast is shown through the JavaScript
			// engine and success is reported without a new authorisation.
			context.getJavascriptEngine().evaluate("toast('应用已经授权')");
			EventManager.callBack(context, "authLogin", "success", "");
		}else{
			// Must be set before authorize(), because onComplete reads it to choose its message
			// code.
			isAuthLogin = true;
			//设置为不使用SSO功能
			platform.SSOSetting(false);
	        // This object must be registered as the listener before authorize(), or none of its
	        // callbacks would receive the outcome.
	        platform.setPlatformActionListener(this);
	        //执行登陆
	        platform.authorize();
		}
	}
    
	/**
	 * 用户取消授权,下次调用时需要重新授权
	 */
	public void cancelAuth(JSONObject parameterMap){
		// Reads "type" directly from the fastjson object instead of going through JsonUtil as the
		// other methods do.
		String platformName = parameterMap.getString("type");
		Platform platform = ShareSDK.getPlatform(platformName);
		if(platform!=null && platform.isAuthValid()){  
			// The account is removed only when authorisation is currently valid, so an unknown or
			// unauthorised platform is silently ignored.
			platform.removeAccount(true);
		}
	}
    
	/**
	 * 处理授权信息
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Codes 1 to 3 are posted by onComplete, onError and onCancel. Code 4 expects a HashMap in
		// msg.obj and sends its formatted text as the event status.
		switch (msg.what) {
		case 1:{
			EventManager.callBack(context, "authLogin", "success", "");
			//插件授权成功
		} break;
		case 2:{
			EventManager.callBack(context, "authLogin", "error", "");
			//插件授权失败
		} break;
		case 3:{
			EventManager.callBack(context, "authLogin", "cancel", "");
			//插件授权取消
		} break;
		case 4:{
			//插件授权信息
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			EventManager.callBack(context, "authLogin", format("", res), "");
		} break;
		}
		return false;
	}
    
	/**
	 * 验证用户是否已授权
	 */
	public String isAuthValid(JSONObject parameterMap){
		String platformName = parameterMap.getString("type");
		Platform platform = ShareSDK.getPlatform(platformName);
		// An unknown platform and an unauthorised one produce the same failure message.
		if(platform!=null){  
			if(platform.isAuthValid()){
				return ResultUtil.getSuccessResult().toString(); 
			}else{
				return ResultUtil.getFailureResult("类型不正确").toString(); 
			}
		}else{
			return ResultUtil.getFailureResult("类型不正确").toString(); 
		}
	}

	/**
	 * Each callback builds a Message and posts it to UIHandler with this object as callback, so
	 * outcomes are reported through handleMessage rather than straight from the listener method.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
        msg.what = 3;
        // arg1 repeats the code and arg2 carries the SDK action, but handleMessage switches only
        // on what.
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,  HashMap<String, Object> res) {
        Message msg = new Message();
        // During a login the completion is reported as code 1 with the platform attached.
        // Otherwise it goes out as code 4.
        if(isAuthLogin){
        	msg.what = 1;
        	msg.obj = platform;
        }else{
        	msg.what = 4;
        }
        UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
	}
    
	/**
	 * 分享
	 * @param parameterMap
	 */
	public void share(JSONObject parameterMap){
			Log4j.debug("share", "数据" + parameterMap.toJSONString());
			String title = JsonUtil.getJsonString(parameterMap, "title");
			String desc = JsonUtil.getJsonString(parameterMap, "desc");
			String content = JsonUtil.getJsonString(parameterMap, "content");
			String url = JsonUtil.getJsonString(parameterMap, "url");
			String image = JsonUtil.getJsonString(parameterMap, "image");
	        // Builds a one-key share panel from the "title", "content" and "url" parameters; the
	        // url is used as the title link, the share url and the site url.
	        OnekeyShare oks = new OnekeyShare();
	        //关闭sso授权
	        oks.disableSSOWhenAuthorize();
	         
	        // title标题
	        oks.setTitle(title);
	        // titleUrl是标题的网络链接
	        oks.setTitleUrl(url);
	        // text是分享文本
	        oks.setText(content);
			// The image is a fixed file under the install root, joined by plain string
			// concatenation.
			String imagePath = ResourceManager.getInstallRootPath()+"config/sharepic.jpg";
			Log4j.debug("share", "image path:" + imagePath);
			 // imagePath是本地的图片路径
	        oks.setImagePath(imagePath);
	         
	        oks.setUrl(url); 
	        // comment是我对这条分享的评论
	        oks.setComment("我是测试评论文本");
	        // site是分享此内容的网站名称
	        // siteUrl是分享此内容的网站地址
	        oks.setSite("这是标题");
	        oks.setSiteUrl(url);
	        oks.setSilent(false);
	        // Shows the share UI over the bridge's activity. No result is returned to the caller.
	        oks.show(context);
	}
	
}
