package com.peldelia.emp.client.uitl;

import java.util.Comparator;

/**
 * 版本号比较，如 1.2.10 > 1.2.9，返回 -1、0、1
 */
public class VersionStringComparator implements Comparator<String> {

	@Override
	public int compare(String v1, String v2) {
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}
}
