package com.peldelia.emp.client.uitl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * zip工具
 */
public class ZipUtil {

	/**
	 * 读取zip包中的一个文件
	 * @throws ZipException 不是zip文件
	 */
	public static InputStream getStreamFromZipFile(String zipPath, String entryName) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				throw new IOException("zip中没有文件:" + entryName);
			}
			InputStream in = zip.getInputStream(entry);
			return new ByteArrayInputStream(FileUtil.readAll(in));
		} finally {
			zip.close();
		}
	}

	/**
	 * 解压到目录，已有文件被覆盖
	 */
	public static void unzip(String zipPath, String destDir) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				try {
					FileUtil.copy(in, target);
				} finally {
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
