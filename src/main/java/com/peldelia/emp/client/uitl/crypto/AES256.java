package com.peldelia.emp.client.uitl.crypto;

import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/**
 * AES256加密，密钥为密钥字符串的SHA-256摘要
 */
public class AES256 extends SymmetricEncryption {

	public AES256() {
		super("AES/ECB/PKCS5Padding");
	}

	@Override
	protected SecretKeySpec keySpec(String key) throws Exception {
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
	}
}
