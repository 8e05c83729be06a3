package com.peldelia.emp.client.manager;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.ConfigUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 配置管理：客户端配置与已安装应用的配置
 */
public class ConfigManager {

	private static ClientConfig clientConfig;

	/**
	 * 读取安装目录中的客户端配置
	 */
	public static void init() {
		clientConfig = (ClientConfig) read(ResourceManager.getInstallRootPath() + "config/clientConfig.xml", ClientConfig.class);
	}

	public static ClientConfig getClientConfig() {
		if (clientConfig == null) {
			init();
		}
		return clientConfig;
	}

	/**
	 * 已安装应用的配置，按应用ID排序
	 */
	public static Map<String, AppConfig> getAppConfigs() {
		Map<String, AppConfig> configs = new LinkedHashMap<String, AppConfig>();
		String[] ids = new File(ResourceManager.getInstAppDir()).list();
		if (ids != null) {
			Arrays.sort(ids);
			for (String id : ids) {
				AppConfig config = (AppConfig) read(ResourceManager.getInstAppDir() + id + "/config/appConfig.xml", AppConfig.class);
				if (config != null) {
					configs.put(config.getAppId(), config);
				}
			}
		}
		return configs;
	}

	private static Object read(String path, Class<?> clazz) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				return ConfigUtil.parse(in, clazz);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("config", "读取配置错误:" + path, e);
			return null;
		}
	}
}
