package com.peldelia.emp.client.uitl.crypto;

import com.peldelia.emp.client.debug.Log;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密，密钥为密钥字符串的前8个字节
 */
public class DES implements SymmetricEncryption {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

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
			byte[] raw = key.getBytes("UTF-8");
			if (raw.length < 8) {
				Log.e("DES", "DES密钥不足8字节");
				return null;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(raw, 8), "DES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Log.e("DES", "DES处理失败", e);
			return null;
		}
	}
}
