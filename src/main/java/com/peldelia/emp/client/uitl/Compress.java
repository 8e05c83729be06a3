package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.debug.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip压缩/解压
 */
public class Compress {

	/**
	 * 压缩
	 * @return 压缩后数据，失败返回null
	 */
	public static byte[] zipBytesToBytes(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(data);
		} catch (IOException e) {
			Log.e("Compress", "压缩失败", e);
			return null;
		}
		return out.toByteArray();
	}

	/**
	 * 解压
	 * @return 解压后数据，失败返回null
	 */
	public static byte[] unzipByteToByte(byte[] data) {
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return FileUtil.readAll(gzip);
		} catch (IOException e) {
			Log.e("Compress", "解压失败", e);
			return null;
		}
	}
}
