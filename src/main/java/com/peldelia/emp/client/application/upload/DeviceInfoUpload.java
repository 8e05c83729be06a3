/*
 * Collects identifiers of this Android device and posts them to the server's device endpoint.
 * uploadInfo fills a shared static JSON object with IMSI, token ID, client version, OS, model,
 * brand, phone number, MAC and ESN. It wraps that object in an uploadDeviceInfo request and passes
 * it to pulish, which sends it as the data parameter through an HttpTask. The callback stores
 * success in the uploadDeviceInfo shared preferences under isUpload.
 */
package com.peldelia.emp.client.application.upload;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.msg.MsgUtil;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Mobile;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeviceInfoUpload {
	/**
	 * Shared across calls; each init overwrites the same keys, so a repeat upload sends the latest
	 * values.
	 */
	private static JSONObject json=new JSONObject();
	/**
	 * 将设备信息保存到json
	 * @param context
	 */
	private static void init(Context context) {
		
		
		json.put("imsi", Mobile.getImsi(context));
		json.put("imei", MsgUtil.getTokenId(context));
		json.put("clientVersion", ConfigManager.getClientConfig().getClientversion());
		json.put("os", "android");
		json.put("model", Build.MODEL);
		json.put("brand", Build.BRAND);
		// A null phone number is sent as an empty string; the other fields are put exactly as
		// returned.
		String phone = Mobile.getPhoneNumber(context) == null ? "" : Mobile.getPhoneNumber(context);
		json.put("phone", phone);
		json.put("mac", Mobile.getMacAddress(context));
		json.put("esn", Mobile.getEsn(context));
	}
	
	
	/**
	 * 上传设备信息，以post参数data发送。
	 * 
	 * @param sendData
	 *            :待发送数据
	 * @param src
	 *            :地址
	 * @param context
	 * @throws Throwable
	 */
	public static void pulish(String sendData, String src, final Context context) throws Throwable {
		HttpTask task = new HttpTask(context, src);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The server receives the JSON text as the single form field data.
		params.add(new BasicNameValuePair("data", sendData));
		task.setParams(params);
		task.request(new NetCallBack() {

			@Override
			public void callBack(NetResult netResult) {

				boolean isSuccess = false;
				// A null result is treated as a communication failure: it is logged and nothing is
				// stored.
				if (netResult == null) {
					Log.e("deviceinfo","设备信息上传,通信失败！");
				} else if (netResult.getCode() == HttpURLConnection.HTTP_OK) {
					String data = netResult.getStringData();
					try {
						JSONObject jsonObj = JSONObject.parseObject(data);
						// Only a 200 reply whose JSON body has success true counts; an unparseable
						// body leaves isSuccess false, so the failure is logged twice.
						isSuccess = JsonUtil.getBoolean(jsonObj, "success");
					} catch (Exception e) {
						Log.e("deviceinfo","设备信息上传失败");
					}
					if (isSuccess) {
						Log4j.debug("deviceinfo","设备信息上传成功!");
						// commit writes the flag synchronously, so it is persisted before the
						// callback returns.
						context.getSharedPreferences("uploadDeviceInfo", Context.MODE_PRIVATE).edit().putBoolean("isUpload", true).commit();
					} else {

						Log.e("deviceinfo","设备信息上传失败");
					}
				} else {

					Log.e("deviceinfo","设备信息上传请求出错!");
				}

			}
		});
	}
	
	
	/**
	 * Exceptions from building or sending the request are logged and swallowed, so callers never
	 * see a failure, and a failed upload does not set isUpload.
	 */
	public static void uploadInfo(Context context){
		init(context);
		JSONObject request=new JSONObject();
		request.put("operation", "uploadDeviceInfo");
		request.put("param", json);
		String address=ResourceManager.getRemoteSrc("/mobile/device");
		try {
			pulish(request.toString(), address, context);
		} catch (Throwable e) {
			Log4j.debug("deviceinfo","设备信息上传出错！");
			e.printStackTrace();
		}
	}

}
