package com.peldelia.emp.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: installs an app "page" with the given page and script on a fresh install root and
 * starts the client on it, as a later start of the client would.
 */
public class PageLauncher {

	public static BaseActivity show(String indexJson, String indexJs) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ResourceManager.setContext(app);
		ClientInitManager.copyAppeTemplate(app);
		String dir = ResourceManager.getInstAppDir() + "page/";
		FileUtil.creatDir(dir + "config");
		FileUtil.write(dir + "config/appConfig.xml", ("<appConfig><appId>page</appId><appVersion>1.0</appVersion>"
				+ "<patchVersion>0</patchVersion></appConfig>").getBytes("UTF-8"));
		FileUtil.write(dir + "index.json", indexJson.getBytes("UTF-8"));
		FileUtil.write(dir + "index.js", indexJs.getBytes("UTF-8"));
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		activity.startThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
