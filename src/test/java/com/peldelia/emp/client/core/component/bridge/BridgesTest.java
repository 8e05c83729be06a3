/*
 * Drives the file and share bridges through the activity's JavaScript engine. Each test checks the
 * JSON status a call returns and also its effect on disk, on started intents, toasts or dialogs.
 * Relative file paths resolve against the install root. The call helper parses the evaluated
 * result as a JSON string, so it fits only bridge calls that return one.
 */
package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.PageLauncher;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

	private BaseActivity activity;
	private String root;

	@Before
	public void setUp() throws Exception {
		// The page has no widgets. Its script defines a global authLogin that pushes each status
		// into logins, which is how the share bridge's login results are observed.
		activity = PageLauncher.show("[]", "var logins = []; function authLogin(status) { logins.push(status); }");
		root = ResourceManager.getInstallRootPath();
	}

	private JSONObject call(String script) {
		return JSON.parseObject((String) activity.getJavascriptEngine().evaluate(script));
	}

	@Test
	public void fileIsWrittenReadCopiedAndDeleted() {
		assertEquals("true", call("file.writeFile(json({filePath: 'data/a.txt', content: 'hello'}))").getString("status"));
		assertEquals("hello", call("file.readFile(json({filePath: 'data/a.txt'}))").getString("data"));
		assertEquals("true", call("file.copyFile(json({srcFile: 'data/a.txt', destFile: 'copy/b.txt'}))").getString("status"));
		// The copy is checked by reading the destination straight from disk rather than through
		// the bridge.
		assertEquals("hello", new String(FileUtil.read(root + "copy/b.txt")));
		assertEquals("true", call("file.deleteFile(json({filePath: 'data/a.txt'}))").getString("status"));
		assertFalse(new File(root + "data/a.txt").exists());
	}

	@Test
	public void pathOutsideTheInstallRootIsRefused() {
		// A '../' path would leave the install root. The write is refused with status "false" and
		// the path error message, and no file may appear in the root's parent folder.
		JSONObject result = call("file.writeFile(json({filePath: '../x.txt', content: 'x'}))");
		assertEquals("false", result.getString("status"));
		assertEquals("文件路径不合法", result.getString("errorMsg"));
		assertFalse(new File(new File(root).getParentFile(), "x.txt").exists());
	}

	@Test
	public void missingFileIsReported() {
		// copyFile and deleteFile report different messages for a missing file. For readFile only
		// the "false" status is checked.
		assertEquals("源文件不存在", call("file.copyFile(json({srcFile: 'none.txt', destFile: 'b.txt'}))").getString("errorMsg"));
		assertEquals("文件不存在", call("file.deleteFile(json({filePath: 'none.txt'}))").getString("errorMsg"));
		assertEquals("false", call("file.readFile(json({filePath: 'none.txt'}))").getString("status"));
	}

	@Test
	public void openFileStartsATextViewIntent() {
		call("file.writeFile(json({filePath: 'doc/readme.txt', content: 'hi'}))");
		assertEquals("true", call("file.openFile(json({filePath: 'doc/readme.txt'}))").getString("status"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("text/plain", intent.getType());
		// The intent's data is a file Uri for the absolute path under the install root.
		assertEquals(Uri.fromFile(new File(root + "doc/readme.txt")), intent.getData());
	}

	@Test
	public void authLoginAuthorisesUntilCancelled() {
		// Before any login, authInfo fails with the not-authorised message.
		assertEquals("未授权", call("share.authInfo(json({type: 'Wechat'}))").getString("errorMsg"));
		activity.getJavascriptEngine().evaluate("share.authLogin(json({type: 'Wechat'}))");
		// The first login's callback lands only after the main looper idles, so logins holds
		// "success" only from here.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("success", activity.getJavascriptEngine().evaluate("logins.join()"));
		// A second login while already authorised shows the already-authorised toast. The checks
		// below show it also calls authLogin with "success" without any idling.
		activity.getJavascriptEngine().evaluate("share.authLogin(json({type: 'Wechat'}))");
		assertEquals("应用已经授权", ShadowToast.getTextOfLatestToast());
		assertEquals("success,success", activity.getJavascriptEngine().evaluate("logins.join()"));
		assertEquals("Wechat_user", call("share.authInfo(json({type: 'Wechat'}))").getJSONObject("data").getString("userId"));
		assertEquals("true", call("share.isAuthValid(json({type: 'Wechat'}))").getString("status"));
		activity.getJavascriptEngine().evaluate("share.cancelAuth(json({type: 'Wechat'}))");
		// After cancelAuth, isAuthValid returns an error message rather than a plain "false"
		// status.
		assertEquals("类型不正确", call("share.isAuthValid(json({type: 'Wechat'}))").getString("errorMsg"));
	}

	@Test
	public void shareShowsItsDialog() {
		// share opens an AlertDialog titled with the given title. Its message includes the path of
		// config/sharepic.jpg under the install root.
		activity.getJavascriptEngine().evaluate("share.share(json({title: 'News', content: 'Read this', url: 'http://127.0.0.1/n'}))");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("News", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains(root + "config/sharepic.jpg"));
	}
}
