/*
 * Button that swaps its background between a normal and a pressed drawable as touches start and
 * end. Grey text is set once in initButton during construction.
 */
package kr.co.telvovo.viewcar.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import kr.co.telvovo.viewcar.R;

public class WidgetButton extends Button implements View.OnTouchListener {

	public WidgetButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initButton(context, attrs);
		// Set after initButton so the normal drawable is in place before the first touch.
		setBackgroundResource(R.drawable.selectbox_normal);
		setOnTouchListener(this);
	}

	public void initButton(Context context, AttributeSet attrs)
	{
		setGravity(Gravity.CLIP_VERTICAL | Gravity.LEFT);
		setTextColor(Color.parseColor("#5b5b5b"));
	}

	@Override
	public boolean onTouch(View view, MotionEvent theEvent) {
		switch(theEvent.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Down shows the pressed drawable. Up and cancel both restore the normal one, so a
			// touch that is dropped still leaves the button unpressed.
			setBackgroundResource(R.drawable.inputbox_1);
			break;
			
		case MotionEvent.ACTION_UP:
			setBackgroundResource(R.drawable.selectbox_normal);
			break;
			
		case MotionEvent.ACTION_CANCEL:
			setBackgroundResource(R.drawable.selectbox_normal);
			break;
		}

		// Returning false lets the button's own click and pressed-state
		// handling run.
		return false;
	}

}
