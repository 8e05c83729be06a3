package com.peldelia.emp.client.core.nativemodel;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 控件模型基类：保存页面给出的属性，render()时应用到原生控件
 */
public abstract class BaseWidgetModel implements INativeUIModel, Serializable {
	private static final long serialVersionUID = 1L;

	protected BaseActivity context;
	protected String modelId;
	private String type;
	private View nativeWidget;
	private Map<String, String> properties = new HashMap<String, String>();

	public BaseWidgetModel(BaseActivity context) {
		this.context = context;
	}

	/**
	 * 创建原生控件
	 */
	public abstract void creatUi();

	/**
	 * 应用公共属性：宽高(dp)、背景色、背景图
	 */
	@Override
	public void render() {
		View view = getNativeWidget();
		String width = getFinalProperty("width");
		String height = getFinalProperty("height");
		if (!Tools.isStrEmpty(width) || !Tools.isStrEmpty(height)) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			if (!Tools.isStrEmpty(width)) {
				params.width = Tools.dip2px(context, width);
			}
			if (!Tools.isStrEmpty(height)) {
				params.height = Tools.dip2px(context, height);
			}
			view.setLayoutParams(params);
		}
		String backgroundColor = getBackgroundColor();
		if (!Tools.isStrEmpty(backgroundColor)) {
			view.setBackgroundColor(Color.parseColor(backgroundColor));
		}
		String background = getFinalProperty("background");
		if (!Tools.isStrEmpty(background)) {
			ImageUtil.getIImageCache().setViewsBackGround(view, background);
		}
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public String getFinalProperty(String key) {
		return getProperty(key);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	public String getBackgroundColor() {
		return getFinalProperty("backgroundColor");
	}

	@Override
	public String getValue() {
		return getProperty("value");
	}

	@Override
	public void setValue(String value) {
		setProperty("value", value);
	}

	@Override
	public View getNativeWidget() {
		return nativeWidget;
	}

	public void setNativeWidget(View nativeWidget) {
		this.nativeWidget = nativeWidget;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		getNativeWidget().setLayoutParams(params);
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public BaseActivity getContext() {
		return context;
	}
}
