package com.peldelia.emp.client.core.nativemodel.interf;

import android.view.View;
import android.view.ViewGroup;

/**
 * 原生控件模型
 */
public interface INativeUIModel extends IModel {

	String getType();

	String getModelId();

	View getNativeWidget();

	void setLayoutParams(ViewGroup.LayoutParams params);

	void render();

	String getValue();

	void setValue(String value);
}
