package com.peldelia.emp.client.uitl;

import java.util.Base64;

/**
 * Base64编码
 */
public class Base64Utils {

	/**
	 * @param data 数据
	 * @return Base64文本（不换行）
	 */
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
