/*
 * Replaces a ListPreference's dialog list with rows of text and radio buttons, and keeps the
 * chosen index and entry in its own fields. onPrepareDialogBuilder reads the entries and values,
 * then installs an OK button and an adapter. Each row the adapter builds adds its radio button to
 * rButtonList and updates the selection when the button is checked or the row is tapped. On OK,
 * the first checked button decides the selection. The custom listener and then the plain OK
 * listener are called, and the dialog is closed.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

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

public class CustomListPreference extends ListPreference {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    CharSequence[] entries;
    CharSequence[] entryValues;
    CustomListPreferenceAdapter customListPreferenceAdapter = null;
    android.content.DialogInterface.OnClickListener theOKListner = null;
    /**
     * An empty string and -1 mean nothing is chosen. Both fields are always set together from the
     * same index.
     */
    String selectedEntry = "";
    int iSelectedindex = -1;
    Context mContext;
    private LayoutInflater mInflater;
    ArrayList<RadioButton> rButtonList;
    OnCutomeClickListener CutomeClickListener;


    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        rButtonList = new ArrayList<RadioButton>();

    }

    public String getSelectedEntry()
    {
        return selectedEntry;
    }

    public void setSelectedIndex(int i)
    {
        iSelectedindex = i;
    }

    public int getSelectedIndex()
    {
        return iSelectedindex;
    }

    public void setOKClickListener(android.content.DialogInterface.OnClickListener the)
    {
        theOKListner = the;
    }

    public void setCustomClickListener(OnCutomeClickListener listener)
    {
        CutomeClickListener = listener;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        entries = getEntries();
        entryValues = getEntryValues();


        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            builder.setNegativeButton("CANCEL", null);
            builder.setPositiveButton(null, null);
        }

        builder.setNegativeButton(null, null);
        builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {


                RadioButton checkedrb = null;
                // Each radio button's id was set to its row position, so the checked button's id
                // serves as the index into entries and entryValues.
                for (RadioButton rb : rButtonList) {
                    if (rb.isChecked()) {
                        checkedrb = rb;
                        break;
                    }
                }
                if (checkedrb != null) {

                    final int index = checkedrb.getId();
                    // Integer.valueOf throws NumberFormatException when the entry value is not a
                    // decimal number string, so entry values must be numeric.
                    final int value = Integer.valueOf((String) entryValues[index]);
                    selectedEntry = (String) entries[index];
                    iSelectedindex = index;
                }


                // The custom listener runs before the plain OK listener, and both see the
                // selection that was just stored.
                if(CutomeClickListener!=null)
                {
                    CutomeClickListener.onClick(CustomListPreference.this, dialog, which);
                }

                if(theOKListner!=null)
                {
                    theOKListner.onClick(dialog, which);
                }
                final Dialog mDialog = getDialog();
                mDialog.dismiss();
            }

        });

        // Clearing the list before building the adapter stops buttons from an earlier opening of
        // the dialog from counting in this one.
        rButtonList.clear();
        customListPreferenceAdapter = new CustomListPreferenceAdapter(mContext);

        // Row taps are handled by each row's own click listener, so this adapter listener does
        // nothing.
        builder.setAdapter(customListPreferenceAdapter, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    private class CustomListPreferenceAdapter extends BaseAdapter {



        public CustomListPreferenceAdapter(Context context) {

        }

        public int getCount() {
            // Reads the entries captured in onPrepareDialogBuilder and gives zero rows when none
            // are set.
            return entries == null ? 0 : entries.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {

            return position;
        }

        /**
         * Built once for each inflated row and stored as the row's tag. It sets the button id to
         * the row position and adds the button to rButtonList.
         */
        class CustomHolder {
            private RadioButton rButton = null;
            private TextView text = null;

            CustomHolder(View row, int position) {

                text = (TextView) row.findViewById(R.id.custom_list_view_row_text_view);
                text.setText(entries[position]);

                rButton = (RadioButton) row.findViewById(R.id.custom_list_view_row_radio_button);
                rButton.setId(position);

                if(iSelectedindex != -1 )
                {
                    if( position == iSelectedindex)
                    {
                        rButton.setChecked(true);
                    }
                }

                rButtonList.add(rButton);

                // Checking one button unchecks every other registered button, which gives a single
                // selection across rows, and records the new index and entry.
                rButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == true)
                        {



                            for (RadioButton rb : rButtonList) {
                                if (rb != buttonView)
                                    rb.setChecked(false);
                            }

                            final int index = buttonView.getId();
                            final int value = Integer.valueOf((String) entryValues[index]);
                            selectedEntry = (String)entries[index];
                            iSelectedindex = index;
                        }
                    }
                });

            }
        }

        /**
         * New rows get a holder and a click listener. Recycled rows reuse the holder, but their
         * text, id and checked state are refreshed here, because the holder constructor ran only
         * for the row's first position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;

            if (row == null) {
                row = mInflater.inflate(R.layout.custom_list, parent, false);

                CustomHolder holder = new CustomHolder(row, position);
                row.setTag(holder);

                row.setClickable(true);
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The position is read from the button id rather than captured, because a
                        // recycled row's id is updated to its current position.
                        final int rowPosition = ((CustomHolder) v.getTag()).rButton.getId();
                        for(RadioButton rb : rButtonList) {
                            if(rb.getId() != rowPosition) {
                                rb.setChecked(false);
                            }
                        }


                        final int index = rowPosition;
                        final int value = Integer.valueOf((String) entryValues[index]);
                        selectedEntry = (String)entries[index];
                        iSelectedindex = rowPosition;

                    }
                });
            } else {
                CustomHolder holder = (CustomHolder) row.getTag();
                final int index = position;
                final int value = Integer.valueOf((String) entryValues[index]);

                holder.text.setText((String)entries[index]);
                holder.rButton.setId(position);
                // Resetting the checked state from iSelectedindex stops a recycled row from
                // keeping the check of its previous position.
                holder.rButton.setChecked(position == iSelectedindex);

            }

            return row;
        }

    }
    /**
     * Lets a caller learn which preference was confirmed, along with the dialog and the button
     * that was pressed.
     */
    interface OnCutomeClickListener
    {
        public void onClick(CustomListPreference c, DialogInterface dialog, int which);
    }
}
