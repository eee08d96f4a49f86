/*
 * Shows the custom_dialog layout as a countdown that appends the remaining seconds to its message.
 * A Handler ticks it once per second until time runs out; the dialog then dismisses itself and
 * calls an optional listener. The close image takes the same dismiss-and-notify path, so the
 * listener gets onTimeout for a manual close as well.
 */
package kr.co.telvovo.viewcar.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.telvovo.viewcar.R;

public class TimeOutProgressDialog extends ProgressDialog implements Runnable {

    ImageView closeButton;
    TextView messageText;
    int time_out = 0;
    int time_progress = 0;
    /**
     * A Handler created this way binds to the constructing thread's Looper, so the dialog must be
     * built on a thread that has one.
     */
    Handler handler = new Handler();
    String msg = "";
    ITimeoutEventListener listener;

    public TimeOutProgressDialog(Context context) {
        super(context);
    }

    public TimeOutProgressDialog(Context context, int timeout) {
        super(context);
        time_out = timeout;
    }

    public TimeOutProgressDialog(Context context, int timeout, ITimeoutEventListener listener) {
        super(context);
        time_out = timeout;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        closeButton = (ImageView) findViewById(R.id.dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        });
    }

    public void setMessageText(String msg) {
        this.msg = msg;
    }


    @Override
    public void show() {
        super.show();
        messageText = (TextView) findViewById(R.id.custom_dialog_msg);
        // When the stored message is empty, the layout's current text becomes the base that every
        // later tick reuses.
        if (this.msg.equals("")) {
            msg = (String) messageText.getText();
        }
        String upMsg = msg + "  " + (time_out - time_progress) + " sec";
        messageText.setText(upMsg);

        handler.postDelayed(this, 1000);
    }


    @Override
    public void run() {

        // Once the dialog is dismissed, run does nothing and posts no further tick, which ends the
        // countdown.
        if (isShowing()) {
            // With time_out 3, the text reads 3 sec at show, then 2, 1 and 0 on ticks one to
            // three. The fourth tick sees 3 > 2, dismisses and notifies about four seconds after
            // show.
            if (time_progress > time_out - 1) {
                dismiss();

                if (listener != null) {
                    listener.onTimeout();
                }
            } else {
                ++time_progress;
                String upMsg = msg + "  " + (time_out - time_progress) + " sec";
                messageText.setText(upMsg);
                handler.postDelayed(this, 1000);
            }

        }
    }

    public interface ITimeoutEventListener {
        void onTimeout();
    }
}
