/*
 * Read-only text model that shows its value in a TextView and maps string properties onto that
 * view's look. render runs the base render, then applies width, alignment, font, color, enabled
 * state and line settings, and last the value, each read from the model's properties. Several
 * setters ignore null and record the accepted value with setProperty. NativeInputText and, through
 * it, NativeDate reuse these setters on their edit text.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeLabel extends BaseWidgetModel implements Serializable {
	private static final long serialVersionUID = -431378169482014379L;

	public int default_hAlign = Gravity.LEFT;
	public int default_vAlign = Gravity.CENTER_VERTICAL;

	public NativeLabel(BaseActivity context) {
		super(context);
		setType("emp-label");
	}

	@Override
	public void creatUi() {
		TextView textView = new TextView(context);
		// Text too long for the view ends in an ellipsis.
		textView.setEllipsize(TextUtils.TruncateAt.END);
		setNativeWidget(textView);
	}
	
	@Override
	public String getValue() {
		// Reads the widget's current text, so for NativeInputText it reflects what was typed.
		return  ((TextView)getNativeWidget()).getText().toString();
	}

	public void processAlign() {
		int hAlign = default_hAlign;
		int vAlign = default_vAlign;

		String hAlignStr = getFinalProperty("hAlign");
		if (hAlignStr != null && "center".equals(hAlignStr)) {
			hAlign = Gravity.CENTER_HORIZONTAL;
		}
		if ("left".equals(hAlignStr)) {
			hAlign = Gravity.LEFT;
		}
		if ("right".equals(hAlignStr)) {
			hAlign = Gravity.RIGHT;
		}

		String vAlignStr = getFinalProperty("vAlign");
		if (vAlignStr != null && "middle".equals(vAlignStr)) {
			vAlign = Gravity.CENTER_VERTICAL;
		}
		if ("bottom".equals(vAlignStr)) {
			vAlign = Gravity.BOTTOM;
		}
		if ("top".equals(vAlignStr)) {
			vAlign = Gravity.TOP;
		}
		((TextView)getNativeWidget()).setGravity(hAlign | vAlign);
	}

	@Override
	public void render() {
		super.render();
		setMaxWidth(getProperty("maxWidth"));
		processAlign();
		setFontSize(getFinalProperty("fontSize"));
		setColor(getFinalProperty("color"));
		setFontBold(getFinalProperty("fontBold"));
		setFontWeight(getFinalProperty("fontWeight"));
		setDisabled(getFinalProperty("disabled"));
		setReadonly(getFinalProperty("readonly"));
		setFontFamily(getFinalProperty("fontFamily"));
		setSingleLine(getFinalProperty("singleLine"));
		setLineSpace(getFinalProperty("lineSpace"));
		setValue(getProperty("value"));
	}

	public void setColor(String color) {
		if (color != null) {
			((TextView)getNativeWidget()).setTextColor(Color.parseColor(color));
			setProperty("color", color);
		}
	}

	
	public void setDisabled(String flag) {
		if (flag != null) {
			// A value of true blocks focus on an EditText and clicks on a Button. Any other
			// non-null value restores focus for an EditText only, leaving a Button and plain views
			// unchanged.
			if ("true".equals(flag)) {
				View view = getNativeWidget();
				if (view instanceof EditText) {
					view.setFocusable(false);
					view.setFocusableInTouchMode(false);
				} else if (view instanceof Button) {
					view.setClickable(false);
				}
			} else {
				View view = getNativeWidget();
				if (view instanceof EditText) {
					view.setFocusable(true);
					view.setFocusableInTouchMode(true);
				}
			}
		}
	}

	public void setFontBold(String value) {
		if (value != null) {
			// Fake bold thickens the strokes when drawing; re-setting the current text lays it out
			// again with the changed paint. Values other than true and false are only stored.
			if ("true".equals(value)) {
				((TextView)getNativeWidget()).getPaint().setFakeBoldText(true);// 仿制字体加粗，较小的字用此方法效果很不明显
				((TextView)getNativeWidget()).setText(getValue());
			}
			if ("false".equals(value)) {
				((TextView)getNativeWidget()).getPaint().setFakeBoldText(false);
			}
			setProperty("fontBold", value);
		}
	}

	public void setFontFamily(String value) {
		if (value != null) {
			if ("serif".equalsIgnoreCase(value)) {
				((TextView)getNativeWidget()).setTypeface(Typeface.SERIF);
			}

			if ("sans-serif".equalsIgnoreCase(value)) {
				((TextView)getNativeWidget()).setTypeface(Typeface.SANS_SERIF);
			}

			if ("Monospace".equalsIgnoreCase(value)) {
				((TextView)getNativeWidget()).setTypeface(Typeface.MONOSPACE);
			}
			setProperty("fontFamily", value);
		}
	}

	public void setFontSize(String size) {
		// size is in whole sp units and is passed through Tools.adapterSP; non-numeric text throws
		// NumberFormatException.
		if (size != null) {			
			((TextView)getNativeWidget()).setTextSize(TypedValue.COMPLEX_UNIT_SP,Tools.adapterSP(Integer.parseInt(size)));
			setProperty("fontSize", size);
		}
	}

	public void setFontWeight(String weight) {
		if (weight != null) {
			TextPaint paint = ((TextView)getNativeWidget()).getPaint();
			// Any non-null weight turns on outlined fake bold with a stroke that many pixels wide;
			// for example, 1.5 thickens each glyph with a 1.5 px outline.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setFakeBoldText(true);// 仿制字体加粗，较小的字用此方法效果很不明显
			paint.setStrokeWidth(Float.parseFloat(weight));
			((TextView)getNativeWidget()).setText(getValue());
			setProperty("fontWeight", weight);
		}
	}

	public void setLineSpace(String lineSpace) {
		// The extra spacing is converted with Tools.dip2px and used with a multiplier of 1; it is
		// not stored as a property.
		if (Tools.isStrEmpty(lineSpace)) {
			return;
		} else  {
			((TextView)getNativeWidget()).setLineSpacing(Tools.dip2px(context,lineSpace), 1);
		}
	}

	public void setMaxWidth(String maxWidth) {
		// -1 may also be passed directly; other values are converted with Tools.dip2px.
		if(maxWidth!=null){
			if ("100%".equals(maxWidth)) {
				// "100%" becomes "-1", which means no limit.
				maxWidth = "-1";
			}
			((TextView)getNativeWidget()).setMaxWidth("-1".equals(maxWidth) ? Integer.MAX_VALUE : Tools.dip2px(context,maxWidth));
		}
	}
	
	

	public void setReadonly(String readonly) {
		if (readonly != null) {
			// Read-only shares the disabled behaviour exactly.
			setDisabled(readonly);
			setProperty("readonly", readonly);
		}
	}

	public void setSingleLine(String flag) {
		if (Tools.isStrEmpty(flag)) {
			return;
		}
		// Other non-empty flags change nothing.
		if ("true".equals(flag)) {
			((TextView)getNativeWidget()).setSingleLine();
		}
		if ("false".equals(flag)) {
			((TextView)getNativeWidget()).setSingleLine(false);
		}
	}

	public void setText(String text) {
		((TextView)getNativeWidget()).setText(text);
	}

	@Override
	public void setValue(String value) {
		// Null and unchanged values are skipped. Repeating the current text therefore neither
		// resets the widget nor reaches super.setValue, and an edit-text subclass fires no
		// text-change event.
		if(value != null && !value.equals(getValue())){
			setText(value);
			super.setValue(value);
		}
	}
}
