package com.peldelia.emp.client.uitl.crypto;

/**
 * 对称加密算法（安全通道使用）
 */
public interface SymmetricEncryption {

	/**
	 * 加密
	 * @param data 明文
	 * @param key 密钥
	 * @return 密文，失败返回null
	 */
	byte[] encryptByteToByte(byte[] data, String key);

	/**
	 * 解密
	 * @param data 密文
	 * @param key 密钥
	 * @return 明文，失败返回null
	 */
	byte[] decryptByteToByte(byte[] data, String key);
}
