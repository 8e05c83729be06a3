package com.peldelia.emp.client.core.nativeAbility;

import java.io.File;
import java.net.URLConnection;

/**
 * 文件类型工具
 */
public class FileUtil {

	/**
	 * 根据文件扩展名取MIME类型，扩展名未知时为通配类型
	 */
	public static String getMIMEType(File file) {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		return type == null ? "*/*" : type;
	}
}
