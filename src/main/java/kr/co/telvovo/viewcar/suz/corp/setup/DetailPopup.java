/*
 * Builds a title-less dialog with a scrolling text and a confirm button that closes it.
 * newInstance stores the text in the fragment's arguments, and onCreateView reads it back from
 * them each time the view is built.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import kr.co.telvovo.viewcar.R;

/**
 * Dialog showing one agreement text in full (service clause, private information, location
 * service). The views are built here; the text is kept in the arguments so a re-created dialog
 * shows it again.
 */
public class DetailPopup extends DialogFragment implements View.OnClickListener {
	/**
	 * Key under which newInstance stores the text and onCreateView reads it; both must use this
	 * same key.
	 */
	private static final String ARG_TEXT = "text";

	/**
	 * Use this rather than the constructor: onCreateView reads getArguments() without a null
	 * check, so a fragment with no arguments fails there.
	 */
	public static DetailPopup newInstance(String text) {
		DetailPopup frag = new DetailPopup();
		Bundle args = new Bundle();
		args.putString(ARG_TEXT, text);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the dialog is created, which is why it sits in onCreate; theme 0 keeps
		// the default theme.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView text = new TextView(getActivity());
		text.setText(getArguments().getString(ARG_TEXT));
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(text);
		// Height 0 with weight 1 gives the scroll view whatever height the button leaves, so a
		// long text scrolls instead of pushing the button out of the dialog.
		layout.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		Button confirm = new Button(getActivity());
		confirm.setId(R.id.btn_confirm);
		confirm.setText(R.string.confirm);
		confirm.setOnClickListener(this);
		layout.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button has this listener, so any click here closes the dialog.
		dismiss();
	}
}
