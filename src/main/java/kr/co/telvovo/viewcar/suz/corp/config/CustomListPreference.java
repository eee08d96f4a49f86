/*
 * A ListPreference whose dialog lists one text row and radio button per entry through an inner
 * adapter. Each radio button's view id is set to its row position, and that id is how listeners
 * and the OK handler find the index into entries. Every created button is collected in rButtonList
 * so that checking one unchecks the rest by hand. The list is cleared each time the dialog is
 * prepared. OK records the checked entry in iSelectedindex and selectedEntry, calls the custom
 * listener and then the OK listener, and dismisses the dialog.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.telvovo.viewcar.R;

/**
 *  선호설정에서 사용하는, 라디오 버튼 목록으로 직접 구현한 ListPreference Class
 */
public class CustomListPreference extends ListPreference{
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	Context mContext;
	/**
	 * entries and entryValues are read again every time the dialog is prepared.
	 */
	CharSequence[] entries;

	CharSequence[] entryValues;
	CustomListPreferenceAdapter customListPreferenceAdapter = null;
	DialogInterface.OnClickListener theOKListner=null;
    
	String selectedEntry = "";
	/**
	 * -1 means no row is selected. A caller can preselect a row with setSelectedIndex before the
	 * dialog opens.
	 */
	int iSelectedindex = -1;
	private LayoutInflater mInflater;
	ArrayList <RadioButton> rButtonList;
	OnCutomeClickListener CutomeClickListener;
	
	public CustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.rButtonList = new ArrayList<RadioButton> ();
	}

	/**
	 *  Setting 화면에서 ListPerence가 Click되면 CustomListDialog가 생성되면서 onPrepareDialogBuilder가 호출된다.
	 *  
	 *  customListPreferenceAdapter을 생성하여 setAdapter로 셋팅한다.
	 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		entries = this.getEntries();

		entryValues = this.getEntryValues();
		if (entries == null || entryValues == null || entries.length != entryValues.length) {
			builder.setNegativeButton("CANCEL", null);
			builder.setPositiveButton(null, null);
		}
		// The negative button is removed, so the dialog offers only OK.
		builder.setNegativeButton(null, null);

		//Ok is pushed

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
					RadioButton checkedrb= null;
					// find which radioButton is checked by iterating through it  
					for (RadioButton rb: rButtonList) {
						if (rb.isChecked()) {
							checkedrb = rb;
							break;
						}
					}
					if (checkedrb != null) {
						// The button's id equals its row position, as set by CustomHolder and
						// getView.
						int index = checkedrb.getId();
						int value = Integer.valueOf((String)entryValues[index]);
                        
						selectedEntry = (String) entries[index];
						iSelectedindex = index;
						
					}
				// The custom listener receives this preference, so it can read getSelectedIndex
				// and getSelectedEntry, which were updated just above.
				if(CutomeClickListener != null) {
                    CutomeClickListener.onClick(CustomListPreference.this, dialog, which );
                }
                
                if(theOKListner != null) {
                	theOKListner.onClick(dialog, which);
                }
                Dialog mDialog = getDialog();
                mDialog.dismiss();
			}
		});

		// Cleared before the new adapter creates rows, so buttons from an earlier opening are not
		// scanned or unchecked.
		rButtonList.clear();
		customListPreferenceAdapter = new CustomListPreferenceAdapter(mContext);
		// Selection is handled by the row and radio-button listeners, so this adapter click
		// callback does nothing.
		builder.setAdapter(customListPreferenceAdapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}
	
	public int getSelectedIndex() {
		return iSelectedindex;
	}

	public void setSelectedIndex(int i) {
		iSelectedindex = i;

	}

	public String getSelectedEntry() {
		return selectedEntry;
	}
	

	public void setOKClickListener(DialogInterface.OnClickListener a) {
		
		theOKListner= a;
		
	}
	
	public void setCustomClickListener(OnCutomeClickListener a) {
		this.CutomeClickListener = a;
	}
	
	private class CustomListPreferenceAdapter extends BaseAdapter{

		public CustomListPreferenceAdapter(Context context) {
		}

		public int getCount() {
			// With no entries the list shows no rows.
			return entries== null?0:entries.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			 View row = convertView;
			 // The holder and its listeners are created only on first inflate. A recycled row only
			 // gets its text, radio id and checked state updated.
			 if (row == null) {
				 row = mInflater.inflate(R.layout.custom_list, parent, false);
				 CustomHolder holder = new CustomHolder(row, position);
				 
				 row.setTag(holder);
				 row.setClickable(true);
				 row.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						 // Unchecks every collected button except the one whose id matches this
						 // row, then records that position as the selection.
						 int current = ((CustomHolder)v.getTag()).rButton.getId();
						 for (RadioButton rb: rButtonList) {
							if (rb.getId() != current) {
								rb.setChecked(false);
							}
						 }
						 int index = current;
						 int value = Integer.valueOf((String)entryValues[index]);
	                        
						 selectedEntry = (String) entries[index];
						 iSelectedindex = current;
					}
				 });
			}
			 else {
				 CustomHolder holder = (CustomHolder)row.getTag();
				 int index = position;
				 int value = Integer.valueOf((String)entryValues[index]);
				 holder.text.setText((String)entries[index]);
				 // A recycled button gets its new position as id, so the OK handler and the check
				 // listener index the right entry.
				 holder.rButton.setId(position);
				 // Checked state comes only from iSelectedindex, so exactly the stored row shows
				 // as checked.
				 holder.rButton.setChecked(position == iSelectedindex);
			 }
			 
			return row;
		}
		
		//CustomHolder Class List의 리스트 행을 구성하는 요소(TextView와 RadioButton)를 정의 하고 이를 세팅할 수 있는 메소드를 갖는다.
		class CustomHolder {
			private TextView text= null;
			private RadioButton rButton = null;
			
			/**
			 * Fills the row on first inflate, uses the position as the button id, checks the
			 * button if it is the stored selection, and adds it to the shared list.
			 */
			CustomHolder(View row, final int position){
				 text = (TextView)row.findViewById(R.id.custom_list_view_row_text_view);
				 text.setText(entries[position]);
				 rButton = (RadioButton)row.findViewById(R.id.custom_list_view_row_radio_button);
				 rButton.setId(position);
				 if (iSelectedindex != -1) {
					 if (position == iSelectedindex)
						 rButton.setChecked(true);
				 }
				 rButtonList.add(rButton);
				 rButton.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						// Only the check event matters. Unchecking the other buttons fires this
						// listener with false, which does nothing, so the loop does not recurse.
						if(isChecked){
							for(RadioButton rb : rButtonList)
							{
								if(rb != buttonView) rb.setChecked(false);
							}

							int index = buttonView.getId();
							int value = Integer.valueOf((String)entryValues[index]);
							selectedEntry = (String) entries[index];
							iSelectedindex = index;
						}
					}
				});
			}
		}
	}

	

	/**
	 * Called from the OK handler before the plain OK listener, with this preference and the
	 * dialog's arguments.
	 */
	interface OnCutomeClickListener  {
	  public abstract void onClick(CustomListPreference dialog, DialogInterface dialogInterface, int which);
	}
   
}
