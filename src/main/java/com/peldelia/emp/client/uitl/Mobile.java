package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 手机信息；无权限或设备不提供时返回""(号码为null)，不抛异常
 */
public class Mobile {

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			return tm == null ? null : tm.getLine1Number();
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * CDMA手机的设备号(MEID/ESN)，其他制式为""
	 */
	public static String getEsn(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				return "";
			}
			String esn = tm.getDeviceId();
			return esn == null ? "" : esn;
		} catch (RuntimeException e) {
			return "";
		}
	}
}
