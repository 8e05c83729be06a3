/*
 * Prepares the client's local install area on first start and installs the apps bundled in the
 * assets. init checks whether the installed-apps directory exists. If it does not, init copies the
 * directory template from assets under the install root and then initialises configuration.
 * installInitApp walks each bundled archive under systemTemplate/apps, copies it to a numbered zip
 * in the update directory, reads the app ID from its config/appConfig.xml, and hands both to the
 * installer. A failure on one archive is logged and the loop moves on to the next.
 */
package com.peldelia.emp.client.application.init;

import android.content.Context;

import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.Assets;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

public class ClientInitManager{

	/**
	 * 初始化目录，从Assets中解压模板。
	 * 
	 * @param context
	 */
	public static void copyAppeTemplate(Context context) {
		//利用dataspace 状态，拷贝资源
		try {
			Assets.assetsToDataSpace(context, "systemTemplate/template", ResourceManager.getInstallRootPath());
		} catch (IOException e) {
			Log.e("selfCheck", "启动自检错误：拷贝目录模板错误", e);
			// Wraps the IOException as an unchecked error so callers of init need not declare it;
			// the original exception is only logged, not attached as the cause.
			throw new RuntimeException("启动自检错误：拷贝目录模板错误");
		}
	}

	/**
	 * 初始化方法，进行在应用安装前的各种准备
	 */
	public static void init(Context context) {
		// The template copy and config init are skipped whenever the installed-apps directory
		// already exists.
		if (!isInited()) {
			copyAppeTemplate(context);
			ConfigManager.init();
		}
	}

	/**
	 * 首次安装初始化程序
	 * @param context
	 */
	public static void installInitApp(Context context){
		String[] fileNames = null;
		int i = 0;
		try {
			fileNames = context.getAssets().list("systemTemplate/apps");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("initClient", "开始安装初始应用......");
		for (i = 0; i < fileNames.length; i++) {// 遍历资产包，安装所有模块。
			Log.i("initClient", "程序自带安装文件：" + fileNames[i]);
			String appId = null;// 模块ID
			InputStream cfgInputStream = null;
			try {
				// 将资产包拷贝到平台，得到临时文件名
				String filePath = ResourceManager.getUpdateDir() + i + ".zip";
				Log.i("initClient", "临时保存安装文件：" + filePath);
				// The temporary file is named by loop index, e.g. the third asset becomes
				// <updateDir>2.zip, so names do not clash within one run.
				Assets.assetsToDataSpace(context, "systemTemplate/apps" + File.separator + fileNames[i],
						filePath);
				// 读取模块ID，用于安装模块。
				cfgInputStream = ZipUtil.getStreamFromZipFile(filePath, "config/appConfig.xml");
				AppConfig config = (AppConfig) ConfigUtil.parse(cfgInputStream, AppConfig.class);
				appId = config.getAppId();
				Log.i("initClient", "安装初始应用[" + i + "]" + appId);
				AppInstallManager.installApp(appId, filePath);
				Log.i("initClient", "安装初始应用[" + i + "]" + appId + "完成");
			} catch (ZipException zipE) {
				Log.e("initClient", "非zip压缩文件，忽略", zipE);
			} catch (Exception e) {
				Log.e("initClient", "安装初始应用错误[" + i + "]" + appId, e);
			} finally {
				// Only the config stream opened from the zip is closed here, whether or not
				// installation succeeded.
				if (cfgInputStream != null) {
					try {
						cfgInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Log.i("initClient", "开始安装初始应用完成......");
	}
	
	/**
	 * Existence of the installed-apps directory is the one marker init uses to decide whether
	 * first-run setup is still needed.
	 */
	public static boolean isInited() {
		return FileUtil.isFileExist(ResourceManager.getInstAppDir());
	}
}
