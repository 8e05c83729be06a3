/*
 * Tests the secure channel between the client and a local EmpServer on port 8088: the handshake
 * when the activity starts, app-list round trips for each algorithm and zip setting, a refused
 * handshake, and an unknown algorithm. SecurityMananger and ChannelConfig keep static state. For
 * that reason setUp and tearDown reset both, and each pass of the round-trip loop resets them
 * again before it shakes hands anew. The server serves packages from a temporary folder, which the
 * round-trip test fills with a newer demo package.
 */
package com.peldelia.emp.client.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.application.update.AppUpdateManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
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
public class SecurityManangerTest {

	/**
	 * A minimal app config with %s as appVersion. The installed copy gets 1.0 and the packaged
	 * copy gets 2.0, so the server reports the package as the newer version.
	 */
	private static final String APP_CONFIG = "<appConfig><appId>demo</appId><appVersion>%s</appVersion>"
			+ "<patchVersion>0</patchVersion></appConfig>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private EmpServer server;
	private File packages;

	@Before
	public void setUp() throws Exception {
		SecurityMananger.reset();
		ChannelConfig.setUseChannel(false);
		packages = tmp.newFolder("packages");
		// The port is fixed, so tearDown must stop the server before the next test can bind 8088
		// again.
		server = new EmpServer(8088, packages);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
		SecurityMananger.reset();
		ChannelConfig.setUseChannel(false);
	}

	@Test
	public void startAgreesTheChannelAndLaterRequestsUseIt() throws Exception {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// startThread carries out the handshake and the device upload. Joining it and then idling
		// the main looper lets any work it posted finish before the asserts run.
		activity.startThread.join();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ChannelConfig.isDone());
		assertTrue(ChannelConfig.isUseChannel());
		assertTrue(ChannelConfig.isZip());
		assertTrue(ChannelConfig.isCrypto());
		assertEquals("AES", ChannelConfig.getAlgorithm());
		// 16 characters is the length of a 128-bit AES key when each character is one byte.
		assertEquals(16, ChannelConfig.getCryptoKey().length());
		// the device upload went through the channel: the server kept it, the client read its coded answer
		assertEquals(1, server.getDevices().size());
		assertTrue(activity.getSharedPreferences("uploadDeviceInfo", Context.MODE_PRIVATE).getBoolean("isUpload", false));
	}

	@Test
	public void appListRoundTripsWithAesAndDesWithAndWithoutZip() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The app-list request reads the installed app configs, so the context, the template and
		// ConfigManager must be set up before demo 1.0 is written.
		ResourceManager.setContext(app);
		ClientInitManager.copyAppeTemplate(app);
		ConfigManager.init();
		String dir = ResourceManager.getInstAppDir() + "demo/config";
		FileUtil.creatDir(dir);
		FileUtil.write(dir + "/appConfig.xml", String.format(APP_CONFIG, "1.0").getBytes("UTF-8"));
		// The server is expected to read version 2.0 from the entry config/appConfig.xml inside
		// the zip.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(packages, "demo2.zip")))) {
			zip.putNextEntry(new ZipEntry("config/appConfig.xml"));
			zip.write(String.format(APP_CONFIG, "2.0").getBytes("UTF-8"));
		}

		// Four passes run: AES and DES, each with and without zip. combo names the pass in every
		// assert message, so a failure shows which pass broke.
		for (String algorithm : new String[] { "AES", "DES" }) {
			for (boolean zip : new boolean[] { true, false }) {
				String combo = algorithm + " zip=" + zip;
				SecurityMananger.reset();
				ChannelConfig.setUseChannel(false);
				// The server is told which zip setting and algorithm to offer. The asserts below
				// check that the client adopted exactly those.
				server.setChannel(true, zip, true, algorithm);

				assertTrue(combo, SecurityMananger.createSecurityChannel());
				assertTrue(combo, ChannelConfig.isUseChannel());
				assertEquals(combo, algorithm, ChannelConfig.getAlgorithm());
				assertEquals(combo, zip, ChannelConfig.isZip());

				// The app list travels through the channel that was just agreed. A correct first
				// entry therefore shows that both the request and the reply were coded and decoded
				// with this pass's settings.
				JSONObject newer = JSON.parseObject(AppUpdateManager.getUpdateAppList())
						.getJSONArray("clientApps").getJSONObject(0);
				assertEquals(combo, "demo", newer.getString("appId"));
				assertEquals(combo, "2.0", newer.getString("version"));
				assertEquals(combo, "http://127.0.0.1:8088/emp/files/demo2.zip", newer.getString("versionUrl"));
			}
		}
	}

	@Test
	public void refusedShakeLeavesTheChannelUnused() {
		// The config is initialised as in the round-trip test, so the handshake request is really
		// sent and only the server's answer differs.
		ResourceManager.setContext(RuntimeEnvironment.getApplication());
		ClientInitManager.copyAppeTemplate(RuntimeEnvironment.getApplication());
		ConfigManager.init();
		server.setShakeSuccess(false);

		assertFalse(SecurityMananger.createSecurityChannel());
		assertFalse(ChannelConfig.isUseChannel());
		assertFalse(ChannelConfig.isDone());
	}

	@Test
	public void unsupportedAlgorithmThrowsOnEncodeAndDecodesToEmpty() {
		try {
			// RC4 is not supported. encode throws a RuntimeException whose message names it, while
			// decode with the same settings returns an empty string instead of throwing.
			SecurityMananger.encode("data={}", true, false, true, "RC4", "0123456789abcdef");
			fail();
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("RC4"));
		}
		assertEquals("", SecurityMananger.decode(new byte[] { 1, 2, 3 }, true, false, true, "RC4", "0123456789abcdef"));
	}
}
