/*
 * An activity that logs once and finishes itself in onCreate, so starting it leaves no screen
 * behind.
 */
package kr.co.telvovo.viewcar;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/*
 * 생성 즉시 종료되는 액티비티.
 */
public class AvoidSmartManagerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("AvoidSmartManager", "AvoidSmartManagerActivity onCreate");
		finish();
	}	
}
