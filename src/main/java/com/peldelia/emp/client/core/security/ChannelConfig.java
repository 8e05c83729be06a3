/*
 * Holds the negotiated secure-channel settings in static fields shared by the whole process. These
 * cover whether the channel is on, whether payloads are encrypted or zipped, the algorithm and
 * key, and whether negotiation finished. SecurityMananger writes them after the handshake and
 * reads them when encoding and decoding.
 */
package com.peldelia.emp.client.core.security;

/**
 * 安全通道配置信息
 */
public class ChannelConfig {
	// 是否启用通道（开启开关）
	private static boolean useChannel = false;
	// 是否加密
	private static boolean crypto = false;
	// 加密密钥
	private static String cryptoKey;
	// 加密算法
	private static String algorithm;
	// 是否启用压缩
	private static boolean zip = false;
	// 是否已经执行了通道协商
	private static boolean done = false;
	
	public static String getAlgorithm() {
		return algorithm;
	}
	
	
	public static String getCryptoKey() {
		return cryptoKey;
	}
	

	public static boolean isCrypto() {
		return crypto;
	}
	
	
	public static boolean isDone() {
		return done;
	}
	
	
	public static boolean isUseChannel() {
		return useChannel;
	}
	
	public static boolean isZip() {
		return zip;
	}
	

	/**
	 * Clears crypto, the key, the algorithm, zip and done, but leaves useChannel unchanged. Key
	 * and algorithm are null until first set or reset, and empty strings after reset.
	 */
	public static void reset(){
		crypto = false;
		cryptoKey = "";
		algorithm = "";
		zip = false;
		done = false;		
	}
	
	public static void setAlgorithm(String algorithm) {
		ChannelConfig.algorithm = algorithm;
	}
	
	public static void setCrypto(boolean crypto) {
		ChannelConfig.crypto = crypto;
	}
	
	public static void setCryptoKey(String cryptoKey) {
		ChannelConfig.cryptoKey = cryptoKey;
	}
	
	public static void setDone(boolean done) {
		ChannelConfig.done = done;
	}

	public static void setUseChannel(boolean useChannel) {
		ChannelConfig.useChannel = useChannel;
	}
	public static void setZip(boolean zip) {
		ChannelConfig.zip = zip;
	}
	
	
}
