/*
 * Activity that only shows the suz_blackbox layout; it has no other state or logic.
 */
package kr.co.telvovo.viewcar.blackbox;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import kr.co.telvovo.viewcar.R;

public class BlackBox extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suz_blackbox);
	}
}
