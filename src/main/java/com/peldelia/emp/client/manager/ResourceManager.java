package com.peldelia.emp.client.manager;

import android.content.Context;

import com.peldelia.emp.client.uitl.FileUtil;

/**
 * 客户端资源路径管理
 */
public class ResourceManager {

	private static Context context;

	public static void setContext(Context context) {
		ResourceManager.context = context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * 安装根目录，以"/"结尾
	 */
	public static String getInstallRootPath() {
		return context.getFilesDir().getAbsolutePath() + "/emp/";
	}

	public static String getUpdateDir() {
		return getInstallRootPath() + "update/";
	}

	public static String getInstAppDir() {
		return getInstallRootPath() + "apps/";
	}

	public static String getResourcePathFromInstallRoot(String path) {
		return getInstallRootPath() + path;
	}

	public static String getResourcePathFormRes(String url) {
		return getResourcePathFromInstallRoot(url);
	}

	/**
	 * 安装目录下的路径对应的模板assets路径
	 */
	public static String convertToAssetPath(String localPath) {
		String root = getInstallRootPath();
		String relative = localPath.startsWith(root) ? localPath.substring(root.length()) : localPath;
		return FileUtil.ASSETS_PREFIX + "systemTemplate/template/" + relative;
	}

	public static String getRemoteSrc(String path) {
		return ConfigManager.getClientConfig().getAppUrl() + path;
	}
}
