package com.peldelia.emp.client.uitl;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * apk assets 工具
 */
public class Assets {

	/**
	 * 拷贝assets中的文件或目录到数据空间。目录拷贝到destPath目录下，文件拷贝为destPath。
	 */
	public static void assetsToDataSpace(Context context, String assetPath, String destPath) throws IOException {
		String[] children = context.getAssets().list(assetPath);
		if (children != null && children.length > 0) {
			new File(destPath).mkdirs();
			for (String child : children) {
				assetsToDataSpace(context, assetPath + "/" + child, new File(destPath, child).getPath());
			}
			return;
		}
		File dest = new File(destPath);
		dest.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(assetPath);
		try {
			FileUtil.copy(in, dest);
		} finally {
			in.close();
		}
	}
}
