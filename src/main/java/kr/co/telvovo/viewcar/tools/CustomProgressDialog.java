/*
 * Shows a progress dialog built from the custom_dialog layout. Its close image dismisses it, and
 * its text view shows a stored message that can be set before or while the dialog is visible.
 */
package kr.co.telvovo.viewcar.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.telvovo.viewcar.R;

public class CustomProgressDialog extends ProgressDialog {

    ImageView closeButton;
    TextView messageText;
    String msg = "";

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context, String msg) {
        super(context);
        this.msg = msg;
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
            }
        });
        messageText = (TextView) findViewById(R.id.custom_dialog_msg);
        if (msg != null)
            messageText.setText(msg);
    }

    public void setMessageText(String msg) {
        this.msg = msg;
        // Calling show again on a visible dialog is how the new text reaches the view. When the
        // dialog is hidden, the text is only stored and is applied at the next show.
        if (isShowing())
            show();
    }


    @Override
    public void show() {
        // On first display super.show runs onCreate, so messageText is already looked up before it
        // is used here.
        super.show();
        if (msg != null)
            messageText.setText(msg);
    }

}
