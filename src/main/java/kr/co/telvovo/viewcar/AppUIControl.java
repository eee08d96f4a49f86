/*
 * Starts AppMainActivity from the service in a new task, passing one boolean extra that tells the
 * activity how to open: in background mode, or to send an SOS request.
 */
package kr.co.telvovo.viewcar;

import android.content.Intent;

import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;

/**
 * VehicleFrontEndService APP UI와의 연결 제어 클래스
 */
public class AppUIControl {

	private static final String TAG = "AppUIControl";
	VehicleFrontEndService theService;
	VIJobManager mOBDManager;
	
	public AppUIControl(VehicleFrontEndService service) {
		theService = service;
	}
	
	// 백그라운드 모드로 MainActivity를 띄운다.
	public void goToSingleApp() {
		LogMgt.debug(TAG, "============= goToSingleApp ============= goToSingleApp  ");
		Intent entryIntent = new Intent(theService, AppMainActivity.class);
		
		entryIntent.putExtra("backgroundMode", true);
		// FLAG_ACTIVITY_NEW_TASK is required because the start comes from a service context, which
		// has no task of its own; without it startActivity throws.
		entryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		theService.startActivity(entryIntent);
	}
	
	// 긴급구조(SOS)를 요청하기 위하여 MainActivity Intent로 넘겨준다.
	public void sendSOSMessageBYUI() {
		LogMgt.debug(TAG, "============= sendSOSMessageBYUI ============= sendSOSMessageBYUI  ");
		Intent entryIntent = new Intent(theService, AppMainActivity.class);
		
		entryIntent.putExtra("sosMessage", true);
		entryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		theService.startActivity(entryIntent);
	}
	 
}
