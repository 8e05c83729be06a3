package com.peldelia.emp.client.application.update.installer;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.IOException;

/**
 * 应用安装：应用包解压到 apps/<appId>/
 */
public class AppInstallManager {

	/**
	 * 安装应用，替换已安装的版本
	 */
	public static void installApp(String appId, String zipPath) throws IOException {
		String appDir = ResourceManager.getInstAppDir() + appId;
		FileUtil.deleteFile(appDir);
		ZipUtil.unzip(zipPath, appDir);
		Log.i("install", "安装应用完成:" + appId);
	}

	/**
	 * 安装补丁，解压覆盖已安装的应用
	 */
	public static void installAppPatch(String appId, String zipPath) throws IOException {
		ZipUtil.unzip(zipPath, ResourceManager.getInstAppDir() + appId);
		Log.i("install", "安装补丁完成:" + appId);
	}
}
