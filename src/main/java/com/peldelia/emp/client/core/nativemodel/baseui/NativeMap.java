/*
 * Map widget model: render builds a new map view whose starting camera comes from the center and
 * zoom properties, then applies satellite and traffic settings. The setters act on the map
 * obtained in render, so they need a prior render. currZoom is shared by createAMapOptions,
 * setZoom and setCenter, which lets a later recentering keep the last chosen zoom. Positions are
 * "lon,lat" strings.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ImageUtil;

import java.io.Serializable;

public class NativeMap extends BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = 5883991469963294578L;

	private MapView mapView;
	private float currZoom;
	private AMap aMap;

	public NativeMap(BaseActivity context) {
		super(context);
	}
	
	@Override
	public void creatUi() {
		
	}

	// "lon,lat" -> LatLng
	private LatLng convertPosition(String pos) {
		// Index 1 is latitude and index 0 longitude, both parsed as float, so "121.5,31.2" gives
		// latitude 31.2 and longitude 121.5; input without a comma throws
		// ArrayIndexOutOfBoundsException.
		String[] lonlat = pos.split(",");
		return new LatLng((Float.parseFloat(lonlat[1])), (Float
				.parseFloat(lonlat[0])));
	}
	
	private AMapOptions createAMapOptions() {
		String center = getProperty("center");
		String zoom = getProperty("zoom");
		// This fixed target and zoom 15 are used when the property is missing or empty.
		LatLng target = new LatLng(31.238068,121.501654);
		float zoomLevel = 15;
		if(center != null && !center.equals("")) {
			target = convertPosition(center);
		}
		if(zoom != null && !zoom.equals("")) {
			zoomLevel = Float.parseFloat(zoom);
		}
		currZoom = zoomLevel;
		
		CameraPosition camPosition = new CameraPosition.Builder().target(target).zoom(zoomLevel).build();
	    AMapOptions amOptions = new AMapOptions();
	    amOptions.camera(camPosition);
	    return amOptions;
	}

	@Override
	public void render() {
		
		mapView = new MapView(context,createAMapOptions());
		mapView.onCreate(null); // 必须要写
		setNativeWidget(mapView);
		// Each render takes the map of its new view, so later calls reach the map on screen.
		aMap = mapView.getMap();
		super.render();
		setSatellite(getProperty("satellite"));
		setTraffic(getProperty("traffic"));
	}
	
	
	public void setCenter(String pos){
		
		// Reuses currZoom so recentering does not change the zoom.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition (new CameraPosition.Builder().target(convertPosition(pos)).zoom(currZoom).build()));
	}
	
	public void setMarker(String params){
		// params is JSON with pos and an optional icon. Without an icon the marker is the default
		// azure pin; otherwise it is the bitmap loaded from the local image cache. Markers are
		// never draggable.
		JSONObject jsonObject = JSONObject.parseObject(params);
		String icon = jsonObject.getString("icon");
		String pos = jsonObject.getString("pos");
	
	
		if( icon == null || "".equals(icon) ){
			aMap.addMarker(new MarkerOptions()
					.position(convertPosition(pos))
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
					.draggable(false));
		}else{
			aMap.addMarker(new MarkerOptions()
			.position(convertPosition(pos))
			.icon(BitmapDescriptorFactory.fromBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(icon,context,false)))
			.draggable(false));
			
		}
	}
	
	
	public void setSatellite(String isSatellite){
		if(isSatellite!= null){
			// Non-null values other than true switch back to the normal map.
			if("true".equals(isSatellite)){
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);	
			}else{
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			}
		}			
	}
	public void setTraffic(String traffic){
		if(traffic != null){
			if("true".equals(traffic)){
				aMap.setTrafficEnabled(true);
			}else{
				aMap.setTrafficEnabled(false);
			}
		}
	
	}
	
	public void setZoom(String zoom){
		// Stored first so later setCenter calls keep this zoom.
		this.currZoom = Float.parseFloat(zoom);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(currZoom));
	}
	
}
