package com.peldelia.emp.client.uitl.crypto;

import com.peldelia.emp.client.debug.Log;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES256加密，密钥为密钥字符串的SHA-256摘要
 */
public class AES256 implements SymmetricEncryption {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	@Override
	public byte[] encryptByteToByte(byte[] data, String key) {
		return doFinal(Cipher.ENCRYPT_MODE, data, key);
	}

	@Override
	public byte[] decryptByteToByte(byte[] data, String key) {
		return doFinal(Cipher.DECRYPT_MODE, data, key);
	}

	private byte[] doFinal(int mode, byte[] data, String key) {
		try {
			byte[] raw = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(raw, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Log.e("AES256", "AES处理失败", e);
			return null;
		}
	}
}
