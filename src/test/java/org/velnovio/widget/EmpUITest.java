/*
 * Tests the script-side EmpUI debugger object against a local EmpServer on port 8088: breakpoint
 * lists, the stack posted at a breakpoint, the line numbers sent by stepReturn, the handling of
 * debug replies, and create. Each test runs JavaScript in a blank page's engine through eval. The
 * server keeps debug posts in the order they arrive, so index 0 is the first post of the test. Two
 * tests swap the server for a plain HttpServer on the same port so they can control the raw reply.
 */
package org.velnovio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.peldelia.emp.client.PageLauncher;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.server.EmpServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velnovio.nativemodle.NativePage;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class EmpUITest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private BaseActivity activity;
	private EmpServer server;

	@Before
	public void setUp() throws Exception {
		activity = PageLauncher.show("[]", "");
		server = new EmpServer(8088, dir.getRoot());
		server.start();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private Object eval(String script) {
		return activity.getJavascriptEngine().evaluate(script);
	}

	@Test
	public void resumeRecordsTheBreakpointLines() {
		server.setBreakpoints(3, 12);
		eval("EmpUI.resume()");
		EmpUI ui = (EmpUI) eval("EmpUI");
		// lineList is checked right after resume returns, so resume has to fill it before
		// returning.
		assertTrue(ui.lineList.contains(3) && ui.lineList.contains(12));
	}

	@Test
	public void breakpointPollRefreshesTheLinesWithoutTheMainThread() throws Exception {
		server.setBreakpoints(7);
		EmpUI ui = (EmpUI) eval("EmpUI");
		eval("EmpUI.getBreakPoints()");
		// the main looper is never idled here, so a poll that waits for it never runs
		for (int i = 0; i < 80 && !ui.lineList.contains(7); i++) {
			Thread.sleep(100);
		}
		// Up to 80 waits of 100 ms give the background poll 8 seconds before the test fails.
		assertTrue(ui.lineList.contains(7));
	}

	@Test
	public void clientSendsTheStackOnlyAtABreakpointLine() {
		server.setBreakpoints(5);
		assertEquals("STEP", eval("String(EmpUI.client('/index.js', 5, '{\"x\":{\"value\":\"1\"}}', '{}', true).getString('COMMAND'))"));
		eval("EmpUI.client('/index.js', 6, '{}', '{}', true)");
		assertEquals(2, server.getDebugPosts().size());
		com.alibaba.fastjson.JSONObject sent = JSON.parseObject(server.getDebugPosts().get(0));
		assertEquals(5, sent.getIntValue("LINE"));
		assertEquals("/index.js", sent.getString("RESOURCE"));
		assertEquals("1", sent.getJSONObject("STACK").getJSONObject("x").getString("value"));
		assertEquals("", server.getDebugPosts().get(1));
	}

	@Test
	public void stepReturnSendsTheCurrentLineAndLowersIt() {
		// This client call makes post 0. Each stepReturn then posts the current line and lowers it
		// by one, so the posts carry 9 and then 8.
		eval("EmpUI.client('/index.js', 9, '{}', '{}', false)");
		eval("EmpUI.stepReturn('{}')");
		eval("EmpUI.stepReturn('{}')");
		assertEquals(9, JSON.parseObject(server.getDebugPosts().get(1)).getIntValue("LINE"));
		assertEquals(8, JSON.parseObject(server.getDebugPosts().get(2)).getIntValue("LINE"));
	}

	private String debugWithPeerReply(String reply) throws Exception {
		// The server is stopped and set to null, so tearDown skips it and the port is free for the
		// peer.
		server.stop();
		server = null;
		HttpServer peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
		peer.createContext("/", ex -> {
			byte[] body = reply.getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		peer.start();
		try {
			// debug sends its request to the peer on 8088 and returns the reply as a JSON string.
			return (String) eval("String(EmpUI.debug(3, '{}', false))");
		} finally {
			peer.stop(0);
		}
	}

	@Test
	public void debugAnswersAnEmptyObjectForAReplyThatIsNotJson() throws Exception {
		assertEquals("{}", debugWithPeerReply("STEP"));
	}

	@Test
	public void debugReadsAReplyOverSeveralLines() throws Exception {
		// A reply spread over several lines is read in full and returned in compact form.
		assertEquals("{\"COMMAND\":\"STEP\"}", debugWithPeerReply("{\n\"COMMAND\": \"STEP\"\n}"));
	}

	@Test
	public void createBuildsAPageOrNothing() {
		// Creating a Page also shows the toast hello. An unknown name gives null instead of
		// throwing.
		assertTrue(eval("EmpUI.create('Page')") instanceof NativePage);
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertNull(eval("EmpUI.create('Nope')"));
	}
}
