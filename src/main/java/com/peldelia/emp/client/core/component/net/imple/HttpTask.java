package com.peldelia.emp.client.core.component.net.imple;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 异步POST请求：参数以表单编码经HttpClientFactory的客户端发送，结果在主线程回调
 */
public class HttpTask {

	private final Context context;
	private final String url;
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	public HttpTask(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	/**
	 * 发送请求。在主线程调用时另起线程发送；已在工作线程时直接在该线程发送。
	 * 回调在主线程执行，无法连接时回调null
	 */
	public void request(final NetCallBack callBack) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				final NetResult result = post();
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callBack.callBack(result);
					}
				});
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(task, "HttpTask").start();
		} else {
			task.run();
		}
	}

	private NetResult post() {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			IHttpClient client = HttpClientFactory.getHttpClient();
			client.setRequestURL(url);
			client.send(body.toString(), "UTF-8");
			return new NetResult(client.getResponseCode(), client.getOutputStream().toString("UTF-8"));
		} catch (Exception e) {
			Log.e("HttpTask", "请求失败:" + url, e);
			return null;
		}
	}
}
