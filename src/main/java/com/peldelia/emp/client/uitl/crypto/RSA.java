package com.peldelia.emp.client.uitl.crypto;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA密钥对（安全通道协商用）：公钥以十六进制模数/指数交给服务器，
 * 服务器用公钥加密的通道密钥由私钥解开
 */
public class RSA {

	private KeyPair keyPair;

	/**
	 * 生成1024位密钥对
	 */
	public void generateKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
	}

	/**
	 * @return 公钥模数（十六进制）
	 */
	public String getPubModulus() {
		return ((RSAPublicKey) keyPair.getPublic()).getModulus().toString(16);
	}

	/**
	 * @return 公钥指数（十六进制）
	 */
	public String getPubExponent() {
		return ((RSAPublicKey) keyPair.getPublic()).getPublicExponent().toString(16);
	}

	/**
	 * 私钥解密
	 * @param base64CipherText Base64编码的密文
	 * @param charset 明文字符集
	 * @return 明文
	 */
	public String decryptByPrivateKey(String base64CipherText, String charset) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
		byte[] plain = cipher.doFinal(Base64.getDecoder().decode(base64CipherText.trim()));
		return new String(plain, charset);
	}
}
