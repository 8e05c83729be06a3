/*
 * Tests the emp-listView and emp-expandListView widgets. Rows are built from a template plus
 * items. Clicks, long clicks and clicks on tagged cells reach script handlers named after the
 * widget id plus the event. Script edits go through appendItems, updateItem and reLoad, and pulls
 * are reported only past the end distance. Both widgets share the PULL settings and the ROW
 * template. SCRIPT's rec records each event name with its arguments as JSON into log. run idles
 * the main looper after evaluating, so posted UI work is visible.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldelia.emp.client.PageLauncher;
import com.peldelia.emp.client.core.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

	private static final String PULL = "'height':'300','onClickTags':['btn'],'enablePullDown':true,'pullDownDistance':'80','pullDownEndDistance':'50',"
			+ "'header':{'type':'emp-label','id':'head'},'enablePullUp':true,'pullUpDistance':'80','pullUpEndDistance':'50','footer':{'type':'emp-label','id':'foot'},";
	private static final String ROW = "{'name':{'type':'emp-label'},'btn':{'type':'emp-text'}}";
	private static final String PAGE = "[{'type':'emp-listView','id':'list'," + PULL + "'template':" + ROW
			+ ",'items':[{'name':'a','btn':'A'},{'name':'b','btn':'B'},{'name':'c','btn':'C'}]},"
			+ "{'type':'emp-expandListView','id':'tree'," + PULL + "'expandGroup':'0','template':{'group':{'title':{'type':'emp-label'}},'child':" + ROW + "},"
			+ "'items':[{'title':'g0','subList':[{'name':'x','btn':'X'}]},{'title':'g1','subList':[{'name':'y','btn':'Y'},{'name':'z','btn':'Z'}]}]}]";
	private static final String SCRIPT = "var log = [], list = activity.getObjectByKey('list'), tree = activity.getObjectByKey('tree');\n"
			+ "function rec(name) { return function() { log.push(name + JSON.stringify(Array.prototype.slice.call(arguments))); }; }\n"
			+ "var listonItemClick = rec('click'), listonItemLongClick = rec('long'), listonPullDown = rec('down'), listonPullUp = rec('up'),"
			+ " treeonGroupItemClick = rec('group'), treeonChildItemClick = rec('child'), treeonPullDown = rec('down'), treeonPullUp = rec('up');";

	private BaseActivity activity;
	private ListView list;
	private ExpandableListView tree;

	@Before
	public void setUp() throws Exception {
		activity = PageLauncher.show(PAGE.replace('\'', '"'), SCRIPT);
		// The list's ListView sits inside a ListViewContainer as listviewBody, while the tree's
		// native widget is the ExpandableListView itself.
		list = ((ListViewContainer) activity.getObjectByKey("list").getNativeWidget()).listviewBody;
		tree = (ExpandableListView) activity.getObjectByKey("tree").getNativeWidget();
	}

	private String run(String script) {
		Object result = activity.getJavascriptEngine().evaluate(script);
		shadowOf(Looper.getMainLooper()).idle();
		return String.valueOf(result);
	}

	/** the shown rows as "name/btn,…" */
	private static String rows(ListView view) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			// Only non-empty ViewGroups count, so children that are not such groups are left out
			// of the string.
			if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
				for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
					sb.append(j == 0 ? "" : "/").append(((TextView) ((ViewGroup) row).getChildAt(j)).getText());
				}
				sb.append(',');
			}
		}
		return sb.toString();
	}

	private void click(ExpandableListView view, long packed) {
		// The packed group or child position is turned into a flat list position, which is passed
		// as both the position and the id.
		int pos = view.getFlatListPosition(packed);
		view.performItemClick(view.getChildAt(pos), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsItemsReportsEventsAndScriptEditsRows() {
		assertEquals("a/A,b/B,c/C,", rows(list));
		// A row click reports [1,"LISTVIEWROW",item] and a long click reports row 0. The btn
		// cell's click reports its tag "btn", and the footer click at position 3 adds nothing to
		// the log.
		list.performItemClick(list.getChildAt(1), 1, 1);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		((ViewGroup) list.getChildAt(2)).getChildAt(1).performClick();
		list.performItemClick(list.getChildAt(3), 3, 3); // the footer
		assertEquals("click[1,\"LISTVIEWROW\",{\"name\":\"b\",\"btn\":\"B\"}]|long[0,\"LISTVIEWROW\",{\"name\":\"a\",\"btn\":\"A\"}]"
				+ "|click[2,\"btn\",{\"name\":\"c\",\"btn\":\"C\"}]", run("log.join('|')"));

		run("list.appendItems(JSON.stringify({position: 'top', items: [{name: 'n'}]}));"
				+ "list.appendItems(JSON.stringify({position: 'bottom', items: [{name: 'm'}]})); list.reLoad()");
		// 'top' inserts before the existing rows and 'bottom' after them. Items without btn show
		// an empty cell, as in "n/".
		assertEquals("n/,a/A,b/B,c/C,m/,", rows(list));
		// Row 1 is "a" after the prepend, so that is the row that becomes "u".
		run("list.updateItem(JSON.stringify({row: 1, item: {name: 'u'}})); list.reLoad()");
		assertEquals("n/,u/,b/B,c/C,m/,", rows(list));
		// getModelByTag returns the type of the tagged cell's widget.
		assertEquals("emp-text", run("list.getModelByTag(JSON.stringify({row: 2, tag: 'btn'}))"));
	}

	@Test
	public void expandListShowsGroupsReportsEventsAndScriptEditsChildren() {
		// expandGroup '0' opens g0 at the start.
		assertEquals("g0,x/X,g1,", rows(tree));
		// Opening group 1 closes g0, so one group is shown open at a time.
		click(tree, ExpandableListView.getPackedPositionForGroup(1));
		assertEquals("g0,g1,y/Y,z/Z,", rows(tree));
		click(tree, ExpandableListView.getPackedPositionForChild(1, 1));
		((ViewGroup) tree.getChildAt(tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)))).getChildAt(1).performClick();
		// A group click passes (group, "groupListView", group item). A row click passes (group,
		// row, "childListView", item), and a tagged cell passes its tag in place of that name.
		assertEquals("group[1,\"groupListView\",{\"subList\":[{\"name\":\"y\",\"btn\":\"Y\"},{\"name\":\"z\",\"btn\":\"Z\"}],\"title\":\"g1\"}]"
				+ "|child[1,1,\"childListView\",{\"name\":\"z\",\"btn\":\"Z\"}]|child[1,0,\"btn\",{\"name\":\"y\",\"btn\":\"Y\"}]", run("log.join('|')"));
		assertEquals("emp-text", run("tree.getModelByTag(JSON.stringify({group: 1, row: 0, tag: 'btn'}))"));

		// group 1 stays the open one: after a prepend that is g0
		run("tree.appendItems(JSON.stringify({position: 'top', items: [{title: 'n'}]}));"
				+ "tree.appendItems(JSON.stringify({position: 'bottom', items: [{title: 'm'}]}));"
				+ "tree.updateItem(JSON.stringify({group: 1, row: 0, item: {name: 'u'}})); tree.reLoad()");
		// Group 1 after the prepend is g0, so its child x becomes u. The open group is g0 and g1
		// stays closed.
		assertEquals("n,g0,u/,g1,m,", rows(tree));
	}

	@Test
	public void pullPastTheEndDistanceReportsPullDownAndPullUp() {
		// A 30-pixel drag stays under the end distance of 50, so neither widget reports a pull.
		drag(list, 30);
		drag(tree, 30);
		assertEquals("", run("log.join('|')"));
		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 120);
		// Moving 120 pixels stretches the header only up to pullDownDistance, 80.
		assertEquals(80, ((ListViewContainer) activity.getObjectByKey("list").getNativeWidget()).head.getLayoutParams().height);
		touch(list, MotionEvent.ACTION_UP, 120);
		drag(tree, 60);
		// A negative dy pulls up. 60 pixels passes the end distance of 50, so it is reported.
		drag(list, -60);
		drag(tree, -120);
		assertEquals("down[]|down[]|up[]|up[]", run("log.join('|')"));
	}

	private static void touch(View view, int action, int dy) {
		long t = SystemClock.uptimeMillis();
		// Every event is at x 10 and y 100+dy, so dy is the distance from the down point. The
		// event goes straight to onTouchEvent and bypasses dispatch.
		view.onTouchEvent(MotionEvent.obtain(t, t, action, 10, 100 + dy, 0));
	}

	private void drag(View view, int dy) {
		touch(view, MotionEvent.ACTION_DOWN, 0);
		touch(view, MotionEvent.ACTION_MOVE, dy);
		touch(view, MotionEvent.ACTION_UP, dy);
	}
}
