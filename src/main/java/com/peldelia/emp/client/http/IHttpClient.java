package com.peldelia.emp.client.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 客户端HTTP请求，经过安全通道收发报文
 */
public interface IHttpClient {

	void setRequestURL(String url);

	/**
	 * 以UTF-8 POST报文
	 */
	void send(String data) throws IOException;

	/**
	 * 以指定字符集 POST报文
	 */
	void send(String data, String charset) throws IOException;

	/**
	 * @return 服务器响应（安全通道开启时为解码后的报文）
	 */
	ByteArrayOutputStream getOutputStream();

	/**
	 * @return HTTP响应码
	 */
	int getResponseCode();
}
