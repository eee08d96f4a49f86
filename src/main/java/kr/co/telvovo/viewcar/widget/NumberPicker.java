package kr.co.telvovo.viewcar.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's NumberPicker, placed in layouts by this class name (hour and minute pickers of the
 * parking alarm). It behaves as the platform picker; V2ParkingAlram sets its range and divider.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
