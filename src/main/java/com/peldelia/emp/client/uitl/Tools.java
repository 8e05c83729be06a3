package com.peldelia.emp.client.uitl;

import android.content.Context;

/**
 * 通用工具
 */
public class Tools {

	public static boolean isStrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * dp转为像素
	 */
	public static int dip2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * dp转为像素，空值为0
	 */
	public static int dip2px(Context context, String dp) {
		if (isStrEmpty(dp)) {
			return 0;
		}
		return dip2px(context, Integer.parseInt(dp));
	}

	/**
	 * 字体大小(sp)，按页面给定的值使用
	 */
	public static float adapterSP(int size) {
		return size;
	}
}
