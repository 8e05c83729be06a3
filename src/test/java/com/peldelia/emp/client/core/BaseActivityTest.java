/*
 * Checks that a first BaseActivity start installs the bundled client config and the demo app under
 * the install root, then renders the app's page. The page has a "Hello" title label and a name
 * field hinted "Your name". Typing into the field must update the title once the main looper has
 * run.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelia.emp.client.manager.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void firstStartInstallsTheBundledAppAndRunsItsPage() throws Exception {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Installing and rendering happen through startThread and work posted to the main looper,
		// so both must finish before files or views are inspected.
		activity.startThread.join();
		shadowOf(Looper.getMainLooper()).idle();

		String root = ResourceManager.getInstallRootPath();
		assertTrue(new File(root + "config/clientConfig.xml").isFile());
		assertTrue(new File(root + "apps/demo/index.js").isFile());

		ViewGroup content = activity.findViewById(android.R.id.content);
		LinearLayout widgets = (LinearLayout) content.getChildAt(0);
		TextView title = (TextView) widgets.getChildAt(0);
		EditText name = (EditText) widgets.getChildAt(1);
		assertEquals("Hello", title.getText().toString());
		assertEquals("Your name", name.getHint().toString());

		// The text change reaches the page's script. The title shows "Hello Ann" only after the
		// looper has run what that change posted.
		name.setText("Ann");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hello Ann", title.getText().toString());
	}
}
