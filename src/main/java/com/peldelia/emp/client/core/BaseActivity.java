package com.peldelia.emp.client.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.application.update.AppUpdateManager;
import com.peldelia.emp.client.application.upload.DeviceInfoUpload;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeDate;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeInputText;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeLabel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeMap;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeExpandListView;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.FileUtil;

import org.velnovio.JsContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页面：初始化客户端，后台协商通道、更新应用、上传设备信息，显示第一个已安装应用的页面
 */
public class BaseActivity extends Activity {

	private static final Map<String, Class<? extends BaseWidgetModel>> TYPES = new HashMap<String, Class<? extends BaseWidgetModel>>();
	static {
		TYPES.put("emp-label", NativeLabel.class);
		TYPES.put("emp-text", NativeInputText.class);
		TYPES.put("emp-date", NativeDate.class);
		TYPES.put("emp-listView", NativeListView.class);
		TYPES.put("emp-expandListView", NativeExpandListView.class);
		TYPES.put("emp-map", NativeMap.class);
	}

	/**
	 * 启动时的后台任务
	 */
	public Thread startThread;
	private JsContext jsContext;
	private Map<String, INativeUIModel> models = new HashMap<String, INativeUIModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceManager.setContext(this);
		boolean firstStart = !ClientInitManager.isInited();
		ClientInitManager.init(this);
		if (firstStart) {
			ClientInitManager.installInitApp(this);
		}
		startThread = new Thread(new Runnable() {
			@Override
			public void run() {
				SecurityMananger.createSecurityChannel();
				AppUpdateManager.doUpdate();
				if (!getSharedPreferences("uploadDeviceInfo", Context.MODE_PRIVATE).getBoolean("isUpload", false)) {
					DeviceInfoUpload.uploadInfo(BaseActivity.this);
				}
			}
		});
		jsContext = new JsContext(this);
		// 页面文件读完后再开始后台更新，更新的应用下次启动时显示
		showPage();
		startThread.start();
	}

	/**
	 * 显示第一个已安装应用的页面
	 */
	private void showPage() {
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		setContentView(page);
		Map<String, AppConfig> apps = ConfigManager.getAppConfigs();
		if (apps.isEmpty()) {
			Log.e("page", "没有已安装的应用");
			return;
		}
		String appDir = ResourceManager.getInstAppDir() + apps.keySet().iterator().next() + "/";
		byte[] pageJson = FileUtil.read(appDir + "index.json");
		JSONArray widgets = JSONArray.parseArray(new String(pageJson));
		for (int i = 0; i < widgets.size(); i++) {
			INativeUIModel model = createUIModel(widgets.getJSONObject(i));
			model.render();
			page.addView(model.getNativeWidget());
		}
		byte[] script = FileUtil.read(appDir + "index.js");
		if (script != null) {
			jsContext.evaluate(new String(script));
		}
	}

	/**
	 * 按type创建控件模型，其余键作为属性，id作为模型ID；调用者负责render
	 */
	public INativeUIModel createUIModel(JSONObject object) {
		String type = object.getString("type");
		BaseWidgetModel model;
		try {
			model = TYPES.get(type).getConstructor(BaseActivity.class).newInstance(this);
		} catch (Exception e) {
			throw new RuntimeException("不支持的控件类型:" + type, e);
		}
		model.setType(type);
		for (Map.Entry<String, Object> entry : object.entrySet()) {
			Object value = entry.getValue();
			if ("id".equals(entry.getKey())) {
				model.setModelId(String.valueOf(value));
			} else if (!"type".equals(entry.getKey())) {
				model.setProperty(entry.getKey(), value instanceof String ? (String) value : com.alibaba.fastjson.JSON.toJSONString(value));
			}
		}
		model.creatUi();
		models.put(model.getModelId(), model);
		return model;
	}

	public INativeUIModel getObjectByKey(String key) {
		return models.get(key);
	}

	public JsContext getJavascriptEngine() {
		return jsContext;
	}
}
