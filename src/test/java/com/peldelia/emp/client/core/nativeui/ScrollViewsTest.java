/*
 * Checks that the vertical and horizontal scroll views animate to a target offset over simulated
 * frames and run the page script's scroll-end function once. setUp loads a page whose script
 * function boardonScrollYEnd appends end; to the label out. show puts the scroll view on that
 * page, and scrollTo starts the scroll, drives the frames and returns the label text. Both tests
 * call the same script function, so the horizontal view must raise it too.
 */
package com.peldelia.emp.client.core.nativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelia.emp.client.PageLauncher;
import com.peldelia.emp.client.core.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScrollViewsTest {
	private BaseActivity activity;
	private LinearLayout page;
	/**
	 * Holds scrollX plus scrollY after the fifth frame (about 80 ms in). Only one axis moves in
	 * each test, so this is that axis's offset part-way through.
	 */
	private int midway;

	@Before
	public void setUp() throws Exception {
		activity = PageLauncher.show("[{\"type\":\"emp-label\",\"id\":\"out\"}]",
				"var out = activity.getObjectByKey('out');\n"
						+ "function boardonScrollYEnd() { out.setValue(out.getValue() + 'end;'); }");
	}

	private void show(FrameLayout scroll) {
		View content = new View(activity);
		// A 1000x1000 child in a 200x200 viewport leaves 800 px of scroll range on each axis,
		// which is enough for the target of 300.
		content.setMinimumWidth(1000);
		content.setMinimumHeight(1000);
		scroll.addView(content);
		// The page's root LinearLayout is the first child of the content frame. scrollTo needs it
		// to size the canvas and to draw.
		page = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		page.addView(scroll, new LinearLayout.LayoutParams(200, 200));
		// Idling runs the pending layout, so the scroll view and page have real sizes before
		// scrollTo creates a bitmap from them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String scrollTo(View scroll, Runnable start) {
		start.run();
		Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
		// each frame: the clock moves on and the page is drawn, which calls computeScroll
		for (int i = 0; i < 40; i++) {
			// 40 frames of 16 ms give 640 ms of clock time, so the scroll has to have ended by the
			// last frame for the final checks to hold.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			page.draw(canvas);
			if (i == 4) {
				midway = scroll.getScrollX() + scroll.getScrollY();
			}
		}
		return ((TextView) activity.getObjectByKey("out").getNativeWidget()).getText().toString();
	}

	@Test
	public void verticalScrollViewScrollsToYAndRaisesScrollEndOnce() {
		VerticalScrollView scroll = new VerticalScrollView(activity, "board");
		show(scroll);
		// Exactly one end; shows that the end event fired once for the whole scroll, not once per
		// frame.
		assertEquals("end;", scrollTo(scroll, () -> scroll.scrollToY(300, 250)));
		// A midway value strictly between 0 and 300 shows that the view moved in steps rather than
		// jumping straight to the target.
		assertTrue(midway > 0 && midway < 300);
		assertEquals(300, scroll.getScrollY());
	}

	@Test
	public void horizontalScrollViewScrollsToXAndRaisesScrollEndOnce() {
		HorizontalScrollViewExtend scroll = new HorizontalScrollViewExtend(activity, "board");
		show(scroll);
		assertEquals("end;", scrollTo(scroll, () -> scroll.scrollToX(300, 250)));
		assertTrue(midway > 0 && midway < 300);
		assertEquals(300, scroll.getScrollX());
	}
}
