package com.peldelia.emp.client.core.component.msg;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 消息相关工具
 */
public class MsgUtil {

	/**
	 * 设备标识(IMEI)；系统不给时用ANDROID_ID，都取不到时为""
	 */
	public static String getTokenId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (RuntimeException e) {
			// 无权限或设备不提供
		}
		if (id == null || id.length() == 0) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (RuntimeException e) {
				id = null;
			}
		}
		return id == null ? "" : id;
	}
}
