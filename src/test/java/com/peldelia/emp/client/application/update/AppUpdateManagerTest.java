package com.peldelia.emp.client.application.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.security.ChannelConfig;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.server.EmpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {

	private static final String V1_PAGE = "[{\"type\":\"emp-label\",\"id\":\"title\",\"value\":\"Version 1\"}]";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private EmpServer server;

	@Before
	public void setUp() throws Exception {
		File packages = tmp.newFolder("packages");
		zip(new File(packages, "news-2.0.zip"), config("news", "2.0", "0"), "index.json",
				"[{\"type\":\"emp-label\",\"id\":\"title\",\"value\":\"Version 2\"},{\"type\":\"emp-label\",\"id\":\"note\"}]");
		zip(new File(packages, "news-2.0-1.patch.zip"), config("news", "2.0", "1"), "index.js",
				"activity.getObjectByKey('note').setValue('Patch 1');");
		server = new EmpServer(8088, packages);
		server.start();
		SecurityMananger.reset();
		ChannelConfig.setUseChannel(false);

		Context app = RuntimeEnvironment.getApplication();
		ResourceManager.setContext(app);
		ClientInitManager.init(app);
		File installed = tmp.newFile("news-1.0.zip");
		zip(installed, config("news", "1.0", "0"), "index.json", V1_PAGE);
		AppInstallManager.installApp("news", installed.getPath());
		zip(new File(packages, "weather-2.0.zip"), config("weather", "2.0", "0"), "index.json", "[]");
		File weather = tmp.newFile("weather-1.0.zip");
		zip(weather, config("weather", "1.0", "0"), "index.json", "[]");
		AppInstallManager.installApp("weather", weather.getPath());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void doUpdateInstallsTheNewerVersionThenItsPatch() throws Exception {
		assertEquals("true", AppUpdateManager.hasUpdatableApp());

		AppUpdateManager.doUpdate();

		AppConfig config = ConfigManager.getAppConfigs().get("news");
		assertEquals("2.0", config.getAppVersion());
		assertEquals("1", config.getPatchVersion());
		assertEquals("false", AppUpdateManager.hasUpdatableApp());

		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		activity.startThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		LinearLayout widgets = (LinearLayout) content.getChildAt(0);
		assertEquals("Version 2", ((TextView) widgets.getChildAt(0)).getText().toString());
		assertEquals("Patch 1", ((TextView) widgets.getChildAt(1)).getText().toString());
	}

	@Test
	public void anAppNeedingANewerClientIsLeftAndTheNextOneUpdated() throws Exception {
		server.setClientLowestVersion("news", "1.0.1");

		AppUpdateManager.doUpdate();

		assertEquals("1.0", ConfigManager.getAppConfigs().get("news").getAppVersion());
		assertEquals(V1_PAGE, new String(FileUtil.read(ResourceManager.getInstAppDir() + "news/index.json"), "UTF-8"));
		assertEquals("2.0", ConfigManager.getAppConfigs().get("weather").getAppVersion());
	}

	private static String config(String appId, String version, String patch) {
		return "<appConfig><appId>" + appId + "</appId><appVersion>" + version + "</appVersion><patchVersion>" + patch
				+ "</patchVersion><updateTime>2026-01-01</updateTime><patchUpdateTime>2026-01-01</patchUpdateTime></appConfig>";
	}

	private static void zip(File file, String appConfig, String name, String content) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry("config/appConfig.xml"));
			out.write(appConfig.getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry(name));
			out.write(content.getBytes("UTF-8"));
			out.closeEntry();
		}
	}
}
