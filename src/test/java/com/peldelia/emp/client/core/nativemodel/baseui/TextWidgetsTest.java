/*
 * Tests the label, text field and date widgets of one page. Each test checks that page properties
 * reach the Android views and that script setters and getters work. It also checks that focus,
 * blur and change events reach page functions named after the widget id plus the event. PAGE is
 * written with single quotes that become double quotes. SCRIPT's log appends each event to the
 * "out" label's value with a ';' after it, and out() reads that back. Native graphics mode makes
 * draw produce real pixels for the border and text checks.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.peldelia.emp.client.PageLauncher;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextWidgetsTest {
	private static final String PAGE = ("[{'type':'emp-label','id':'out'},"
			+ "{'type':'emp-label','id':'title','value':'Hi','fontSize':20,'color':'#ff0000','hAlign':'right','vAlign':'bottom',"
			+ "'fontBold':'true','fontWeight':'2','fontFamily':'monospace','singleLine':'true','lineSpace':'4','maxWidth':'100'},"
			+ "{'type':'emp-text','id':'name','value':'Ann','emptyText':'Your name','emptyTextColor':'#00ff00','length':'5',"
			+ "'inputType':'password','borderColor':'#ff0000','borderWidth':'2','cornerRadius':'4','backgroundColor':'#ffffff','color':'#0000ff'},"
			+ "{'type':'emp-text','id':'plain','emptyText':'','inputType':'number','borderColor':'#ff0000'},"
			+ "{'type':'emp-date','id':'day','value':'2024-03-05','displayFormat':'dd/MM/yyyy','readonly':'true'}]").replace('\'', '"');
	/**
	 * nameonChange receives (old, new) but dayonChange receives (new, old). Both log "old>new".
	 */
	private static final String SCRIPT = "var out = activity.getObjectByKey('out');\n"
			+ "function log(s) { out.setValue(out.getValue() + s + ';'); }\n"
			+ "function nameonFocus() { log('focus'); }\nfunction nameonBlur() { log('blur'); }\n"
			+ "function nameonChange(o, n) { log(o + '>' + n); }\nfunction dayonChange(n, o) { log(o + '>' + n); }\n";

	private BaseActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = PageLauncher.show(PAGE, SCRIPT);
	}

	private Object js(String script) {
		return activity.getJavascriptEngine().evaluate(script);
	}

	/**
	 * The cast is unchecked: the caller's target type decides it, and a mismatch fails at the
	 * assignment.
	 */
	private <T> T view(String id) {
		return (T) activity.getObjectByKey(id).getNativeWidget();
	}

	private String out() {
		return this.<TextView>view("out").getText().toString();
	}

	@Test
	public void labelRendersItsPropertiesAndTheScriptSetsItsValue() {
		TextView title = view("title");
		assertEquals(20f, title.getTextSize(), 0.01);
		assertEquals(Color.RED, title.getCurrentTextColor());
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, title.getGravity());
		assertTrue(title.getPaint().isFakeBoldText());
		assertEquals(2f, title.getPaint().getStrokeWidth(), 0.01);
		assertEquals(Typeface.MONOSPACE, title.getTypeface());
		// singleLine 'true' becomes a one-line limit.
		assertEquals(1, title.getMaxLines());
		assertEquals(4f, title.getLineSpacingExtra(), 0.01);
		assertEquals(100, title.getMaxWidth());
		// '100%' lifts the width limit to Integer.MAX_VALUE.
		js("activity.getObjectByKey('title').setMaxWidth('100%')");
		assertEquals(Integer.MAX_VALUE, title.getMaxWidth());
		// setValue(null) leaves the value at "Hi". t is then reused by the next evaluate.
		assertEquals("Hi", js("var t = activity.getObjectByKey('title'); t.setValue(null); t.getValue()"));
		js("t.setValue('Bye')");
		assertEquals("Bye", title.getText().toString());
	}

	@Test
	public void textFieldAppliesItsPropertiesAndRaisesFocusBlurAndChange() {
		EditText name = view("name");
		EditText plain = view("plain");
		assertEquals("Your name", name.getHint().toString());
		assertEquals(Color.GREEN, name.getHintTextColors().getDefaultColor());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, name.getInputType());
		// inputType 'number' gives the phone class, while 'password' above gives the text class
		// with the password variation.
		assertEquals(InputType.TYPE_CLASS_PHONE, plain.getInputType());
		assertEquals("", plain.getHint().toString());
		// A readonly date field is not focusable.
		assertFalse(this.<EditText>view("day").isFocusable());

		name.requestFocus();
		plain.requestFocus();
		// Moving focus from name to plain logs focus and then blur. The length limit of 5 cuts
		// "Bobby Lee" to "Bobby", so the change logs "Ann>Bobby".
		name.setText("Bobby Lee");
		assertEquals("focus;blur;Ann>Bobby;", out());
		js("activity.getObjectByKey('name').selectAll()");
		// selectAll covers all 5 characters of "Bobby".
		assertEquals(5, name.getSelectionEnd() - name.getSelectionStart());
		// plain has no handlers: the page is left alone
		plain.setText("123");
		assertEquals("focus;blur;Ann>Bobby;", out());
	}

	@Test
	public void dateShowsDisplayFormatKeepsIsoAndRaisesChange() {
		EditText day = view("day");
		// The value stays ISO yyyy-MM-dd, while the field shows displayFormat: 2024-03-05 appears
		// as 05/03/2024.
		assertEquals("05/03/2024", day.getText().toString());
		js("var d = activity.getObjectByKey('day'); d.setValue('2024-12-24')");
		assertEquals("24/12/2024", day.getText().toString());
		assertEquals("2024-03-05>2024-12-24;", out());
		// An unparsable value is kept by getValue but leaves the shown text as it was. Null then
		// reads back as "" and adds no change to the log.
		js("d.setValue('soon')");
		assertEquals("soon", js("d.getValue()"));
		assertEquals("24/12/2024", day.getText().toString());
		js("d.setValue(null)");
		assertEquals("", js("d.getValue()"));
		assertEquals("24/12/2024", day.getText().toString());
		assertEquals("2024-03-05>2024-12-24;2024-12-24>soon;", out());

		js("d.showDialog('')");
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 0 here is January and the value becomes 2025-01-31.
		dialog.getDatePicker().updateDate(2025, 0, 31);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2025-01-31", js("d.getValue()"));
		assertEquals("31/01/2025", day.getText().toString());
	}

	@Test
	public void eventsReachTheScriptOnlyAsOneJsonValue() {
		org.velnovio.widget.EventManager events = new org.velnovio.widget.EventManager(activity.getJavascriptEngine());
		// The JSON array is spread into two arguments, logging "a>b". Text after the JSON is
		// rejected, and a handler the page lacks is skipped, so only "a>b;" is logged.
		events.callBack("nameonChange", "[\"a\",\"b\"]");
		assertThrows(IllegalArgumentException.class, () -> events.callBack("nameonChange", "[\"c\",\"d\"] 1"));
		EventManager.callBack(activity, "nobodyonChange", "x");
		assertEquals("a>b;", out());
	}

	@Test
	public void editTextDrawsItsBorderOnlyWithColorAndWidthAndItsTextOverTheFill() {
		Bitmap name = draw(view("name"));
		// Row 1 at mid-width is red for name, which has both border colour and width. plain has
		// only a colour, so it shows no red border there.
		assertEquals(Color.RED, name.getPixel(name.getWidth() / 2, 1));
		Bitmap plain = draw(view("plain"));
		assertNotEquals(Color.RED, plain.getPixel(plain.getWidth() / 2, 1));
		boolean textShows = false;
		// The middle row is scanned for the blue text colour, which shows the text is drawn over
		// the white fill.
		for (int x = 0; x < name.getWidth(); x++) {
			textShows |= name.getPixel(x, name.getHeight() / 2) == Color.BLUE;
		}
		assertTrue(textShows);
	}

	private static Bitmap draw(EditText edit) {
		// The view's laid-out size is used. A zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(edit.getWidth(), edit.getHeight(), Bitmap.Config.ARGB_8888);
		edit.draw(new Canvas(bitmap));
		return bitmap;
	}
}
