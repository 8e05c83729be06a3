/*
 * Exposes copy, delete, open, read and write operations on files, each taking a JSON parameter
 * object and returning a result string built by ResultUtil. Each operation reads its path keys,
 * passes them through ResourceManager.getResourcePathFromInstallRoot, and then rejects any path
 * whose canonical form lies outside the install root before it touches the file system. Checked
 * I/O failures are logged and returned as failure results.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作桥梁
 * 
 */
public class EmpFileBridge extends BaseBridge {
	/**
	 * Kept as a BaseActivity so that openFile can start the viewer activity from it.
	 */
	private BaseActivity context = null;

	public EmpFileBridge(BaseActivity context) {
		super(context);
		this.context = context;
	}

	/**
	 * Needs both "srcFile" and "destFile". Both paths must pass the install-root check before the
	 * source is tested for existence.
	 */
	public String copyFile(JSONObject parameterMap) {
		// 源文件
		String srcFile = JsonUtil.getJsonString(parameterMap, "srcFile");
		// 目标文件
		String destFile = JsonUtil.getJsonString(parameterMap, "destFile");
		
		// Both paths are resolved before the check below, so the check sees the same paths that
		// FileUtil will use.
		srcFile = ResourceManager.getResourcePathFromInstallRoot(srcFile);
		destFile = ResourceManager.getResourcePathFromInstallRoot(destFile);

		// One rejected path is enough to fail the whole copy, and the log shows both paths.
		if (!isInsideInstallRoot(srcFile) || !isInsideInstallRoot(destFile)) {
			Log.e("file", "文件路径不合法：" + srcFile + "," + destFile);
			return ResultUtil.getFailureResult("文件路径不合法").toString();
		}

		// A missing source is reported here, so FileUtil.copyFile is only reached with an existing
		// file.
		if (!FileUtil.isExist(srcFile)) {
			Log.e("file", "源文件不存在：" + srcFile);
			return ResultUtil.getFailureResult("源文件不存在").toString();
		} else {
			Log.d("file", "源文件：" + srcFile + ",目标文件:" + destFile);
			try {
				FileUtil.copyFile(srcFile, destFile);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("file", "文件copy失败!");
				return ResultUtil.getFailureResult("文件copy失败!").toString();
			}
			Log.d("file", "文件copy成功!");
			return ResultUtil.getSuccessResult().toString();
		}
	}

	/**
	 * Follows the same order as copyFile: resolve the path, check it against the root, check that
	 * it exists, then delete. Only an IOException from FileUtil.deleteFile becomes a failure
	 * result.
	 */
	public String deleteFile(JSONObject parameterMap) {
		String filePath = JsonUtil.getJsonString(parameterMap, "filePath");
		filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
		if (!isInsideInstallRoot(filePath)) {
			Log.e("file", "文件路径不合法：" + filePath);
			return ResultUtil.getFailureResult("文件路径不合法").toString();
		}
		if (!FileUtil.isExist(filePath)) {
			Log.e("file", "文件不存在!");
			return ResultUtil.getFailureResult("文件不存在").toString();
		} else {
			Log.d("file", "删除文件 路径：" + filePath);
			try {
				FileUtil.deleteFile(filePath);
			} catch (IOException e) {
				Log.e("file", "文件删除失败");
				e.printStackTrace();
				return ResultUtil.getFailureResult("文件删除失败").toString();
			}
			Log.d("file", "删除文件成功!");
			return ResultUtil.getSuccessResult().toString();
		}
	}

	/**
	 * Hands the file to whatever activity accepts an ACTION_VIEW intent for its MIME type. Success
	 * means only that startActivity did not throw.
	 */
	public String openFile(JSONObject parameterMap) {
		String filePath = JsonUtil.getJsonString(parameterMap, "filePath");
		filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);

		Log.d("file", "打开文件 路径：" + filePath);
		if (!isInsideInstallRoot(filePath)) {
			Log.e("file", "文件路径不合法：" + filePath);
			return ResultUtil.getFailureResult("文件路径不合法").toString();
		}
		File file = new File(filePath);
		if (!file.exists()) {
			Log.e("file", "文件不存在！");
			return ResultUtil.getFailureResult("文件不存在").toString();

		} else {
			try {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// The MIME type comes from the nativeAbility FileUtil, not the uitl FileUtil
				// imported above, hence the fully qualified name.
				String type = com.peldelia.emp.client.core.nativeAbility.FileUtil.getMIMEType(file);
				intent.setDataAndType(Uri.fromFile(file), type);
				context.startActivity(intent);
			} catch (Exception e) {
				Log.e("file", "打开文件出错...");
				return ResultUtil.getFailureResult("打开文件出错").toString();
			}
			return ResultUtil.getSuccessResult().toString();
		}
	}

	/**
	 * Returns the whole file content as the success payload.
	 */
	public String readFile(JSONObject parameterMap) {
		String filePath = JsonUtil.getJsonString(parameterMap, "filePath");
		filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
		Log.d("file", "读取文件 路径：" + filePath);
		if (!isInsideInstallRoot(filePath)) {
			Log.e("file", "文件路径不合法：" + filePath);
			return ResultUtil.getFailureResult("文件路径不合法").toString();
		}
		byte[] buff = FileUtil.read(filePath);
		// A null buffer from FileUtil.read is reported as a missing file, whatever the actual
		// cause was.
		String content = "读取文件出错，文件不存在！";
		if (null == buff) {
			return ResultUtil.getFailureResult(content).toString();
		}
		// The bytes are decoded with the platform default charset.
		content = new String(buff);
		return ResultUtil.getSuccessResult(content).toString();
	}

	public String writeFile(JSONObject parameterMap) {
		String filePath = JsonUtil.getJsonString(parameterMap, "filePath");
		String content = JsonUtil.getJsonString(parameterMap, "content");
		filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
		if (!isInsideInstallRoot(filePath)) {
			Log.e("file", "文件路径不合法：" + filePath);
			return ResultUtil.getFailureResult("文件路径不合法").toString();
		}
		// The parent directory is the text before the last '/'. For "/root/a/b.txt" that is
		// "/root/a", which is created before writing.
		String directory = filePath.substring(0, filePath.lastIndexOf("/"));
		FileUtil.creatDir(directory);
		Log.d("file", "写入文件路径：" + filePath + ",写入文件内容：" + content);
		String result = "";
		// The content is encoded with the platform default charset, and the boolean from
		// FileUtil.write decides success or failure.
		if (FileUtil.write(filePath, content.getBytes())) {
			Log.d("file", "写入文件成功!");
			result = ResultUtil.getSuccessResult().toString();
		} else {
			Log.e("file", "写入文件失败");
			result = ResultUtil.getFailureResult("写入文件失败").toString();
		}

		return result;
	}

	/**
	 * Compares canonical paths so that ".." segments and symbolic links cannot escape the root.
	 * Null input and any IOException during canonicalisation both count as outside.
	 */
	private static boolean isInsideInstallRoot(String path) {
		if (path == null) {
			return false;
		}
		try {
			String root = new File(ResourceManager.getInstallRootPath()).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// A separator is appended to the root before the prefix test. With root "/data/app",
			// "/data/app/x" passes but "/data/appx" does not, and "/data/app/../etc" becomes
			// "/data/etc", which also fails.
			return target.equals(root) || target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
