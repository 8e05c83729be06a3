/*
 * Checks the server for newer versions of installed apps and installs them. getUpdateAppList posts
 * each local app's ID, version, patch version and update times to the configured appList endpoint
 * and returns the raw reply. doUpdate parses the clientApps array from that reply. For each entry
 * the client version allows, it downloads the full version and then the patch into the update
 * directory, passing each file to the installer, and each entry succeeds or fails on its own.
 * hasUpdatableApp sends the same request but only reports whether the returned list is non-empty.
 */
package com.peldelia.emp.client.application.update;

import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.VersionStringComparator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用进行更新处理
 */
public class AppUpdateManager {

	/**
	 * 开始执行应用更新，自动覆盖安装原有的应用
	 */
	public static void doUpdate() {
		String jsonStr = getUpdateAppList();
		if (jsonStr == null || "".equals(jsonStr)) {
			return;
		}
		JSONArray jsonArray;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// A reply without a clientApps array ends the whole run with nothing updated.
			jsonArray = jsonObj.getJSONArray("clientApps");

		} catch (JSONException e) {
			Log.e("updateApp", "更新应用发生错误");
			return;
		}
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject;
			try {
				jsonObject = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				Log.e("updateApp", "解析应用更新列表发生错误");
				continue;
			}
			try {
				if (!canUpdate(jsonObject)) {// 当前更新条件不足，跳过本应用
					continue;
				}
				// The full version goes first; if its download or install throws, the patch step
				// for this app is not attempted.
				updateAppVersion(jsonObject);
				updateAppPatch(jsonObject);
			} catch (Throwable e) {// 本应用更新失败
				try {
					// Nested try because reading appId can itself throw when the entry lacks it.
					Log.e("updateApp",
							"更新应用失败，应用ID:" + jsonObject.getString("appId"));
				} catch (JSONException e1) {
				}
			}
		}
	}
	

	/**
	 * 检测本应用是否可以更新，判断原则：服务器支持更新此版本客户端
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static boolean canUpdate(JSONObject jsonObject)
			throws JSONException {
		// getString throws when the entry lacks clientLowestVersion, so doUpdate logs such an
		// entry as failed instead of silently skipping it.
		String clientLowestVersion = jsonObject.getString("clientLowestVersion");
		ClientConfig clientConfig = ConfigManager.getClientConfig();
		boolean canUpdate = true;
		if (clientConfig != null) {//程序配置中注明了客户端版本，才进行版本控制
			String clientVersion = clientConfig.getClientversion();
			if (!Tools.isStrEmpty(clientVersion)) {
				VersionStringComparator c = new VersionStringComparator();
				// Only a result of exactly 1 blocks the update; any other result leaves canUpdate
				// true, as does a missing config or an empty client version.
				if(c.compare(clientLowestVersion, clientVersion)==1){//服务器最低要求版本>客户端版本
					canUpdate = false;
				}
			}
		}
		return canUpdate;
	}
	
	/**
	 * 返回可以更新列表
	 * 
	 * @return
	 */
	public static String getUpdateAppList() {
		String result = null;
		try {
			Iterator<AppConfig> i = ConfigManager.getAppConfigs().values().iterator();
			// Json格式的client应用列表
			JSONArray array = new JSONArray();
			while (i.hasNext()) {
				JSONObject appObject = new JSONObject();
				AppConfig config = i.next();
				appObject.put("appId", config.getAppId());

				appObject.put("version", config.getAppVersion());
				appObject.put("patch", config.getPatchVersion());
				appObject.put("updateTime", config.getUpdateTime());
				appObject.put("patchUpdateTime", config.getPatchUpdateTime());

				array.put(appObject);
			}
			// Json格式的最终对象
			JSONObject resultObject = new JSONObject();
			resultObject.put("funcId", "getUpdateAppList");
			resultObject.put("clientApps", array);
			// The whole request travels as one form field named data, holding the JSON on a single
			// line, e.g. data={"funcId":"getUpdateAppList","clientApps":[...]}.
			String postDatas = "data="+JsonUtil.toOneLineString(resultObject);
			// 获取服务器对象
			IHttpClient httpClient = HttpClientFactory.getHttpClient();
			String url = ConfigManager.getClientConfig().getAppUrl()
					+ "/mobile/appList";
			httpClient.setRequestURL(url);
			httpClient.send(postDatas, "UTF8");
			// The reply is read from the client's buffered output as UTF-8; any exception while
			// building, sending or reading yields null, which both callers treat as nothing to
			// update.
			result = httpClient.getOutputStream().toString("utf-8");
			Log.d("httpClient","recived:"+result);
		} catch (JSONException e) {
			result = null;
		} catch (Throwable e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 将数据写入至本地文件中
	 * @param url 服务器地址
	 * @param file 本地写入数据的文件
	 * @throws IOException 
	 */
	public static void downFile(String url, File file)
			throws IOException {
		// Commons IO creates missing parent directories and overwrites an existing file at that
		// path.
		FileUtils.copyURLToFile(new URL(url), file);
	}

	/**
	 * 返回位于更新目录内的保存文件
	 * @param basePath 更新目录
	 * @param savePath 保存路径
	 * @return 保存文件
	 * @throws IOException 保存路径不在更新目录内
	 */
	private static File fileInDir(String basePath, String savePath) throws IOException {
		// Canonical paths resolve .. segments and links, so a server-supplied appId or version
		// such as ../x cannot place the file outside the update directory; the trailing separator
		// stops a sibling directory whose name merely starts with the same text from matching.
		String base = new File(basePath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		File target = new File(savePath);
		if (!target.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("保存路径不在更新目录内:" + savePath);
		}
		return target;
	}
		
	/**
	 * 更新本应用版本，将本应用的最新版本下载到本地
	 * @param jsonObject
	 * @throws Throwable
	 */
	public static void updateAppVersion(JSONObject jsonObject)  throws Throwable {
		String versionUrl = jsonObject.getString("versionUrl");
		if (Tools.isStrEmpty(versionUrl)) {
			return;
		}
		String basePath = ResourceManager.getUpdateDir();
		FileUtil.creatDir(basePath);
		// appId and version are joined with no separator, e.g. app1 and 2.0 give
		// <updateDir>app12.0.
		String savePath = basePath + jsonObject.getString("appId")+jsonObject.getString("version");
		File saveFile = fileInDir(basePath, savePath);
		try {
			Log.d("updateApp", "保存应用文件:"+savePath);
			downFile(versionUrl, saveFile);
			Log.d("updateApp", "保存应用文件成功");
			AppInstallManager.installApp(jsonObject.getString("appId"), savePath);
		} catch (Throwable e) {
			Log.e("updateApp", "下载文件" + versionUrl + "发生错误", e);
			// Logged here with the failing URL, then rethrown so doUpdate still records this app
			// as failed.
			throw e;
		}
	}
	

	/**
	 * 更新本应用版本，将本应用的最新版本的patch下载到本地
	 * @param jsonObject
	 * @throws Throwable
	 */
	public static void updateAppPatch(JSONObject jsonObject)  throws Throwable {
		String patchUrl = jsonObject.getString("patchUrl");
		String appId = jsonObject.getString("appId");
		if (Tools.isStrEmpty(patchUrl)) {
			return;
		}
		String basePath = ResourceManager.getUpdateDir();
		FileUtil.creatDir(basePath);
		// The patch file is appId plus the patch value, e.g. app1 and p3 give <updateDir>app1p3;
		// unlike the version step, a download error here propagates without its own log line.
		String savePath = basePath + appId + jsonObject.getString("patch");
		downFile(patchUrl, fileInDir(basePath, savePath));
		AppInstallManager.installAppPatch(appId, savePath);
	}

	
	/**
	 * 检查是否有应用需要更新
	 * @return
	 */
	public static String hasUpdatableApp(){
		String jsonStr = getUpdateAppList();
		String result = "false";
		if(jsonStr == null ||"".equals(jsonStr)){
			return result;
		}
		JSONArray jsonArray;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			jsonArray = jsonObj.getJSONArray("clientApps");
			
		} catch (JSONException e) {
			Log.d("updateApp", "更新应用发生错误");
			// An unparseable reply yields "error", distinct from "false" for no reply or an empty
			// list.
			return "error";
		}
		// Any entry counts, so "true" means the server listed at least one app, without the
		// clientLowestVersion check that doUpdate applies.
		if(jsonArray.length() == 0){
			result = "false";
		}else{
			result = "true";
		}
		
		return result;
	}
}
