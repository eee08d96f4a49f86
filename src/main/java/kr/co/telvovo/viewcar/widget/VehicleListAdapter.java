/*
 * Adapts a list of MVehicleInfo to single-line TextViews showing plate name and model name joined
 * by " | ", with one layout for the selected item and another for the drop-down rows. Each call
 * inflates a new view from the Activity's inflater, and positions past the end yield null.
 */
package kr.co.telvovo.viewcar.widget;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVehicleInfo;

public class VehicleListAdapter extends ArrayAdapter<MVehicleInfo> {
	private int mLayoutResourceID;
	private Context mContext;
	/**
	 * The same list given to ArrayAdapter; size() and item() read it directly and treat a null
	 * list as empty.
	 */
	private List<MVehicleInfo> mList;
	/**
	 * Stays 0 until setDropDownViewResource is called; getDropDownView inflates from it.
	 */
	private int mListLayoutResourceID;

	public VehicleListAdapter(Context context, int resource, List<MVehicleInfo> objects) {

		super(context, resource, objects);
		mLayoutResourceID = resource;
		mContext = context;
		mList = objects;
	}
	
	public int size() 
	{
		return mList != null ? mList.size() : 0;
	}
	
	public MVehicleInfo item(int position)
	{
		// Null when the position is at or past the end of the list.
		return mList != null && mList.size() > position ? mList.get(position) : null;
	}
	
	@Override
	public void setDropDownViewResource(int resource) {
		super.setDropDownViewResource(resource);
		mListLayoutResourceID = resource;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
         // The context must be an Activity for this cast to succeed.
         LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
         // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX.
         float fontSize = mContext.getResources().getDimension(R.dimen.extra_small_font_size);

         TextView label = (TextView) inflater.inflate(mLayoutResourceID, parent, false);

         label.setLines(1);
         label.setTextScaleX(0.9f);
         label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        if(mList.size() > position)
        {
        	label.setText(mList.get(position).platename+" | "+mList.get(position).modelname);
        }
        else
        {
        	label = null;
        }
         return label;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) 
    {
        LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
    	
        TextView label = (TextView) inflater.inflate(mListLayoutResourceID, parent, false);
        if(mList.size() > position)
        {
        	label.setText(mList.get(position).platename+" | "+mList.get(position).modelname);
        }
        else
        {
        	label = null;
        }
        return label;
    }

}
