/*
 * Connects running script code to a remote JavaScript debugger and builds native model objects by
 * alias. Each exchange writes a JSON body to a connection on the configured debug URL plus
 * "jsdebug.debug", then parses the reply. client(), debug() and stepReturn() each call resume()
 * first; it sends a RESUME command and adds every breakpoint line from the reply to lineList.
 * client() and debug() record the line they reported in currentLine, which stepReturn() then sends
 * and decrements. getBreakPoints() starts a MyThread that calls resume() through the handler every
 * five seconds, and returns the last reply cached by resume().
 */
package org.velnovio.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.velnovio.JsContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one debugger session; its plain fields are read and written both by callers
 * and by the MyThread polling thread.
 */
public class EmpUI {
	/**
	 * js上下文
	 */
	JsContext jsContext;
	/**
	 * android原生activity上下文
	 */
	BaseActivity context;
	/**
	 * 断点集合
	 */
	Map bpMap = new HashMap();
	/**
	 * 有效断点行集合
	 */
	Set lineList = new HashSet();

	/**
	 * client() 处理过的行集合
	 */
	Set dLineList = new HashSet();
	/**
	 * 断点信息
	 */
	String breakpointsStr = "";

	/**
	 * 代码当前执行到的行
	 */
	int currentLine = 0;
	/**
	 * 是否逐句执行
	 */
	boolean isStepOver = true;

	/**
	 * 解析json2Line
	 */
	public static int parseJSON2Line(String json) {
		// Reads the digits after the last '.' of a breakpoint key: for "page.html:12" the tail is
		// ".html:12" and the result is 12. Keys of three characters or fewer give 0.
		int rtn = 0;
		if (json.length() > 3) {
			// A key with no '.' makes lastIndexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException.
			String tail = json
					.substring(json.lastIndexOf("."), json.length());

			String sLine = "";
			for (int i = 0; i < tail.length(); i++) {

				char c = tail.charAt(i);
				// Every digit in the tail is kept, not just the last run, so ".v2:12" gives 212.
				if (('0' <= c && c <= '9')) {
					System.out.println(Integer.parseInt("" + tail.charAt(i)));
					sLine = sLine + tail.charAt(i);
				}
			}
			// A tail with no digit leaves sLine empty, and parseInt throws NumberFormatException.
			rtn = Integer.parseInt(sLine);
		}
		return rtn;
	}

	/**
	 * 解析json2SourceName
	 */
	public static String parseJSON2SourceName(String json) {
		// Keeps the text up to four characters past the last '.', so "page.html:12" yields
		// "page.html"; keys of three characters or fewer return "end". A key with fewer than four
		// characters after its last '.' makes substring throw.
		return json.length() > 3 ? json.substring(0, json.lastIndexOf(".") + 5)
				: "end";
	}

	/**
	 * Reports a stop at LINE in RESOURCE and returns the debugger's reply as JSON, or an empty
	 * JSONObject when the reply is not a JSON object.
	 */
	public JSONObject client(String RESOURCE, int LINE, String STACKJSON,
			String STACKJSONOLD, boolean newStack) throws IOException {

		Log.i("MyStackkkkkkkkkkkkkkkkkkkkkkkkkkkk:", STACKJSON);
		// Every line passed to client() is recorded here, whether or not a body is sent below.
		dLineList.add(LINE);
		try {
			// Refreshes lineList before the breakpoint check below. Only a JSONException is
			// swallowed; an IOException from resume() leaves this method before any request is
			// made.
			resume();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The debug URL is read from ConfigManager on every request, so a changed setting applies
		// from the next exchange.
		URL url = new URL(
				ConfigManager.getClientConfig().getDebugUrl() + "jsdebug" + ".debug");
		// 开启连接
		URLConnection conn = url.openConnection();
		// 需要输出功能，设定doOutput为true
		conn.setDoOutput(true);
		// "8859_1" is Java's name for ISO-8859-1, so characters outside Latin-1 in the stack are
		// written as '?'.
		OutputStreamWriter out = new OutputStreamWriter(
				conn.getOutputStream(), "8859_1");

		JSONObject stack = new JSONObject();
		try {
			// Fixed template whose LINE, STACK and RESOURCE entries are overwritten below; its
			// COMMAND and NEWSTACK entries are sent as they stand.
			String STACKJSONSession = "{\"STACK\":{\"a\":{\"value\":\"undefined\",\"type\":\"string\"},\"i\":{\"value\":\"undefined\",\"type\":\"string\"},\"b\":{\"value\":\"undefined\",\"type\":\"string\"},\"window\":{\"value\":{\"window\":\"[object Window]\",\"document\":\"[object HTMLDocument]\",\"InstallTrigger\":\"[object Object]\",\"console\":\"[object Object]\",\"arguments\":\"\",\"DEBUG_FUNC_INDEX\":\"2\",\"external\":\"[xpconnect wrapped (nsISupports, nsISidebar, nsISidebarExternal)]\",\"sidebar\":\"[xpconnect wrapped (nsISupports, nsISidebar, nsISidebarExternal)]\",\"performance\":\"[object Performance]\",\"name\":\"\",\"parent\":\"[object Window]\",\"top\":\"[object Window]\",\"self\":\"[object Window]\",\"sessionStorage\":\"[object Storage]\",\"localStorage\":\"[object Storage]\",\"onmouseenter\":\"null\",\"onmouseleave\":\"null\",\"location\":\"http://localhost:8088/HTMLParseDemo/debug.html\",\"history\":\"[object History]\",\"locationbar\":\"[object BarProp]\",\"menubar\":\"[object BarProp]\",\"personalbar\":\"[object BarProp]\",\"scrollbars\":\"[object BarProp]\",\"statusbar\":\"[object BarProp]\",\"toolbar\":\"[object BarProp]\",\"status\":\"\",\"length\":\"0\",\"opener\":\"null\",\"frameElement\":\"null\",\"navigator\":\"[object Navigator]\",\"applicationCache\":\"[object OfflineResourceList]\",\"screen\":\"[object Screen]\",\"innerWidth\":\"981\",\"innerHeight\":\"224\",\"scrollX\":\"0\",\"pageXOffset\":\"0\",\"scrollY\":\"0\",\"pageYOffset\":\"0\",\"screenX\":\"212\",\"screenY\":\"58\",\"outerWidth\":\"995\",\"outerHeight\":\"656\",\"content\":\"[object Window]\",\"closed\":\"false\",\"crypto\":\"[object Crypto]\",\"pkcs11\":\"null\",\"controllers\":\"[object XULControllers]\",\"mozInnerScreenX\":\"219\",\"mozInnerScreenY\":\"145\",\"devicePixelRatio\":\"1\",\"scrollMaxX\":\"0\",\"scrollMaxY\":\"0\",\"fullScreen\":\"false\",\"mozPaintCount\":\"222\",\"mozAnimationStartTime\":\"1381806821085\",\"onafterprint\":\"null\",\"onbeforeprint\":\"null\",\"onbeforeunload\":\"null\",\"onhashchange\":\"null\",\"onmessage\":\"null\",\"onoffline\":\"null\",\"ononline\":\"null\",\"onpopstate\":\"null\",\"onpagehide\":\"null\",\"onpageshow\":\"null\",\"onresize\":\"null\",\"onunload\":\"null\",\"ondevicemotion\":\"null\",\"ondevicelayout\":\"null\",\"ondeviceproximity\":\"null\",\"onuserproximity\":\"null\",\"ondevicelight\":\"null\",\"frames\":\"[object Window]\",\"onabort\":\"null\",\"onblur\":\"null\",\"oncanplay\":\"null\",\"oncanplaythrough\":\"null\",\"onchange\":\"null\",\"onclick\":\"null\",\"oncontextmenu\":\"null\",\"ondblclick\":\"null\",\"ondrag\":\"null\",\"ondragend\":\"null\",\"ondragenter\":\"null\",\"ondragleave\":\"null\",\"ondragover\":\"null\",\"ondragstart\":\"null\",\"ondrop\":\"null\",\"ondurationchange\":\"null\",\"onemptied\":\"null\",\"onended\":\"null\",\"onfocus\":\"null\",\"oninput\":\"null\",\"oninvalid\":\"null\",\"onkeydown\":\"null\",\"onkeypress\":\"null\",\"onkeyup\":\"null\",\"onload\":\"null\",\"onloadeddata\":\"null\",\"onloadedmetadata\":\"null\",\"onloadstart\":\"null\",\"onmousedown\":\"null\",\"onmousemove\":\"null\",\"onmouseout\":\"null\",\"onmouseover\":\"null\",\"onmouseup\":\"null\",\"onmozfullscreenchange\":\"null\",\"onmozfullscreenerror\":\"null\",\"onmozpointerlockchange\":\"null\",\"onmozpointerlockerror\":\"null\",\"onpause\":\"null\",\"onplay\":\"null\",\"onplaying\":\"null\",\"onprogress\":\"null\",\"onratechange\":\"null\",\"onreset\":\"null\",\"onscroll\":\"null\",\"onseeked\":\"null\",\"onseeking\":\"null\",\"onselect\":\"null\",\"onshow\":\"null\",\"onstalled\":\"null\",\"onsubmit\":\"null\",\"onsuspend\":\"null\",\"ontimeupdate\":\"null\",\"onvolumechange\":\"null\",\"onwaiting\":\"null\",\"onwheel\":\"null\",\"oncopy\":\"null\",\"oncut\":\"null\",\"onpaste\":\"null\",\"onbeforescriptexecute\":\"null\",\"onafterscriptexecute\":\"null\",\"indexedDB\":\"[object IDBFactory]\",\"mozIndexedDB\":\"[object IDBFactory]\",\"speechSynthesis\":\"null\"},\"type\":\"object\"}},\"COMMAND\":\"BREAKPOINT\",\"RESOURCE\":\"/CCC/src/debug2.html\",\"LINE\":6,\"NEWSTACK\":false}";
			stack = new JSONObject(STACKJSONSession);

			stack.put("LINE", LINE);
			// If STACKJSON is not valid JSON, the exception also skips the RESOURCE put, so the
			// template's own STACK and RESOURCE go out with the new LINE.
			stack.put("STACK", new JSONObject(STACKJSON));
			stack.put("RESOURCE", RESOURCE);// 当前执行代码正在哪个js文件里面执行的信息。
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 发送请求参数
		if (newStack) {// 发现一个断点，并且是一个新的堆栈对象。
			// At a new stack, only lines the server listed as breakpoints are sent. For any other
			// line the body stays empty, but the request is still made and its reply read.
			if (lineList.contains(LINE)) {
				out.write(stack.toString());
			}
		} else {// 普通的逐句执行，直接返回。
			out.write(stack.toString());
		}

		// flush输出流的缓冲
		out.flush();
		// Closing the writer ends the request body before the reply is read.
		out.close();

		// 定义BufferedReader输入流来读取URL的响应
		String rtnStr = "";
		// getInputStream completes the request and blocks until the server replies.
		InputStream inputStream = conn.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String readerReadLine;

		while ((readerReadLine = br.readLine()) != null) {
			rtnStr += readerReadLine + "\r\n";
		}
		br.close();
		// Set only after a reply has arrived, so an exchange that throws earlier leaves the
		// previous line for stepReturn().
		currentLine = LINE;
		// Line breaks were appended per line read; removing them joins the reply into one string
		// before parsing.
		rtnStr = rtnStr.replaceAll("\r|\n", "");
		System.out.println(rtnStr);

		JSONObject result = new JSONObject();
		try {
			// A reply that is not a JSON object is logged and leaves result empty instead of
			// throwing.
			result = new JSONObject(rtnStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	public EmpUI(JsContext jsContext, BaseActivity baseContext) {
		this.jsContext = jsContext;
		this.context = baseContext;
	}

	/**
	 * 根据别名创建对应的对象
	 * 
	 * @param name
	 *            new XXX 中的XXX
	 */
	public <T extends IModel> T create(String name) {
		T m = null;

		// The class name is "org.velnovio.nativemodle.Native" plus the alias. "Page" is built from
		// the JsContext alone, and every other alias needs a (JsContext, BaseActivity)
		// constructor. Any failure is logged and null is returned.
		if ("Page".equals(name)) {
			try {
				m = ((Class<T>) (Class.forName("org.velnovio.nativemodle.Native"
						+ name))).getConstructor(new Class[] { JsContext.class })
						.newInstance(new Object[] { jsContext });
				// The toast appears only when construction succeeded, since any exception skips
				// it.
				Toast.makeText(this.context, "hello", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				m = ((Class<T>) (Class.forName("org.velnovio.nativemodle.Native"
						+ name)))
						.getConstructor(
								new Class[] { JsContext.class, BaseActivity.class }).newInstance(
								new Object[] { jsContext, context });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return m;
	}

	/**
	 * Works like client(), but sends STACKJSON itself as the body with NEWSTACK forced to false,
	 * instead of filling the template.
	 */
	public JSONObject debug(int LINE, String STACKJSON, boolean newStack) throws Exception {

		Log.i("MyStackkkkkkkkkkkkkkkkkkkkkkkkkkkk:", STACKJSON);
		JSONObject stack = new JSONObject();
		try {
			// If STACKJSON is not JSON, stack stays empty and "{}" is what gets sent.
			stack = new JSONObject(STACKJSON);
			stack.put("NEWSTACK", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// Runs after the body is built but before the connection opens, so the lineList check
			// below uses the breakpoints current at this call.
			resume();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		URL url = new URL(
				ConfigManager.getClientConfig().getDebugUrl() + "jsdebug" + ".debug");
		// 开启连接
		URLConnection conn = url.openConnection();
		// 需要输出功能，设定doOutput为true
		conn.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(
				conn.getOutputStream(), "8859_1");

		// 发送请求参数
		if (newStack) {// 发现一个断点，并且是一个新的堆栈对象。
			if (lineList.contains(LINE)) {
				out.write(stack.toString());
			}
		} else {// 普通的逐句执行，直接返回。
			out.write(stack.toString());
		}

		// flush输出流的缓冲
		out.flush();
		out.close();

		// 定义BufferedReader输入流来读取URL的响应
		String rtnStr = "";
		InputStream inputStream = conn.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(
				inputStream));
		String readerReadLine;

		while ((readerReadLine = br.readLine()) != null) {
			rtnStr += readerReadLine + "\r\n";
		}
		br.close();
		currentLine = LINE;
		rtnStr = rtnStr.replaceAll("\r|\n", "");
		System.out.println(rtnStr);

		JSONObject result = new JSONObject();
		try {
			result = new JSONObject(rtnStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}


	public String getBreakPoints() {

		// Each call starts another MyThread that loops without end and returns at once. The result
		// is the reply cached by the last completed resume(), so it is "" until one has finished.
		new Thread(new MyThread()).start();
		return breakpointsStr;
	}

	public boolean isStepOver() {
		return isStepOver;
	}

	/**
	 * 执行resume命令，并返回执行结果
	 * 
	 * @return 执行结果
	 */
	public String resume() throws IOException, JSONException {

		// Sends a RESUME command, adds every breakpoint line from the reply to lineList, and
		// caches the raw reply in breakpointsStr.
		URL url = new URL(
				ConfigManager.getClientConfig().getDebugUrl() + "jsdebug" + ".debug");
		// 开启连接
		URLConnection conn = url.openConnection();
		// 需要输出功能，设定doOutput为true
		conn.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(
				conn.getOutputStream(), "8859_1");
		String cmd = "{\"COMMAND\":\"RESUME\"}";
		// 发送请求参数
		out.write(cmd);
		// flush输出流的缓冲
		out.flush();
		out.close();

		// 定义BufferedReader输入流来读取URL的响应
		String rtnStr = "";
		InputStream inputStream = conn.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(
				inputStream));
		String readerReadLine;

		while ((readerReadLine = br.readLine()) != null) {
			rtnStr += readerReadLine + "\r\n";
		}
		br.close();

		System.out.println(rtnStr);
		JSONObject reply = new JSONObject(rtnStr);
		// get throws JSONException when the reply has no BREAKPOINTS key, leaving lineList and
		// breakpointsStr unchanged.
		reply.get("BREAKPOINTS");
		// The value is re-parsed from its string form, so it must be a JSON object; only its keys,
		// the breakpoint names, are used.
		JSONObject breakpoints = new JSONObject(reply.get("BREAKPOINTS").toString());

		Iterator<String> it = breakpoints.keys();
		while (it.hasNext()) {
			// 获得key
			String key = it.next();
			int value = parseJSON2Line(key);
			// The set only grows. Nothing in this class removes entries, so lines from earlier
			// replies stay in it.
			lineList.add(value);
		}

		// Unlike the other exchanges, the cached reply keeps its line breaks.
		this.breakpointsStr = rtnStr;
		return rtnStr;

	}

	public void setStepOver(boolean isStepOver) {
		this.isStepOver = isStepOver;
	}

	public void show() {
		Toast.makeText(this.context, "我的hello", Toast.LENGTH_SHORT).show();
	}

	/**
	 * MyThread hands its messages straight to this Handler, so resume() runs on that polling
	 * thread and not on the UI thread. The no-argument Handler still needs a Looper on the thread
	 * that constructs EmpUI.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Exceptions are caught so the polling thread, which calls this directly, keeps
			// running after a failed resume().
			try {
				resume();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	public void stepOver() throws Exception {
		// Only clears the flag read by isStepOver(); no request is sent.
		setStepOver(false);

	}

	/**
	 * 每5秒通知handler执行一次resume
	 */
	public class MyThread implements Runnable {
		@Override
		public void run() {
			// The loop never exits: an interrupt is logged and polling goes on.
			while (true) {
				try {
					Thread.sleep(5000);
					Message msg = new Message();
					msg.what = 1;
					// dispatchMessage runs handleMessage without queuing, so each resume()
					// finishes before the next 5000 ms sleep, and one thread's polls never
					// overlap.
					handler.dispatchMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the template with the caller's stack and the remembered line, and returns the parsed
	 * reply; unlike client() and debug(), a reply that is not JSON throws JSONException.
	 */
	public JSONObject stepReturn(String STACKJSON) throws Exception {

		Log.i("MyStackkkkkkkkkkkkkkkkkkkkkkkkkkkk:", STACKJSON);
		try {
			resume();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		URL url = new URL(
				ConfigManager.getClientConfig().getDebugUrl() + "jsdebug" + ".debug");
		// 开启连接
		URLConnection conn = url.openConnection();
		// 需要输出功能，设定doOutput为true
		conn.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(
				conn.getOutputStream(), "8859_1");

		JSONObject stack = new JSONObject();
		try {
			String STACKJSONSession = "{\"STACK\":{\"a\":{\"value\":\"undefined\",\"type\":\"string\"},\"i\":{\"value\":\"undefined\",\"type\":\"string\"},\"b\":{\"value\":\"undefined\",\"type\":\"string\"},\"window\":{\"value\":{\"window\":\"[object Window]\",\"document\":\"[object HTMLDocument]\",\"InstallTrigger\":\"[object Object]\",\"console\":\"[object Object]\",\"arguments\":\"\",\"DEBUG_FUNC_INDEX\":\"2\",\"external\":\"[xpconnect wrapped (nsISupports, nsISidebar, nsISidebarExternal)]\",\"sidebar\":\"[xpconnect wrapped (nsISupports, nsISidebar, nsISidebarExternal)]\",\"performance\":\"[object Performance]\",\"name\":\"\",\"parent\":\"[object Window]\",\"top\":\"[object Window]\",\"self\":\"[object Window]\",\"sessionStorage\":\"[object Storage]\",\"localStorage\":\"[object Storage]\",\"onmouseenter\":\"null\",\"onmouseleave\":\"null\",\"location\":\"http://localhost:8088/HTMLParseDemo/debug.html\",\"history\":\"[object History]\",\"locationbar\":\"[object BarProp]\",\"menubar\":\"[object BarProp]\",\"personalbar\":\"[object BarProp]\",\"scrollbars\":\"[object BarProp]\",\"statusbar\":\"[object BarProp]\",\"toolbar\":\"[object BarProp]\",\"status\":\"\",\"length\":\"0\",\"opener\":\"null\",\"frameElement\":\"null\",\"navigator\":\"[object Navigator]\",\"applicationCache\":\"[object OfflineResourceList]\",\"screen\":\"[object Screen]\",\"innerWidth\":\"981\",\"innerHeight\":\"224\",\"scrollX\":\"0\",\"pageXOffset\":\"0\",\"scrollY\":\"0\",\"pageYOffset\":\"0\",\"screenX\":\"212\",\"screenY\":\"58\",\"outerWidth\":\"995\",\"outerHeight\":\"656\",\"content\":\"[object Window]\",\"closed\":\"false\",\"crypto\":\"[object Crypto]\",\"pkcs11\":\"null\",\"controllers\":\"[object XULControllers]\",\"mozInnerScreenX\":\"219\",\"mozInnerScreenY\":\"145\",\"devicePixelRatio\":\"1\",\"scrollMaxX\":\"0\",\"scrollMaxY\":\"0\",\"fullScreen\":\"false\",\"mozPaintCount\":\"222\",\"mozAnimationStartTime\":\"1381806821085\",\"onafterprint\":\"null\",\"onbeforeprint\":\"null\",\"onbeforeunload\":\"null\",\"onhashchange\":\"null\",\"onmessage\":\"null\",\"onoffline\":\"null\",\"ononline\":\"null\",\"onpopstate\":\"null\",\"onpagehide\":\"null\",\"onpageshow\":\"null\",\"onresize\":\"null\",\"onunload\":\"null\",\"ondevicemotion\":\"null\",\"ondevicelayout\":\"null\",\"ondeviceproximity\":\"null\",\"onuserproximity\":\"null\",\"ondevicelight\":\"null\",\"frames\":\"[object Window]\",\"onabort\":\"null\",\"onblur\":\"null\",\"oncanplay\":\"null\",\"oncanplaythrough\":\"null\",\"onchange\":\"null\",\"onclick\":\"null\",\"oncontextmenu\":\"null\",\"ondblclick\":\"null\",\"ondrag\":\"null\",\"ondragend\":\"null\",\"ondragenter\":\"null\",\"ondragleave\":\"null\",\"ondragover\":\"null\",\"ondragstart\":\"null\",\"ondrop\":\"null\",\"ondurationchange\":\"null\",\"onemptied\":\"null\",\"onended\":\"null\",\"onfocus\":\"null\",\"oninput\":\"null\",\"oninvalid\":\"null\",\"onkeydown\":\"null\",\"onkeypress\":\"null\",\"onkeyup\":\"null\",\"onload\":\"null\",\"onloadeddata\":\"null\",\"onloadedmetadata\":\"null\",\"onloadstart\":\"null\",\"onmousedown\":\"null\",\"onmousemove\":\"null\",\"onmouseout\":\"null\",\"onmouseover\":\"null\",\"onmouseup\":\"null\",\"onmozfullscreenchange\":\"null\",\"onmozfullscreenerror\":\"null\",\"onmozpointerlockchange\":\"null\",\"onmozpointerlockerror\":\"null\",\"onpause\":\"null\",\"onplay\":\"null\",\"onplaying\":\"null\",\"onprogress\":\"null\",\"onratechange\":\"null\",\"onreset\":\"null\",\"onscroll\":\"null\",\"onseeked\":\"null\",\"onseeking\":\"null\",\"onselect\":\"null\",\"onshow\":\"null\",\"onstalled\":\"null\",\"onsubmit\":\"null\",\"onsuspend\":\"null\",\"ontimeupdate\":\"null\",\"onvolumechange\":\"null\",\"onwaiting\":\"null\",\"onwheel\":\"null\",\"oncopy\":\"null\",\"oncut\":\"null\",\"onpaste\":\"null\",\"onbeforescriptexecute\":\"null\",\"onafterscriptexecute\":\"null\",\"indexedDB\":\"[object IDBFactory]\",\"mozIndexedDB\":\"[object IDBFactory]\",\"speechSynthesis\":\"null\"},\"type\":\"object\"}},\"COMMAND\":\"BREAKPOINT\",\"RESOURCE\":\"/jsdebug/tempdir/8088/HTMLParseDemo/debug2.html\",\"LINE\":6,\"NEWSTACK\":false}";
			// Only LINE and STACK are replaced, so the template's own RESOURCE is sent. With
			// currentLine 8, the request carries 8 and currentLine becomes 7, so repeated calls
			// step back one line each until client() or debug() sets it again.
			stack = new JSONObject(STACKJSONSession);
			// 发送当前行，随后当前行减一
			stack.put("LINE", currentLine--);
			// An invalid STACKJSON throws after LINE was put and decremented, so the template's
			// own STACK is sent.
			stack.put("STACK", new JSONObject(STACKJSON));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Always sent, with no lineList check.
		out.write(stack.toString());

		// flush输出流的缓冲
		out.flush();
		out.close();

		// 定义BufferedReader输入流来读取URL的响应
		String rtnStr = "";
		InputStream inputStream = conn.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(
				inputStream));
		String readerReadLine;

		while ((readerReadLine = br.readLine()) != null) {
			rtnStr += readerReadLine + "\r\n";
		}
		br.close();
		rtnStr = rtnStr.replaceAll("\r|\n", "");
		System.out.println(rtnStr);
		return new JSONObject(rtnStr);
	}


}
