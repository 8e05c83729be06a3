package com.peldelia.emp.client.core.component.net.imple;

/**
 * 网络请求结果
 */
public class NetResult {

	private final int code;
	private final String data;

	public NetResult(int code, String data) {
		this.code = code;
		this.data = data;
	}

	/**
	 * @return HTTP响应码
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return 响应文本
	 */
	public String getStringData() {
		return data;
	}
}
