/*
 * The README's start command: starts the server replacement on 127.0.0.1:8088, launches the
 * launcher activity under Robolectric as Android would on a fresh install root, lets the start
 * run, prints each widget on screen and writes a screenshot to target/screen.png.
 */
package com.peldelia.emp.server;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClientStart {

	@Test
	public void start() throws Exception {
		EmpServer server = new EmpServer(8088, Files.createTempDirectory("emp-packages").toFile());
		server.start();
		try {
			BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
			activity.startThread.join();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("device records on the server: " + server.getDevices());

			String appId = ConfigManager.getAppConfigs().keySet().iterator().next();
			JSONArray page = JSONArray.parseArray(new String(FileUtil.read(ResourceManager.getInstAppDir() + appId + "/index.json")));
			System.out.println("page of app " + appId + ":");
			for (int i = 0; i < page.size(); i++) {
				INativeUIModel model = activity.getObjectByKey(page.getJSONObject(i).getString("id"));
				System.out.println("  " + model.getType() + " id=" + model.getModelId() + " value=" + model.getValue());
			}

			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File screen = new File("target/screen.png");
			FileOutputStream out = new FileOutputStream(screen);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + screen.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
