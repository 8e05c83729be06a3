package com.peldelia.emp.client.manager.config;

/**
 * 客户端配置 config/clientConfig.xml
 */
public class ClientConfig {
	private String clientversion;
	private String appUrl;
	private String maxImageCache;
	private String debugUrl;

	public String getClientversion() {
		return clientversion;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public String getMaxImageCache() {
		return maxImageCache;
	}

	public String getDebugUrl() {
		return debugUrl;
	}
}
