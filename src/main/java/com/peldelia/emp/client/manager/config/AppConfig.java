package com.peldelia.emp.client.manager.config;

/**
 * 应用配置 config/appConfig.xml
 */
public class AppConfig {
	private String appId;
	private String appVersion;
	private String patchVersion;
	private String updateTime;
	private String patchUpdateTime;

	public String getAppId() {
		return appId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getPatchVersion() {
		return patchVersion;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getPatchUpdateTime() {
		return patchUpdateTime;
	}
}
