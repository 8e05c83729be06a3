package com.peldelia.emp.client.http;

import com.peldelia.emp.client.core.security.ChannelConfig;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP客户端工厂
 */
public class HttpClientFactory {

	/**
	 * @return 新的HTTP客户端
	 */
	public static IHttpClient getHttpClient() {
		return new UrlConnectionClient();
	}

	/**
	 * 基于HttpURLConnection的客户端：安全通道开启时请求报文经SecurityMananger.encode编码，
	 * 响应经SecurityMananger.decode解码
	 */
	private static class UrlConnectionClient implements IHttpClient {

		private String url;
		private int responseCode;
		private final ByteArrayOutputStream response = new ByteArrayOutputStream();

		@Override
		public void setRequestURL(String url) {
			this.url = url;
		}

		@Override
		public void send(String data) throws IOException {
			send(data, "UTF-8");
		}

		@Override
		public void send(String data, String charset) throws IOException {
			boolean useChannel = ChannelConfig.isUseChannel();
			String body = useChannel ? SecurityMananger.encode(data) : data;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(charset));
				}
				responseCode = conn.getResponseCode();
				response.reset();
				if (responseCode >= 400) {
					// 错误响应不经过安全通道
					InputStream err = conn.getErrorStream();
					if (err != null) {
						response.write(readAll(err));
					}
					Log.e("HttpClient", url + " 响应码:" + responseCode);
					return;
				}
				byte[] bytes = readAll(conn.getInputStream());
				if (useChannel) {
					bytes = SecurityMananger.decode(bytes).getBytes("UTF-8");
				}
				response.write(bytes);
			} finally {
				conn.disconnect();
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			try (InputStream input = in) {
				return FileUtil.readAll(input);
			}
		}

		@Override
		public ByteArrayOutputStream getOutputStream() {
			return response;
		}

		@Override
		public int getResponseCode() {
			return responseCode;
		}
	}
}
