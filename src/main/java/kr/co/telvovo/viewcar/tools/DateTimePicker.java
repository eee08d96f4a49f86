package kr.co.telvovo.viewcar.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A date picker above a time picker in one view, for picking a booking date and time.
 * get(field) reads the picked value as a Calendar field (YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
 * MINUTE).
 */
public class DateTimePicker extends LinearLayout {
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		datePicker = new DatePicker(context);
		timePicker = new TimePicker(context);
		addView(datePicker);
		addView(timePicker);
	}

	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}

	public int get(int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		return calendar.get(field);
	}
}
