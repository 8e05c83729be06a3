/*
 * Tests the emp-map widget. Page attributes set the AMap camera centre and zoom, the satellite map
 * type and the traffic layer. Script calls then move the camera, change the zoom and add markers,
 * using either the default icon or an image from the install root. showMap launches a page whose
 * only widget is a 300-high map with id "map" plus the given extra properties, and returns the
 * AMap behind its MapView.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.peldelia.emp.client.PageLauncher;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeMapTest {

	private BaseActivity activity;

	@Before
	public void setUp() {
		// keeps the map's own tile and statistics requests off the network
		MapsInitializer.setNetworkEnable(false);
	}

	private AMap showMap(String props) throws Exception {
		activity = PageLauncher.show("[{\"type\":\"emp-map\",\"id\":\"map\",\"height\":\"300\"" + props + "}]", "");
		return ((MapView) activity.getObjectByKey("map").getNativeWidget()).getMap();
	}

	private static void assertCamera(AMap map, double lat, double lon, float zoom) {
		CameraPosition camera = map.getCameraPosition();
		assertEquals(lat, camera.target.latitude, 1e-5);
		assertEquals(lon, camera.target.longitude, 1e-5);
		// Zoom is compared exactly, with a delta of 0, while coordinates allow 1e-5.
		assertEquals(zoom, camera.zoom, 0f);
	}

	@Test
	public void pageSetsCameraTypeTrafficAndScriptMovesCameraAndAddsMarkers() throws Exception {
		// The centre is written longitude first: "120.5,30.25" gives latitude 30.25 and longitude
		// 120.5.
		AMap map = showMap(",\"center\":\"120.5,30.25\",\"zoom\":\"12\",\"satellite\":\"true\",\"traffic\":\"true\"");
		assertCamera(map, 30.25, 120.5, 12f);
		assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertTrue(map.isTrafficEnabled());

		try (OutputStream out = new FileOutputStream(ResourceManager.getInstallRootPath() + "pin.png")) {
			Bitmap.createBitmap(8, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// m is declared in the script's global scope, so the next evaluate can use it again.
		activity.getJavascriptEngine().evaluate("var m = activity.getObjectByKey('map'); m.setCenter('121.0,31.0');");
		// setCenter moves only the target; the zoom stays at 12.
		assertCamera(map, 31.0, 121.0, 12f);
		activity.getJavascriptEngine().evaluate("m.setZoom('10');"
				+ "m.setMarker(JSON.stringify({pos: '121.01,31.01'})); m.setMarker(JSON.stringify({pos: '121.02,31.02', icon: 'pin.png'}));");
		assertCamera(map, 31.0, 121.0, 10f);
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals(2, markers.size());
		assertEquals(31.01, markers.get(0).getPosition().latitude, 1e-5);
		assertEquals(54, markers.get(0).getIcons().get(0).getWidth()); // the jar's AZURE2d.png
		assertEquals(121.02, markers.get(1).getPosition().longitude, 1e-5);
		// The second marker's icon is the 8-pixel-wide pin.png written above, resolved relative to
		// the install root.
		assertEquals(8, markers.get(1).getIcons().get(0).getWidth());

		// Rendering the widget again must keep the satellite map type.
		activity.getObjectByKey("map").render();
		assertEquals(AMap.MAP_TYPE_SATELLITE, ((MapView) activity.getObjectByKey("map").getNativeWidget()).getMap().getMapType());
	}

	@Test
	public void pageWithoutCenterOrZoomShowsTheDefaultCamera() throws Exception {
		// With no centre or zoom the camera falls back to latitude 31.238068, longitude
		// 121.501654, zoom 15.
		assertCamera(showMap(""), 31.238068, 121.501654, 15f);
	}
}
