package com.peldelia.emp.client.application.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClientInitManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void freshStartInstallsTwoBundledZipsAndSkipsANonZip() throws Exception {
		// an apk-like zip of assets only, opened by a real AssetManager as its asset path
		File apk = tmp.newFile("bundled.apk");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			put(out, "assets/systemTemplate/apps/a.zip", app("alpha"));
			put(out, "assets/systemTemplate/apps/b.txt", "not a zip".getBytes("UTF-8"));
			put(out, "assets/systemTemplate/apps/c.zip", app("gamma"));
		}
		AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
		assets.addAssetPath(apk.getPath());
		Context app = RuntimeEnvironment.getApplication();
		Context bundled = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
		ResourceManager.setContext(app);
		assertFalse(ClientInitManager.isInited());
		ClientInitManager.init(app);
		ClientInitManager.installInitApp(bundled);

		assertEquals(Arrays.asList("alpha", "gamma"), Arrays.asList(ConfigManager.getAppConfigs().keySet().toArray()));
		assertTrue(new File(ResourceManager.getInstAppDir() + "gamma/index.json").isFile());
		boolean skipped = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("initClient")) {
			skipped |= item.msg.equals("非zip压缩文件，忽略");
		}
		assertTrue(skipped);
	}

	private static byte[] app(String id) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			put(out, "config/appConfig.xml", ("<appConfig><appId>" + id + "</appId><appVersion>1.0</appVersion>"
					+ "<patchVersion>0</patchVersion></appConfig>").getBytes("UTF-8"));
			put(out, "index.json", "[]".getBytes("UTF-8"));
		}
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream out, String name, byte[] data) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}
}
