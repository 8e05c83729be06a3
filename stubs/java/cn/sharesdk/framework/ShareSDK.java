// Stand-in for the share/sign-in SDK: keeps one Platform per name, nothing is contacted.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
		// 本地替身，无需初始化
	}

	/** 同一名称每次返回同一个实例；名称为空时返回null */
	public static synchronized Platform getPlatform(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
