package com.peldelia.emp.client.uitl.crypto;

import com.peldelia.emp.client.debug.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密算法（安全通道使用），子类给出算法和由密钥字符串得到的密钥
 */
public abstract class SymmetricEncryption {

	private final String transformation;

	protected SymmetricEncryption(String transformation) {
		this.transformation = transformation;
	}

	/**
	 * 由密钥字符串得到密钥
	 */
	protected abstract SecretKeySpec keySpec(String key) throws Exception;

	/**
	 * 加密
	 * @param data 明文
	 * @param key 密钥
	 * @return 密文，失败返回null
	 */
	public byte[] encryptByteToByte(byte[] data, String key) {
		return doFinal(Cipher.ENCRYPT_MODE, data, key);
	}

	/**
	 * 解密
	 * @param data 密文
	 * @param key 密钥
	 * @return 明文，失败返回null
	 */
	public byte[] decryptByteToByte(byte[] data, String key) {
		return doFinal(Cipher.DECRYPT_MODE, data, key);
	}

	private byte[] doFinal(int mode, byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(mode, keySpec(key));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), transformation + "处理失败", e);
			return null;
		}
	}
}
