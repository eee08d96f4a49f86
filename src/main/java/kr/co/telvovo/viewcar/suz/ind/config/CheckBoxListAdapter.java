/*
 * Binds a list of strings to rows that each show the text and a check image, plus a connection
 * indicator when the row layout is the vehicle row. Check state is kept in two Boolean lists that
 * run parallel to the strings and are filled with false in the constructor. setItemChecked and
 * setBTItemChecked change entries in those lists, and getView applies the state when it draws a
 * row. Each check ImageView that getView sees is remembered, so clearCheckAll can reset both the
 * state and the images on screen.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.telvovo.viewcar.R;

public class CheckBoxListAdapter extends ArrayAdapter
{
	Context context;
	int resource;
	ArrayList<String> list;
	ArrayList<ImageView> checkboxs;
	ArrayList<Boolean> checks;
	ArrayList<Boolean> btcheck;
	private int checkedImageResource;
	private int normalImageResource;
	
	public CheckBoxListAdapter(Context context, int resource, ArrayList<String> list)
	{
		super(context,resource,list);
		// -1 means no custom image is set, so setViewChecked falls back to showing or hiding the
		// default check icon.
		checkedImageResource = -1;
		normalImageResource = -1;
		this.context = context;
		this.resource = resource;
		this.list = list;
		this.checkboxs = new ArrayList<ImageView>();
		this.checks = new ArrayList<Boolean>();
		this.btcheck = new ArrayList<Boolean>();
		
		// getView reads both lists by position, so each item needs one entry. The lists are sized
		// only here, so the data list must not grow after construction.
		for(int i = 0 ; i < list.size(); i++ )
		{
			checks.add(false);
			btcheck.add(false);
		}

	}
	
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Rows are inflated only when no recycled view is offered. Recycled rows keep their
		// earlier images until the state below is applied again.
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null);
		}
		
		TextView text = (TextView)convertView.findViewById(R.id.text_name);
		ImageView check = (ImageView)convertView.findViewById(R.id.image_check);
		
		if( R.layout.v2_config_vehicle_row == resource  )
		{
			ImageView btcheck = (ImageView)convertView.findViewById(R.id.vehicle_bt_connected);
			setBTViewChecked(btcheck, this.btcheck.get(position));
		}
		
		// A recycled row hands back the same ImageView, so indexOf keeps each view in the list
		// only once. clearCheckAll walks this list.
		if( checkboxs.indexOf(check) < 0)
			checkboxs.add(check);
		
		setViewChecked(check,checks.get(position));
		text.setText(list.get(position));
		return convertView;
	}
	
	public void setCheckedImageResource(int res)
	{
		this.checkedImageResource = res;
	}
	
	public void setNormalImageResource(int res)
	{
		this.normalImageResource = res;
	}
	
	public void clearCheckAll()
	{
		int i;
		for(i = 0; i < checks.size(); i++)
		{
			this.checks.set(i, false);
		}

		for(i = 0; i < checkboxs.size(); i++)
		{
			if( normalImageResource != -1 )
			{
				this.checkboxs.get(i).setImageResource(normalImageResource);
			}
			else
			{
				this.checkboxs.get(i).setVisibility(View.INVISIBLE);
			}
		}		
		
	}
	
	/**
	 * Changes only the stored state. The image updates when getView next draws that row.
	 */
	public void setItemChecked(int selected)
	{
		this.checks.set(selected, true);
	}
	
	/**
	 * With custom images, both states stay visible and only the image changes. Without them, the
	 * one default icon is shown for checked and hidden for unchecked.
	 */
	public void setViewChecked(ImageView view , boolean b)
	{
		if( b )
		{
			view.setVisibility(View.VISIBLE);
			if(this.checkedImageResource != -1){
				view.setImageResource(this.checkedImageResource);
			}
			else
			{
				view.setImageResource(R.drawable.ico_check);
				view.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(this.normalImageResource != -1){
				view.setImageResource(this.normalImageResource);
			}
			else
			{
				view.setImageResource(R.drawable.ico_check);
				view.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void setBTItemChecked(int selected)
	{
		this.btcheck.set(selected, true);
	}
	
	/**
	 * Chooses between two round-box backgrounds and uses the red one when the flag is false.
	 */
	public void setBTViewChecked(ImageView view , boolean b)
	{
		if( b )
		{
			view.setBackgroundResource(R.drawable.v2_button_roundbox);
		}
		else
		{
			view.setBackgroundResource(R.drawable.v2_button_roundbox_red);
		}
	}
}
