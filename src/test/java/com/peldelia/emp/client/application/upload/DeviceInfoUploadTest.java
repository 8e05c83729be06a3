/*
 * Robolectric tests for the device-info upload. On a first start it posts one record to a local
 * EmpServer and sets the isUpload flag in the "uploadDeviceInfo" preferences. When the server
 * answers with something else, or is not running, that flag stays false. SecurityMananger and
 * channel use are reset before and after each test, so static state set by one start does not
 * carry into the next. A server that a test started is stopped in tearDown.
 */
package com.peldelia.emp.client.application.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.security.ChannelConfig;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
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

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUploadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private EmpServer server;

	@Before
	public void setUp() {
		SecurityMananger.reset();
		ChannelConfig.setUseChannel(false);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		SecurityMananger.reset();
		ChannelConfig.setUseChannel(false);
	}

	/**
	 * Waits for the activity's startThread and then idles the main looper, so that work posted
	 * back to the main thread has run before the caller asserts anything.
	 */
	private BaseActivity start() throws Exception {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		activity.startThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static boolean uploaded(Context context) {
		return context.getSharedPreferences("uploadDeviceInfo", Context.MODE_PRIVATE).getBoolean("isUpload", false);
	}

	private void startServer() throws Exception {
		// A new server is built for each test, so its device list starts empty and the size checks
		// count only this test's uploads.
		server = new EmpServer(8088, tmp.newFolder("packages"));
		server.start();
	}

	@Test
	public void firstStartUploadsTheRecordOnce() throws Exception {
		startServer();
		BaseActivity activity = start();

		assertEquals(1, server.getDevices().size());
		JSONObject record = server.getDevices().get(0);
		assertEquals("1.0.0", record.getString("clientVersion"));
		assertEquals(Build.MODEL, record.getString("model"));
		assertEquals("android", record.getString("os"));
		assertTrue(uploaded(activity));

		// This resets the same static state as setUp but keeps the preferences. The count staying
		// at 1 after a second start shows that the stored isUpload flag stops a repeat upload.
		SecurityMananger.reset();
		ChannelConfig.setUseChannel(false);
		start();
		assertEquals(1, server.getDevices().size());
	}

	@Test
	public void successFalseLeavesThePreferenceFalse() throws Exception {
		startServer();
		final Context app = RuntimeEnvironment.getApplication();
		ResourceManager.setContext(app);
		// Prepares resources and config without an activity, so ResourceManager.getRemoteSrc can
		// build the device url for the direct call below.
		ClientInitManager.copyAppeTemplate(app);
		ConfigManager.init();

		Thread post = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Posts a body whose operation is "other". The test expects the server to
					// record nothing and the flag to stay false.
					DeviceInfoUpload.pulish("{\"operation\":\"other\"}", ResourceManager.getRemoteSrc("/mobile/device"), app);
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
			}
		});
		// The post runs on its own thread and is joined. The main looper is then idled so that any
		// callback it posted runs before the checks.
		post.start();
		post.join();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(server.getDevices().isEmpty());
		assertFalse(uploaded(app));
	}

	@Test
	public void refusedConnectionLeavesThePreferenceFalse() throws Exception {
		// No server is started here, so the upload's connection fails and the flag must stay
		// false.
		assertFalse(uploaded(start()));
	}
}
