package com.peldelia.emp.client.core.component.net.imple;

/**
 * 网络请求回调（主线程）
 */
public interface NetCallBack {

	/**
	 * @param netResult 请求结果，无法连接时为null
	 */
	void callBack(NetResult netResult);
}
