/*
 * Static helpers for an Android app. They store single values through a SharedPreferences editor
 * with a sentinel check, reshape date and phone strings, play a sound chosen in preferences, wire
 * click listeners by view id, and build title-less Dialogs for messages, yes/no choices, list
 * choices, text input, and picking a date, time or duration. Every dialog builder follows the same
 * order: inflate a layout, request FEATURE_NO_TITLE, fill the title and detail views, attach
 * button listeners that dismiss the dialog before calling the caller's callback, then call
 * setContentView and show. The class holds no mutable state, only the two constants footer and
 * OBDSimpleDateFormat. getMarketVersion fetches and scrapes a store page over the network.
 */
package kr.co.telvovo.viewcar.tools;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;

import kr.co.telvovo.viewcar.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Tools {

    /**
     * Marker object registered as the data of the footer row in showListDialog, so
     * getItemAtPosition for that row returns this string instead of a list entry.
     */
    public static final String footer = "FOOTER";

    /**
     * Callback for the list dialogs' buttons. It receives the clicked button and the ListView, so
     * the caller can read the chosen row, for example through getCheckedItemPosition.
     */
    public interface ListDialogOnClickListener {
        void onClick (View v, ListView listView);
    }

    public void getDataFromPrefernce() {

    }

    /**
     * Shared formatter for 24-hour timestamps in year-month-day hour:minute:second form.
     * SimpleDateFormat keeps mutable state while it parses and formats, so callers on more than
     * one thread must synchronize on this single instance.
     */
    public static final SimpleDateFormat OBDSimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Writes the string under key and commits synchronously. A null value writes nothing and
     * returns false. The result reflects only that null check, not the boolean that commit()
     * returns.
     */
    public static boolean saveDataToPreference(SharedPreferences.Editor editor, String key, String infoData) {
        boolean isSuccess = false;

        if (infoData != null) {
            editor.putString(key, infoData);
            editor.commit();
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Same contract for a boxed Boolean: null means nothing is written and false is returned.
     */
    public static boolean saveDataToPreference(SharedPreferences.Editor editor, String key, Boolean infoData) {
        boolean isSuccess = false;

        if (infoData != null) {
            editor.putBoolean(key, infoData);
            editor.commit();
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * -1 serves as the "no value" marker here, so a real -1 can never be stored through this
     * overload. Any other int, including 0, is written and committed.
     */
    public static boolean saveDataToPreference(SharedPreferences.Editor editor, String key, int infoData) {
        boolean isSuccess = false;

        if (infoData != -1) {
            editor.putInt(key, infoData);
            editor.commit();
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Uses the same -1 sentinel as the int overload. A call with an int argument resolves to the
     * int overload, not this one, so only long arguments arrive here.
     */
    public static boolean saveDataToPreference(SharedPreferences.Editor editor, String key, long infoData) {
        boolean isSuccess = false;

        if (infoData != -1) {
            editor.putLong(key, infoData);
            editor.commit();
            isSuccess = true;
        }

        return isSuccess;
    }

    public static boolean inputDailog() {
        return false;
    }

    public static void datePicker() {
    }

    public static void datePickerWithTime() {
    }

    /**
     * Splits on hyphens and joins the second and third parts with a slash, so "a-b-c" gives "b/c".
     * An empty string, or one without any hyphen, gives "".
     */
    public static String getMonthDay(String date) {
        String ymd = "";
        if (!date.equals(null) && !date.equals("")) {
            String str[] = date.split("-");
            if (str.length > 1)
                ymd = str[1] + "/" + str[2];
        }
        return ymd;
    }

    /**
     * Inserts hyphens according to the digit count. Ten characters are split 3-3-4, so
     * "0123456789" gives "012-345-6789". Eleven are split 3-4-4, so "01234567890" gives
     * "012-3456-7890". Input that already contains a hyphen, or is empty, is returned unchanged.
     */
    public static String addHyphenToPhoneNumer(String phoneNumber) {
        String replacedPhoneNum = "";

        if (!phoneNumber.contains("-") && !phoneNumber.equals("")) {
            if (phoneNumber != null) {
                if (phoneNumber.length() == 10) {
                    replacedPhoneNum += phoneNumber.substring(0, 3);
                    replacedPhoneNum += "-";
                    replacedPhoneNum += phoneNumber.substring(3, 6);
                    replacedPhoneNum += "-";
                    replacedPhoneNum += phoneNumber.substring(6, 10);
                } else
                    if (phoneNumber.length() == 11) {
                        replacedPhoneNum += phoneNumber.substring(0, 3);
                        replacedPhoneNum += "-";
                        replacedPhoneNum += phoneNumber.substring(3, 7);
                        replacedPhoneNum += "-";
                        replacedPhoneNum += phoneNumber.substring(7, 11);
                    } else if (phoneNumber.length() >= 9) {
                        // Any other length of at least nine is split 3-2-4 plus the rest:
                        // "012345678901" gives "012-34-5678-901", "012345678" gives "012-34-5678".
                        replacedPhoneNum = phoneNumber.substring(0, 3);
                        replacedPhoneNum += "-";
                        replacedPhoneNum += phoneNumber.substring(3, 5);
                        replacedPhoneNum += "-";
                        replacedPhoneNum += phoneNumber.substring(5, 9);
                        if (phoneNumber.length() > 9) {
                            replacedPhoneNum += "-";
                            replacedPhoneNum += phoneNumber.substring(9, phoneNumber.length());
                        }
                    } else {
                        // A shorter number is kept as it is.
                        replacedPhoneNum = phoneNumber;
                    }
            }
        } else
            replacedPhoneNum = phoneNumber;

        return replacedPhoneNum;
    }

    /**
     * Reads the chosen sound from the default preferences under two keys built from sound_pref_key
     * plus the suffixes "_uri" and "_name". When they are unset, the name falls back to
     * def_sound_name and the URI to whatever ViewCarRingtoneManager.getAlarmUri returns for that
     * name. Nothing plays when the stored name equals the not_using string or the URI is null.
     */
    public static void playRingtone(Context context, String def_sound_name, String sound_pref_key){
        String defaultStartSound = ViewCarRingtoneManager.getAlarmUri(def_sound_name, context);

        String sound_uri = PreferenceManager.getDefaultSharedPreferences(context).getString(sound_pref_key+"_uri", defaultStartSound);
        String sound_name = PreferenceManager.getDefaultSharedPreferences(context).getString(sound_pref_key+"_name", def_sound_name);

        if (!sound_name.equals(context.getString(R.string.not_using)) && sound_uri != null)
            ViewCarRingtoneManager.playSound(sound_uri, context);
    }

    /**
     * Same input dialog without a completion callback. It passes a null handler, so request code 0
     * is never sent.
     */
    public static void inputDialog(Context con, final TextView textView, final int res_title, final int res_desc, final SharedPreferences plateNumPref, final String key, final String type) {
        Tools.inputDialog(con, textView, res_title, res_desc, plateNumPref, key, type, null, 0);
    }

    /**
     * Shows a text-input dialog. OK stores the typed text in plateNumPref under key, mirrors it
     * into textView when one is given, and then sends request_code as an empty message to handler.
     * A null key shows no dialog at all.
     */
    public static void inputDialog(Context con, final TextView textView, final int res_title, final int res_desc, final SharedPreferences plateNumPref, final String key, final String type, final Handler handler, final int request_code){

        if( key != null ) {
            final String mPreferKey = key;
            final Dialog dialog = new Dialog(con);
            LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Window features must be requested before setContentView, because Android rejects
            // feature requests once content has been set. That is why this call comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = inflater.inflate(R.layout.v2_dialog_input, null);

            dialog.setContentView(layout);

            String title = con.getResources().getString(res_title);
            String desc = con.getResources().getString(res_desc);

            // InitUX
            ((TextView) layout.findViewById(R.id.text_title)).setText(title);
            ((TextView) layout.findViewById(R.id.text_detail)).setText(desc);

            // The EditText is captured as final so the OK listener can read its text when it is
            // clicked, not when the dialog is built.
            final EditText input = (EditText) layout.findViewById(R.id.editInput);
            Button buttonOK = (Button)layout.findViewById(R.id.buttonOK);
            Button buttonCancel = (Button)layout.findViewById(R.id.ButtonCancel);
            buttonOK.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Editable value = input.getText();
                    SharedPreferences.Editor editor = plateNumPref.edit();

                    // With type "int" the text goes through Integer.parseInt, so non-numeric or
                    // out-of-range text throws NumberFormatException inside the click. Any other
                    // type is stored as a string. An empty field writes nothing, but commit still
                    // runs and textView is still set to the empty text.
                    if (!value.toString().equals("")) {
                        if (type.equals("int"))
                            editor.putInt(mPreferKey, Integer.parseInt(value.toString()));
                        else
                            editor.putString(mPreferKey, value.toString());
                    }

                    editor.commit();

                    if (textView != null)
                        textView.setText(value);

                    // The handler is notified after the synchronous commit, so a receiver that
                    // reads the preference sees the new value.
                    if (handler != null)
                        handler.sendEmptyMessage(request_code);

                    dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Looks up res_id under root and attaches the listener. A missing view is logged at debug
     * level instead of throwing, so a layout without that id is tolerated.
     */
    public static void setOnClickListener(View root, int res_id, View.OnClickListener listener) {

        View v = root.findViewById(res_id);
        if( v != null )
            v.setOnClickListener(listener);
        else
            Log.d("Tools", "setOnClickListener not found "+res_id);
    }

    /**
     * Same lookup, done against the activity's current content view.
     */
    public static void setOnClickListener(Activity root, int res_id, View.OnClickListener listener) {
        View v = root.findViewById(res_id);
        if( v != null )
            v.setOnClickListener(listener);
        else
            Log.d("Tools", "setOnClickListener not found "+res_id);
    }

    /**
     * For a view that has already been found. A null view only logs, and the message then ends in
     * the text "null".
     */
    public static void setOnClickListener(View v, View.OnClickListener listener) {
        if( v != null )
            v.setOnClickListener(listener);
        else
            Log.d("Tools", "setOnClickListener not found "+v);
    }

    /**
     * Single-button message dialog built from string resource ids. The button only dismisses.
     * setCancelable is not called, so back or an outside tap also closes it.
     */
    public static void showMessageDialog(Context con, int title_res, int detail_res, int cancel_res) {

        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog dialog = new Dialog(con);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = inflater.inflate(R.layout.v2_dialog_message, null);

        // InitUX
        ((TextView) layout.findViewById(R.id.text_title)).setText(title_res);
        ((TextView) layout.findViewById(R.id.text_detail)).setText(detail_res);
        Button buttonCancel = (Button) layout.findViewById(R.id.buttonCancel);
        buttonCancel.setText(cancel_res);
        buttonCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Content is set only after the views inside the layout are filled. The feature request
        // above already ran, which keeps the order Android requires.
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Same dialog as the resource-id version, but with ready-made strings for all three texts. It
     * stays cancelable as well.
     */
    public static void showMessageDialog(Context con, String title_msg, String detail_msg,
                String cancel_msg) {

        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog dialog = new Dialog(con);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = inflater.inflate(R.layout.v2_dialog_message, null);

        // InitUX
        ((TextView) layout.findViewById(R.id.text_title)).setText(title_msg);
        ((TextView) layout.findViewById(R.id.text_detail)).setText(detail_msg);
        Button buttonCancel = (Button) layout.findViewById(R.id.buttonCancel);
        buttonCancel.setText(cancel_msg);
        buttonCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Single-button dialog whose button first dismisses and then runs yesListener with the button
     * as its view. setCancelable(false) stops back presses and outside taps, so closing goes
     * through the button and so through yesListener when one is given.
     */
    public static void showMessageDialog(Context con, int title_res, int detail_res, int cancel_res, final View.OnClickListener yesListener) {

        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog dialog = new Dialog(con);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = inflater.inflate(R.layout.v2_dialog_message, null);

        // InitUX
        ((TextView) layout.findViewById(R.id.text_title)).setText(title_res);
        ((TextView) layout.findViewById(R.id.text_detail)).setText(detail_res);
        Button buttonCancel = (Button) layout.findViewById(R.id.buttonCancel);
        buttonCancel.setText(cancel_res);

        buttonCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (yesListener != null)
                    yesListener.onClick(view);
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Same non-cancelable behaviour as the overload above, with the title and detail given as
     * strings and the button label as a resource id.
     */
    public static void showMessageDialog(Context con, String title_message, String detail_message, int cancel_res, final View.OnClickListener yesListener) {

        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog dialog = new Dialog(con);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = inflater.inflate(R.layout.v2_dialog_message, null);

        // InitUX
        ((TextView) layout.findViewById(R.id.text_title)).setText(title_message);
        ((TextView) layout.findViewById(R.id.text_detail)).setText(detail_message);
        Button buttonCancel = (Button) layout.findViewById(R.id.buttonCancel);
        buttonCancel.setText(cancel_res);

        buttonCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (yesListener != null)
                    yesListener.onClick(view);
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Resource title with a string detail. It does not call setCancelable(false), so back or an
     * outside tap closes it without running yesListener.
     */
    public static void showMessageDialog(Context con, int title_res, String detail_message, int cancel_res, final View.OnClickListener yesListener) {

        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog dialog = new Dialog(con);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = inflater.inflate(R.layout.v2_dialog_message, null);

        // InitUX
        ((TextView) layout.findViewById(R.id.text_title)).setText(title_res);
        ((TextView) layout.findViewById(R.id.text_detail)).setText(detail_message);
        Button buttonCancel = (Button) layout.findViewById(R.id.buttonCancel);
        buttonCancel.setText(cancel_res);

        buttonCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (yesListener != null)
                    yesListener.onClick(view);
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Two-button dialog. Each button dismisses and then calls its own listener, and either
     * listener may be null. The dialog stays cancelable, so closing it with back calls neither
     * listener.
     */
    public static void showYesNoDialog(Context con, int title_res, int detail_res, int yes_res, int no_res, final View.OnClickListener yes_listener, final View.OnClickListener no_listener) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = inflater.inflate(R.layout.v2_dialog_yes_no, null);

        // init title and detail
        ((TextView) layout.findViewById(R.id.text_title)).setText(title_res);
        ((TextView) layout.findViewById(R.id.text_detail)).setText(detail_res);

        Button buttonYes = (Button)layout.findViewById(R.id.buttonYes);
        buttonYes.setText(yes_res);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (yes_listener != null)
                    yes_listener.onClick(view);
            }
        });

        Button buttonNo = (Button)layout.findViewById(R.id.buttonNo);
        buttonNo.setText(no_res);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (no_listener != null)
                    no_listener.onClick(view);
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Same two-button flow, with the title and detail passed as strings.
     */
    public static void showYesNoDialog(Context con, String title_message, String detail_message, int yes_res, int no_res, final View.OnClickListener yes_listener, final View.OnClickListener no_listener) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = inflater.inflate(R.layout.v2_dialog_yes_no, null);

        // init title and detail
        ((TextView) layout.findViewById(R.id.text_title)).setText(title_message);
        ((TextView) layout.findViewById(R.id.text_detail)).setText(detail_message);

        Button buttonYes = (Button)layout.findViewById(R.id.buttonYes);
        buttonYes.setText(yes_res);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (yes_listener != null)
                    yes_listener.onClick(view);
            }
        });

        Button buttonNo = (Button)layout.findViewById(R.id.buttonNo);
        buttonNo.setText(no_res);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (no_listener != null)
                    no_listener.onClick(view);
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Same two-button flow, with a resource title and a string detail.
     */
    public static void showYesNoDialog(Context con, int title_res, String detail_message, int yes_res, int no_res, final View.OnClickListener yes_listener, final View.OnClickListener no_listener) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = inflater.inflate(R.layout.v2_dialog_yes_no, null);

        // init title and detail
        ((TextView) layout.findViewById(R.id.text_title)).setText(title_res);
        ((TextView) layout.findViewById(R.id.text_detail)).setText(detail_message);

        Button buttonYes = (Button)layout.findViewById(R.id.buttonYes);
        buttonYes.setText(yes_res);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (yes_listener != null)
                    yes_listener.onClick(view);
            }
        });

        Button buttonNo = (Button)layout.findViewById(R.id.buttonNo);
        buttonNo.setText(no_res);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (no_listener != null)
                    no_listener.onClick(view);
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Single-choice list dialog with an optional confirm button in a footer row. A choice_item of
     * -1 leaves every row unchecked; any other value pre-checks that row. The Dialog is returned
     * so the caller can dismiss it itself, for example from the item listener.
     */
    public static Dialog showListDialog(Context con, int title_res, int yes_res, String[] items_string, int choice_item, final AdapterView.OnItemClickListener itemClickListener, final ListDialogOnClickListener yesClickListener) {

        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.v2_dialog_list, null);

        // Inflated with no parent and without attaching, because the ListView takes it later as a
        // footer view.
        View footLayout = inflater.inflate(R.layout.v2_list_footer, null, false);
        int listItemLayout = R.layout.v2_list_item_single_choice;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(con, listItemLayout, items_string);

        final Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final ListView listView = (ListView) layout.findViewById(R.id.alarm_list);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (choice_item != -1) // not allow -1
            listView.setItemChecked(choice_item, true);

        if (itemClickListener != null) {
            // The wrapper passes listView as the clicked view instead of the row view. The
            // caller's listener therefore receives the ListView both as parent and as view, and
            // position still identifies the row.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (itemClickListener != null)
                        itemClickListener.onItemClick(parent, listView, position, id);

                }
            });
        }

        ((TextView)layout.findViewById(R.id.text_title)).setText(title_res);

        Button buttonCancel = (Button) footLayout.findViewById(R.id.buttonCancel);

        // A yes_res of -1 hides the footer button instead of labelling it. The dialog stays
        // cancelable, so back or an outside tap can still close it.
        if (yes_res != -1) {
            buttonCancel.setText(yes_res);
            buttonCancel.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (yesClickListener != null)
                        yesClickListener.onClick(view, listView);
                }
            });
        } else {
            buttonCancel.setVisibility(View.GONE);
        }

        // Registers footLayout with footer as its data and marks it selectable. The footer becomes
        // the position after the last item: with 3 strings it is position 3.
        listView.addFooterView(footLayout, footer, true);

        dialog.setContentView(layout);
        dialog.show();

        return dialog;

    }

    /**
     * Date dialog built from the app's own layout instead of DatePickerDialog. Only its
     * OnDateSetListener signature is reused. The listener is called without a null check, so it
     * must be non-null.
     */
    public static void showDateDialog(Context con, final int title_res, final int yes_res, int no_res, final DatePickerDialog.OnDateSetListener dateSetListener) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = inflater.inflate(R.layout.v2_dialog_date_picker, null);

        final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datePicker);

        ((TextView) layout.findViewById(R.id.text_title)).setText(title_res);

        Button buttonYes = (Button)layout.findViewById(R.id.buttonYes);
        buttonYes.setText(yes_res);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // clearFocus commits any value still being typed into the picker's fields, so the
                // getters below return it instead of the previous value.
                datePicker.clearFocus();
                int year = datePicker.getYear();
                // DatePicker reports months from 0, so January arrives as 0 and December as 11.
                // This numbering is passed on as it is.
                int monthOfYear = datePicker.getMonth();
                int dayOfMonth = datePicker.getDayOfMonth();

                dateSetListener.onDateSet(datePicker, year, monthOfYear, dayOfMonth);
            }
        });

        // The negative button only dismisses; the date listener is not called.
        Button buttonNo = (Button)layout.findViewById(R.id.buttonNo);
        buttonNo.setText(no_res);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Time dialog built from the app's own layout that reports through TimePickerDialog's listener
     * type. The listener is called without a null check, so it must be non-null.
     */
    public static void showTimeDialog(Context con, final int title_res, final int yes_res, final int no_res, final TimePickerDialog.OnTimeSetListener timeSetListener) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = inflater.inflate(R.layout.v2_dialog_time_picker, null);

        final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timepicker);

        ((TextView) layout.findViewById(R.id.text_title)).setText(title_res);

        Button buttonYes = (Button)layout.findViewById(R.id.buttonYes);
        buttonYes.setText(yes_res);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                int hour;

                // getHour and getMinute exist only from API 23 (M). Older devices fall back to
                // getCurrentHour and getCurrentMinute, which return the same 0-23 hour and 0-59
                // minute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    hour = timePicker.getHour();
                } else {
                    hour = timePicker.getCurrentHour();
                }

                int min;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    min = timePicker.getMinute();
                } else {
                    min = timePicker.getCurrentMinute();
                }

                timeSetListener.onTimeSet(timePicker, hour, min);
            }
        });

        Button buttonNo = (Button)layout.findViewById(R.id.buttonNo);
        buttonNo.setText(no_res);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Duration picker that combines hours and minutes into total minutes and reports them through
     * NumberPicker's value-change callback. The new-value argument carries the total, and the
     * picker argument shows which case applied. The listener must be non-null.
     */
    public static void showHourMinDialog(final Context con, final int title_res, final int yes_res, final int no_res, final NumberPicker.OnValueChangeListener onValueChangeListener) {

        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = inflater.inflate(R.layout.v2_dialog_hour_min, null);

        final NumberPicker hourPicker = (NumberPicker) layout.findViewById(R.id.hourPicker);
        final NumberPicker minPicker = (NumberPicker) layout.findViewById(R.id.minPicker);

        // The range of 0-99 hours and 0-59 minutes caps the total at 99 * 60 + 59 = 5999 minutes.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(99);

        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);

        ((TextView) layout.findViewById(R.id.text_title)).setText(title_res);

        Button buttonYes = (Button)layout.findViewById(R.id.buttonYes);
        buttonYes.setText(yes_res);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // clearFocus commits text typed into either picker before getValue reads it.
                hourPicker.clearFocus();
                minPicker.clearFocus();

                int hour_value = hourPicker.getValue();
                int min_value = minPicker.getValue();

                // total minutes, at least 3
                int retValue = (hour_value * 60) + min_value;
                // A total under 3 is replaced by 3 and reported with minPicker as the source,
                // together with a toast. For example, 0 h 2 m gives 3. Otherwise the real total is
                // reported with hourPicker as the source: 1 h 30 m gives 90. The old-value
                // argument is always 0.
                if (retValue < 3) {
                    onValueChangeListener.onValueChange(minPicker, 0, 3);
                    Toast.makeText(con, R.string.min_value_3, Toast.LENGTH_LONG ).show();
                } else {
                    onValueChangeListener.onValueChange(hourPicker, 0, retValue);
                }
            }
        });

        // Cancel only dismisses, so onValueChangeListener is not called.
        Button buttonNo = (Button)layout.findViewById(R.id.buttonNo);
        buttonNo.setText(no_res);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * The same single-choice list as showListDialog, but with yes and no buttons from the layout
     * instead of a footer. Both buttons dismiss and then pass the ListView to their callbacks, so
     * either callback can read the checked row. This method returns nothing, unlike
     * showListDialog.
     */
    public static void showListYesNoDialog(Context con, int title_res, int yes_res, int no_res, String[] items_string, int choice_item, final AdapterView.OnItemClickListener itemClickListener, final ListDialogOnClickListener yesClickListener, final ListDialogOnClickListener noClickListener) {

        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.v2_dialog_list_yes_no, null);

        int listItemLayout = R.layout.v2_list_item_single_choice;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(con, listItemLayout, items_string);

        final Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final ListView listView = (ListView) layout.findViewById(R.id.alarm_list);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // A choice_item of -1 leaves every row unchecked, as in showListDialog.
        if (choice_item != -1) // not allow -1
            listView.setItemChecked(choice_item, true);

        if (itemClickListener != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (itemClickListener != null)
                        itemClickListener.onItemClick(parent, listView, position, id);
                }
            });
        }

        ((TextView)layout.findViewById(R.id.text_title)).setText(title_res);

        Button buttonYes = (Button)layout.findViewById(R.id.buttonYes);
        buttonYes.setText(yes_res);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (yesClickListener != null)
                    yesClickListener.onClick(view, listView);
            }
        });

        Button buttonNo = (Button)layout.findViewById(R.id.buttonNo);
        buttonNo.setText(no_res);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (noClickListener != null)
                    noClickListener.onClick(view, listView);
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Fetches the store details page for packageName with Jsoup and returns the trimmed text of
     * the first element with class content whose itemprop attribute is softwareVersion. The base
     * address comes from the system property viewcar.market, or from a built-in store address when
     * that property is unset. It returns null when no element matches or an IOException occurs.
     * The fetch is blocking network I/O, which Android refuses on the main thread, so call this
     * from a background thread.
     */
    public static String getMarketVersion(String packageName) {
        try {
            Document doc = Jsoup.connect(System.getProperty("viewcar.market", "https://play.google.com/store/apps/details?id=") + packageName).get();
            Elements Version = doc.select(".content");
            for (Element mElement : Version) {
                if (mElement.attr("itemprop").equals("softwareVersion")) {
                    return mElement.text().trim();
                }
            }
        } catch (IOException ex) {
            // Only IOException is caught here. The failure is printed and the method falls through
            // to return null.
            ex.printStackTrace();
        }
        return null;
    }

}
