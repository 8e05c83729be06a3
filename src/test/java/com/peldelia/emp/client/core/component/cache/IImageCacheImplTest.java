/*
 * Tests the image cache that fills view backgrounds and NetworkImageView drawables from
 * install-root files or http urls. Local images keep their own size, and missing ones show a 48x48
 * placeholder. Corner images are drawn at the requested size. Network images are fetched once and
 * then served from the cache with the server stopped. setUp initialises the client and takes the
 * cache from ImageUtil, clearing it first. Network tests serve the temporary folder under
 * /emp/files/ on a free loopback port.
 */
package com.peldelia.emp.client.core.component.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.peldelia.emp.client.PageLauncher;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.server.EmpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class IImageCacheImplTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private IImageCacheImpl cache;
	private EmpServer server;
	private String url;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ResourceManager.setContext(app);
		ClientInitManager.init(app);
		cache = (IImageCacheImpl) ImageUtil.getIImageCache();
		cache.clear(2, null);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private static void png(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void startServer(String... names) throws Exception {
		for (int i = 0; i < names.length; i++) {
			// The file at index i is (10+i) by (20+i) pixels, so the first is 10x20 and the second
			// 11x21. The assertions use these sizes to tell the images apart.
			png(new File(folder.getRoot(), names[i]), 10 + i, 20 + i);
		}
		// any free loopback port: the image urls are absolute, and 8088 may be another test's
		int port;
		// Port 0 asks the system for a free port. The probe socket closes at the end of the try,
		// so EmpServer can bind that same port.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		url = "http://127.0.0.1:" + port + "/emp/files/";
		server = new EmpServer(port, folder.getRoot());
		server.start();
	}

	private static <T> T await(Supplier<T> value) throws Exception {
		// Polls up to 200 times with a 20 ms sleep, about 4 s in all, idling the main looper each
		// time so that posted image deliveries run. On timeout it returns null, and assertSize
		// then fails.
		for (int i = 0; i < 200 && value.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return value.get();
	}

	private static Bitmap bitmap(Drawable d) {
		// A null drawable passes through as null. Any drawable that is not a BitmapDrawable fails
		// the cast.
		return d == null ? null : ((BitmapDrawable) d).getBitmap();
	}

	private static void assertSize(int w, int h, Bitmap b) {
		assertNotNull(b);
		// Comparing "wxh" strings reports both dimensions in one failure message, for example
		// 10x20 against 11x21.
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}

	@Test
	public void widgetBackgroundShowsItsImageAndAMissingOneThePlaceholder() throws Exception {
		png(new File(ResourceManager.getResourcePathFromInstallRoot("images/bg.png")), 30, 20);
		BaseActivity activity = PageLauncher.show("[{\"type\":\"emp-label\",\"id\":\"a\",\"value\":\"A\",\"background\":\"images/bg.png\"},"
				+ "{\"type\":\"emp-label\",\"id\":\"b\",\"value\":\"B\",\"background\":\"images/none.png\"}]", "");
		LinearLayout page = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSize(30, 20, bitmap(page.getChildAt(0).getBackground()));
		// The second label's images/none.png does not exist, so it gets the 48x48 placeholder. A
		// null path below gives the same placeholder.
		assertSize(48, 48, bitmap(page.getChildAt(1).getBackground()));
		View none = new View(app);
		cache.setViewsBackGround(none, null);
		assertSize(48, 48, bitmap(none.getBackground()));
	}

	@Test
	public void cornerWithASizeGivesABitmapOfThatSize() throws Exception {
		png(new File(ResourceManager.getResourcePathFromInstallRoot("images/corner.png")), 10, 10);
		View view = new View(app);
		// The source is 10x10, yet the result takes the requested size: first 40x24, then 20x12
		// from the same file.
		cache.setViewsBackGround(view, "images/corner.png", 40, 24, 5, 4);
		assertSize(40, 24, bitmap(view.getBackground()));
		cache.setViewsBackGround(view, "images/corner.png", 20, 12, 5, 4);
		assertSize(20, 12, bitmap(view.getBackground()));
	}

	@Test
	public void localImageThatIsMissingThrowsAndIsNotCreated() {
		String missing = ResourceManager.getResourcePathFromInstallRoot("missing.png");
		// A missing local file raises IOException, and the next check shows the call does not
		// create the file.
		assertThrows(IOException.class, () -> IImageCacheImpl.getImageBitmap(missing));
		assertFalse(new File(missing).exists());
	}

	@Test
	public void networkImageLandsOnViewsAndIsThenServedFromTheCache() throws Exception {
		startServer("view.png", "niv.png");
		View view = new View(app);
		View twin = new View(app);
		cache.setViewsBackGround(view, url + "view.png");
		// Two views asking for the same url must both receive the 10x20 image.
		cache.setViewsBackGround(twin, url + "view.png");
		assertSize(10, 20, await(() -> bitmap(view.getBackground())));
		assertSize(10, 20, await(() -> bitmap(twin.getBackground())));
		NetworkImageView niv = new NetworkImageView(app);
		cache.loadImage(niv, url + "niv.png", 2);
		assertSize(11, 21, await(() -> bitmap(niv.getDrawable())));

		// With the server stopped, these loads are checked without await. They must therefore be
		// served at once from what the first round cached.
		server.stop();
		server = null;
		View again = new View(app);
		cache.setViewsBackGround(again, url + "view.png");
		assertSize(10, 20, bitmap(again.getBackground()));
		NetworkImageView nivAgain = new NetworkImageView(app);
		cache.loadImage(nivAgain, url + "niv.png", 2);
		assertSize(11, 21, bitmap(nivAgain.getDrawable()));
	}

	@Test
	public void clearByTypeEmptiesJustThatCache() throws Exception {
		startServer("clear.png");
		String url = this.url + "clear.png";
		NetworkImageView first = new NetworkImageView(app);
		cache.loadImage(first, url, 2);
		await(() -> first.getDrawable());
		server.stop();
		server = null;

		// After clear(3) the new view is still empty straight after loadImage. The image then
		// arrives with the server down, so it is read back from a cache this type left in place.
		cache.clear(3, null);
		NetworkImageView fromDisk = new NetworkImageView(app);
		cache.loadImage(fromDisk, url, 2);
		assertNull(fromDisk.getDrawable());
		assertSize(10, 20, await(() -> bitmap(fromDisk.getDrawable())));

		cache.clear(1, null);
		// After clear(1) the request queue's cache has no entry for the url. The next load is
		// still immediate, so the image comes from the cache that the previous load refilled.
		assertNull(cache.getRequestQueue().getCache().get(url));
		NetworkImageView fromMemory = new NetworkImageView(app);
		cache.loadImage(fromMemory, url, 2);
		assertSize(10, 20, bitmap(fromMemory.getDrawable()));
	}
}
