/*
 * An array adapter that shows a text row with a check image. For the vehicle row layout, it also
 * shows a Bluetooth indicator whose background comes from a second boolean list. setItemChecked
 * and setBTItemChecked set these flags by position, and getView draws them. clearCheckAll resets
 * the flags and also redraws every check image view the adapter has handed out so far.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.telvovo.viewcar.R;

public class CheckBoxListAdapter extends ArrayAdapter {
	
	Context context;
	int resource;
	/**
	 * Each distinct check view that getView returns is collected here, and the indexOf test stops
	 * recycled views from being added twice. This is what lets clearCheckAll update rows already
	 * on screen.
	 */
	ArrayList<ImageView> checkboxs;
	ArrayList<String> list;
	/**
	 * Both flag lists are sized from the list at construction, so positions passed to getView and
	 * the setters must fall within that original size.
	 */
	ArrayList<Boolean> checks;
	ArrayList<Boolean> btcheck;
	
	/**
	 * -1 means no custom image is set. setViewChecked then falls back to ico_check, shown for
	 * checked rows and hidden for unchecked ones.
	 */
	private int checkedImageResource = -1;
	private int normalImageResource = -1;
	
	public CheckBoxListAdapter(Context context, int resource, ArrayList<String> list) {
		
		super(context, resource, list);
		
		this.context = context;
		this.resource = resource;
		this.list = list;
		
		checkboxs = new ArrayList<ImageView>();
		checks = new ArrayList<Boolean>();
		btcheck = new ArrayList<Boolean>();

		for (int i=0; i<list.size(); i++) {
			checks.add(false);
			btcheck.add(false);
		}
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null);
		}
		
		TextView textView = (TextView)convertView.findViewById(R.id.text_name);
		
		ImageView imageCheck = (ImageView)convertView.findViewById(R.id.image_check);

		// Only the vehicle row layout has the Bluetooth view, so other layouts skip that lookup.
		if (R.layout.v2_config_vehicle_row == this.resource) {
			ImageView imageBtCheck = (ImageView)convertView.findViewById(R.id.vehicle_bt_connected);
			setBTViewChecked(imageBtCheck, btcheck.get(position));
		}
		if (checkboxs.indexOf(imageCheck) < 0) {
			checkboxs.add(imageCheck);
		}
		
		setViewChecked(imageCheck, checks.get(position));

		textView.setText(list.get(position));
		
		return convertView;
	}
	
	public void setCheckedImageResource (int res) {
		checkedImageResource = res;
	}
	
	public void setNormalImageResource (int res) {
		normalImageResource = res;
	}

	/**
	 * With a normal image set, every collected view shows it; without one, the views are hidden.
	 * Row text is not touched.
	 */
	public void clearCheckAll() {
		int i;
		for (i=0; i<checks.size(); i++) {
			this.checks.set(i, false);
		}
		
		for (i=0; i<checkboxs.size(); i++) {
			if (normalImageResource != -1)
				checkboxs.get(i).setImageResource(normalImageResource);
			else
				checkboxs.get(i).setVisibility(View.INVISIBLE);
		}
	}

	public void setItemChecked(int selected) {
		this.checks.set(selected, true);
	}

	/**
	 * A checked row is always made visible. An unchecked row with a normal image only gets that
	 * image, without a visibility change; otherwise it is hidden.
	 */
	public void setViewChecked(ImageView view, boolean b){
		if (b) {
			view.setVisibility(View.VISIBLE);
			if (checkedImageResource != -1)
				view.setImageResource(checkedImageResource);
			else {
				view.setImageResource(R.drawable.ico_check);
				view.setVisibility(View.VISIBLE);
			}
		} else {
			if (normalImageResource != -1)
				view.setImageResource(normalImageResource);
			else {
				view.setImageResource(R.drawable.ico_check);
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setBTItemChecked(int selected) {
		this.btcheck.set(selected, true);
	}

	/**
	 * A true flag uses the plain round box, and a false flag uses the red one.
	 */
	public void setBTViewChecked(ImageView view, boolean b){
		if (b) {
			view.setBackgroundResource(R.drawable.v2_button_roundbox);
		} else {
			view.setBackgroundResource(R.drawable.v2_button_roundbox_red);
		}
	}
}
