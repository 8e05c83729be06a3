package com.peldelia.emp.client.uitl.crypto;

import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密，密钥为密钥字符串的前8个字节
 */
public class DES extends SymmetricEncryption {

	public DES() {
		super("DES/ECB/PKCS5Padding");
	}

	@Override
	protected SecretKeySpec keySpec(String key) throws Exception {
		byte[] raw = key.getBytes("UTF-8");
		if (raw.length < 8) {
			throw new InvalidKeyException("DES密钥不足8字节");
		}
		return new SecretKeySpec(Arrays.copyOf(raw, 8), "DES");
	}
}
