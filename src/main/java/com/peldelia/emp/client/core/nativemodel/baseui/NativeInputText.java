/*
 * Editable text field model that extends the label model with an EmpEditText widget built in the
 * constructor. render sets the length limit, runs the label's render, then applies hint text, hint
 * color, input type, read-only state and select-all from properties. Only after that does it
 * attach the focus and text listeners. Focus changes and text changes are reported through
 * EventManager under the model id followed by onFocus, onBlur or onChange.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativeui.EmpEditText;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeInputText extends NativeLabel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * These shadow NativeLabel's fields of the same name; the processAlign below reads these
	 * copies.
	 */
	public int default_hAlign = Gravity.LEFT;
	public int default_vAlign = Gravity.CENTER_VERTICAL;
	private EmpEditText editText;
	private String selectAll = "false";

	public NativeInputText(BaseActivity context) {
		super(context);
		setNativeWidget(new EmpEditText(context, this));
		editText = (EmpEditText) getNativeWidget();
		setType("emp-text");
	}

	@Override
	public void creatUi() {
         editText.setMinimumWidth(100);
	}

	@Override
	public void processAlign() {
		int hAlign = default_hAlign;
		int vAlign = default_vAlign;

		// Unknown or missing values keep the defaults; for example, hAlign right with no vAlign
		// gives RIGHT | CENTER_VERTICAL.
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
		((TextView) getNativeWidget()).setGravity(hAlign | vAlign);
	}

	@Override
	public void render() {
		setLength(getFinalProperty("length"));
		super.render();
		setEmptyText(getProperty("emptyText"));
		setInputType(getProperty("inputType"));
		setEmptyTextColor(getFinalProperty("emptyTextColor"));
		setReadonly(getProperty("readonly"));
		selectAll(getFinalProperty("selectAll"));
          // Listeners are attached only after super.render, whose setValue has already set the
          // text, so on a first render that initial value raises no onChange.
          editText.setOnFocusChangeListener(new FocusChangeListener());
          editText.addTextChangedListener(textChangeListener);
	}

	public void selectAll() {
		selectAll = "true";
		editText.selectAll();
	}

	public void selectAll(String flag) {
		if ("true".equals(flag)) {
			selectAll();
		}
	}

	public void setEmptyText(String emptyText) {
		// A null hint becomes empty, which clears any earlier hint.
		if (emptyText == null) {
			emptyText = "";
		}
		editText.setHint(emptyText);
		setEmptyTextColor(getFinalProperty("emptyTextColor"));
		setProperty("emptyText", emptyText);
	}

	public void setEmptyTextColor(String color) {
		if (color != null) {
			editText.setHintTextColor(Color.parseColor(color));
			setProperty("emptyTextColor", color);
		}
	}

	public void setInputType(String type) {
		if (Tools.isStrEmpty(type)) {
			return;
		}
		if ("password".equals(type)) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		} else if ("number".equals(type)) {
			// The phone class shows a dial-pad keyboard; "all" and any other non-empty type leave
			// the input type as it is but are still stored.
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if ("all".equals(type)) {
		}
		setProperty("inputType", type);
	}

	public void setLength(String length) {
		if (Tools.isStrEmpty(length)) {
			return;
		}
		// Replaces every existing filter with a single length cap, so "11" limits input to 11
		// characters; a non-numeric length throws NumberFormatException.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				Integer.parseInt(length)) });
	}

	
	public void setWidgetType(String widgetType){
		// Any value other than textarea, null included, makes the field single-line; the gravity
		// set here replaces what processAlign chose.
		if ("textarea".equals(widgetType)) {
			editText.setGravity(Gravity.TOP);
			editText.setSingleLine(false);
		} else {
			editText.setGravity(Gravity.CENTER_VERTICAL);
			editText.setSingleLine(true);
		}
	}
	
private class FocusChangeListener implements View.OnFocusChangeListener{
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				EventManager.callBack(context, getModelId()+"onFocus","");
			}else {
				EventManager.callBack(context, getModelId()+"onBlur","");
			}
			
		}
	}
	
/**
 * Public so NativeDate can detach it. beforeTextChanged keeps the text as it was, and
 * onTextChanged reports old then new text on each change, whether from keystrokes or from setText.
 */
public TextWatcher textChangeListener = new TextWatcher() {
		private String oldValue="";
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			EventManager.callBack(getContext(), getModelId() + "onChange",oldValue,s);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			oldValue=s+"";
		}
		
		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
