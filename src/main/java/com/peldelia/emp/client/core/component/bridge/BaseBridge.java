package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * 桥梁基类，持有所在的页面
 */
public class BaseBridge {
	protected BaseActivity activity;

	public BaseBridge(BaseActivity activity) {
		this.activity = activity;
	}
}
