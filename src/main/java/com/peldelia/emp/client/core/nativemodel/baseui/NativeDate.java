/*
 * Date input that keeps its value as a yyyy-MM-dd string and shows it in a configurable display
 * format inside the inherited edit text. Values arrive through setValue from render, from
 * setDisplayFormat or from the picker opened by showDialog. setValue raises onChange itself,
 * because render detaches the inherited text listener. The shared Calendar holds the last parsed
 * date, so the picker opens on it.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NativeDate extends NativeInputText {
	
	private static final long serialVersionUID = -4040687846335482182L;
	private String checkedValue=null;
	private Calendar cal =  Calendar.getInstance(); 
	private String displayFormat="yyyy-MM-dd";
	
	DateFormat baseFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	SimpleDateFormat simpleDateFormat = null;
	
	public NativeDate(BaseActivity context) {
		super(context);
		
		setType("emp-date");
	}

	@Override
	public String getValue() {
		
		return checkedValue;
	}
	
	@Override
	public void render() {
		setDisplayFormat(getProperty("displayFormat"));
		if(this.displayFormat==null){
			this.displayFormat="yyyy-MM-dd";
		}
		// Built before super.render because that render ends in setValue, which formats with this
		// formatter.
		simpleDateFormat = new SimpleDateFormat(this.displayFormat);
		// Afterwards the inherited text listener is detached, so typing raises no onChange and
		// only setValue reports changes.
		super.render();
		((EditText)getNativeWidget()).removeTextChangedListener(textChangeListener);
	}
	
	
	
	public void setDisplayFormat(String format) {
		if(format==null||"".equals(format)){
			return;
		}
		this.displayFormat=format;
		simpleDateFormat = new SimpleDateFormat(this.displayFormat);
		// Re-applies the current value so it is shown in the new format; a still-null value
		// becomes an empty one.
		setValue(getValue());
	}



	@Override
	public void setValue(String value) {
        if(value == null){
        	this.checkedValue = "";
        }else{
        	if("".equals(value)){
        		this.checkedValue = "";
        		((EditText)getNativeWidget()).setText(value);
        	}
			try {
			   // onChange gets the new value, then the old one, and only when both are non-null
			   // and differ; while checkedValue is still null, as before the first setValue, none
			   // is raised.
			   if(value!=null&&this.checkedValue!=null){
				   if(!value.equals(this.checkedValue)){
					   EventManager.callBack(getContext(), getModelId() + "onChange",value,this.checkedValue);
				   }
				   
			   }
			   
				// Stored before parsing, so an unparsable value is still returned by getValue
				// while cal and the shown text stay as they were; an empty value has by then
				// already cleared the text.
				this.checkedValue = value;
				
				Date date = baseFormat.parse(value);
				cal.setTime(date);
				String showValue = simpleDateFormat.format(date);
				((EditText)getNativeWidget()).setText(showValue);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }
	}
	
	private DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {

           public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
        	    // The picker's zero-based month matches Calendar.MONTH, so it is copied unchanged;
        	    // setValue then applies the display format and fires onChange.
        	    cal.set(Calendar.YEAR, year); 
	            cal.set(Calendar.MONTH, monthOfYear); 
	            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth); 
	            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
	            setValue(sdf.format(cal.getTime())); 
           }
       };
	
	/**
	 * params is not read, and the result is always empty; the picker opens on cal's date, which is
	 * the last parsed value or the creation time.
	 */
	public String showDialog(String params){
		// 日期选择器
        DatePickerDialog dialog=new MyDatePickerDialog(context, listener,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));  
        dialog.show();
		return "";
	}

	/**
	 * The positive button uses the dialog itself as handler, so DatePickerDialog passes the chosen
	 * date to listener; the negative one has no handler and only closes the dialog.
	 */
	class MyDatePickerDialog extends DatePickerDialog {
		public MyDatePickerDialog(Context context,
				OnDateSetListener listener, int year, int month, int day) {
			super(context, listener, year, month, day);
			this.setButton("设置", this);
			this.setButton2("取消", (OnClickListener)null);
		}
		@Override
		protected void onStop() {
			// nothing to do on stop
		}
		
	};

}
