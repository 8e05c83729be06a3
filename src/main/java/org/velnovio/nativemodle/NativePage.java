package org.velnovio.nativemodle;

import com.peldelia.emp.client.core.nativemodel.interf.IModel;

import org.velnovio.JsContext;

/**
 * 脚本创建的页面模型
 */
public class NativePage implements IModel {

	JsContext jsContext;

	public NativePage(JsContext jsContext) {
		this.jsContext = jsContext;
	}
}
