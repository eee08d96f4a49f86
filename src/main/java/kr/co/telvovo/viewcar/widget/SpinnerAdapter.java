/*
 * An ArrayAdapter for a spinner that puts a title row in front of the given options. Position 0
 * returns the title, is disabled and uses a header layout. Every later position maps to option
 * position minus one.
 */
package kr.co.telvovo.viewcar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import kr.co.telvovo.viewcar.R;

public class SpinnerAdapter extends ArrayAdapter<String> {
	private String title;

	public SpinnerAdapter(Context context, int resource, String []options, String title) {
		super(context, resource, options);
		this.title = title;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = null;
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Drop-down rows are inflated fresh on every call, and convertView is not reused. The
		// header and item layouts differ, so one recycled view could not serve both.
		if(position == 0)
		{
			view = layoutInflater.inflate(R.layout.v2_spinner_header, parent, false);
			FontTextView tv = (FontTextView)view.findViewById(R.id.text_title);
			tv.setText(this.title);
		}
		else
		{
			view = layoutInflater.inflate(R.layout.v2_list_item_single_choice, parent, false);
			CheckedTextView tv = (CheckedTextView)view.findViewById(android.R.id.text1);
			tv.setText(getItem(position));
		}

		return view;
	}

	@Override
	public boolean isEnabled(int position) {

		// Disabling position 0 keeps the title row from being chosen in the drop-down.
		if(position == 0)
			return false;
		else
			return true;
	}

	@Override
	public String getItem(int position) {
		// Example: with options {"A","B"}, position 0 gives the title, 1 gives "A" and 2 gives
		// "B".
		if(position == 0) //title 반환
			return this.title;
		else //개체아이템 반환
			return super.getItem(position-1);
	}

	@Override
	public int getCount() {
		// One extra row for the title, so two options give a count of 3.
		return super.getCount()+1;
	}
}
