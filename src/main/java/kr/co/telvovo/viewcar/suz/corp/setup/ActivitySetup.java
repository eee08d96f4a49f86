/*
 * Runs the vehicle setup wizard as a stack of fragments in one container, choosing the first
 * screen from the setup mode passed in the launching intent. Screens move forward through
 * pushFragment and back through popFragment, and a fragment ends the wizard by calling
 * onCompleteSetup, which closes the activity with RESULT_OK. The back key pops a screen while more
 * than one is stacked, and at the first screen asks before leaving. setupMode and the
 * location-collection code are static, so every instance and every caller share them. The static
 * enableCollectLBCVID checks decide from four digits inside a VID code whether location collection
 * is allowed.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.viewnavigator.IFragmentNavigator;

public class ActivitySetup extends FragmentActivity implements IFragmentNavigator,IApplicationSetup {

	/**
	 * Only the string value of each key is compared, so renaming a constant leaves its key
	 * unchanged, while editing the string gives a different key.
	 */
	public static final String VID_PKEY_MANUFACTURER = "manufacturer";
	public static final String VID_PKEY_TYPENAME = "typename";
	public static final String VID_PKEY_MODELNAME = "modelname";
	public static final String VID_PKEY_YEAR = "year";
	public static final String VID_PKEY_FUEL = "fuel";
	public static final String VID_PKEY_VOLUME = "volume";
	public static final String VID_PKEY_TRANSMISSION = "transmission";
	public static final String VID_PKEY_TOTALDISTANCE = "totaldistance";
	public static final String VID_PKEY_PASSWORD = "vidpassword";
	public static final String VID_PKEY_SAVE_PARKING_LOCATION = "save_parking_location";
	public static final String VID_PKEY_VIDCODE = "vidcode";
	public static final String VID_PKEY_REPAIRSHOPID = "repairshopid";
	public static final String VID_PKEY_FUEL_EFFECIENCY_AVG = " fuel_effeciency_avg";
	public static final String VID_PKEY_PLATENUMBER = "plate_number";
	public static final String VID_PKEY_BLACKBOX = "vid_blackbox_enable";
	public static final String VID_PKEY_EASY_DOOR_OPEN = "vid_easy_door_open_enable";
	public static final String VID_PKEY_AUTO_BT_ON = "vid_auto_bt_on";
	public static final String VID_PKEY_AUTO_DINFO_START = "vid_auto_dinfo_start";
	public static final String VID_PKEY_AUTO_DINFO_UPDATE = "vid_auto_dinfo_update";
	public static final String VID_PKEY_HOLD_DOOR_REMOTE = "vid_hold_door_remote";
	public static final String VID_PKEY_DOOR_ONOFF = "vidauto_door_onoff";
	public static final String VID_PKEY_AUTO_DOOR_ON = "vid_auto_door_on";
	public static final String VID_PKEY_AUTO_DOOR_OFF = "vid_auto_door_off";
	public static final String VID_PKEY_DOOR_ONOFF_ALERT = "enable_vidhorn_id";
	public static final String VID_BCM_CLOSE_TIME_OUT = "vid_bcm_close_time_outs";
	
	// BCM to DINFO Send A2
	public static final String VID_BCM_SUPPORT = "bcm_support";
	
	// Usage Enable Flag preferences key
	public static final String VID_PKEY_REPAIRSHOP_ENABLE = "repairshopenable";
	public static final String VID_PKEY_VIDADD = "vidadd";
	public static final String VID_PKEY_VIDSELECT = "vidselect";
	
	public static final String VID_REPAIRSHOP_NAME = "vid_repairshop_name";
	public static final String VID_REPAIRSHOP_PHONE = "vid_repairshop_phonenumber";
	public static final String VID_REPAIRSHOP_ADDRESS = "vid_repairshop_address";
	public static final String VID_REPAIRSHOP_USER = "vid_repairshop_user";
	public static final String VID_REPAIRSHOP_OWNER_NAME = "vid_repairshop_owner_user";
	public static final String VID_REPAIRSHOP_SERVER_ID = "vid_repairshop_server_id";
	
	public static final String VID_SUPPLY_LIST_ID = "vid_supply_list_id";
	
	public static final String VID_PKEY_FWVERSION_WRIITEN = "vid_fw_version_written";
	public static final String VID_PKEY_FWVERSION_CHECK_DATE = "vid_fw_version_check_date";
	

	
	public IFragmentCreateListener theOnCreateListner;

	/**
	 * Keeps only the listener set last, and stores null as given.
	 */
	public void setCreatedListner(IFragmentCreateListener onCreateLisnter){
		theOnCreateListner=onCreateLisnter;
	}
	//Setup Mode
	static public final String SETUP_MODE = "setup_mode";
	static public final int VIRGIN_INSTALL=1; //첫 설치 시
	static public final int ADD_MODIFY=2;    // 기존차량중에 수정 하기
    static public final int VIRGIN_CORP_INSTALL = 3; // 업체코드로 시동
	static public final int ONLY_PAIRING =4; // 페이링만 시도  
	static public final int CHANGE_PASSWORD = 5; // PASSWORD Change.
	static public final int ADD_VEHICLE = 6; // ADD
	
	static public final int DISPATCH_VEHICLE_FROM_MENU=7; // 메뉴에서 차데스 호출.
	
	public Fragment currentFragment;
	/**
	 * Static, so it outlives the activity and is overwritten by each onCreate; -1 matches no mode
	 * until then.
	 */
	static public int setupMode=-1;
	
	/**
	 * Starts empty, so the no-argument enableCollectLBCVID returns false until setEnbleLBSVidecode
	 * stores a code of at least 14 characters.
	 */
	static String enbleLBSVIDCode="";
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_suz_setup_main);

		setupMode = getIntent().getIntExtra(SETUP_MODE, VIRGIN_INSTALL);
		
		// On recreation the fragment manager restores the back stack itself, and pushing again
		// here would stack a duplicate first screen.
		if (savedInstanceState == null) {
			setupFragment();
		}
 
	}
 	
 	/**
 	 * ADD_MODIFY, ADD_VEHICLE and ONLY_PAIRING all open V2SetupUsage with the mode passed on; for
 	 * DISPATCH_VEHICLE_FROM_MENU or any other value no fragment is pushed.
 	 */
 	public void setupFragment(){
 		if (setupMode==VIRGIN_INSTALL){
			pushFragment(V2SetupUser.newInstance(), false);
		}else if (setupMode==ADD_MODIFY||setupMode==ADD_VEHICLE){
			pushFragment(V2SetupUsage.newInstance(setupMode), false);
		}else if (setupMode==VIRGIN_CORP_INSTALL){
			pushFragment(V2SetupCorpCode.newInstance(), false);
		}else if (setupMode==ONLY_PAIRING){
			pushFragment(V2SetupUsage.newInstance(setupMode), false);
		}else if (setupMode==CHANGE_PASSWORD){
			pushFragment(V2SetupVidPassword.newInstance(setupMode), false);
		}
 	}
	 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 handles only the first press, so a held back key does not pop several
		// screens.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			   if(!popFragment(true)){
				   // In password-change mode "yes" only finishes this activity; in every other
				   // mode "yes" sends the task to the back and kills the whole process.
				   if(setupMode==CHANGE_PASSWORD){
					   Tools.showYesNoDialog(this, R.string.pop_up_title, R.string.password_remake_cancel,R.string.yes, R.string.no,new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						} );
					   
				   }else{
					   
 				   Tools.showYesNoDialog(this, R.string.setup_quit_title, R.string.setup_quit_message,R.string.yes, R.string.no,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						   moveTaskToBack(true);
					       android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				} );
				   }
			}
	        // Returning true consumes every first back press, so the default handling never
	        // finishes the activity by itself.
	        return true;
        }
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCompleteSetup() {
		finishSetup(RESULT_OK);
	}
	
	private void finishSetup(int resultCode){
		// The result is set before finish so that the caller receives it.
		setResult(resultCode);
		finish();
	}

	@Override
	public void pushFragment(Fragment fragment, boolean animation) {
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The four animations are enter, exit, pop-enter and pop-exit, so a new screen slides in
		// from the right and, when popped, slides back out to the right.
		if(animation) ft.setCustomAnimations(R.anim.slide_in_right,android.R.anim.fade_out,android.R.anim.fade_in,R.anim.slide_out_right);
		ft.replace(R.id.fragment_container, fragment);
		currentFragment=fragment;
		// Even the first screen is recorded, so after one push the back stack holds 1 entry and
		// each later push adds one.
		ft.addToBackStack(null);
		ft.commit();		
	}
	
	public Fragment getCurrentFragment(){
		return currentFragment;
	}

	@Override
	public boolean popFragment(boolean animation) {
		boolean result=false;
		FragmentManager fm=getSupportFragmentManager(); 
		// With only 1 entry nothing is popped and false is returned, so the first screen is never
		// removed and the container never goes empty.
		if(fm.getBackStackEntryCount()>1){
			fm.popBackStack();
			result=true;
		}
		return result;
	}
	
	@Override
	public boolean popAllFragment(boolean animation) {
		// Always returns false and pops nothing, whatever the argument.
		return false;
	}

	// LBS 수집 허용 여부: VID 코드의 10~13번째 자리 숫자 범위로 판단
	public static boolean enableCollectLBCVID(String strCode){

		// A null code throws NullPointerException at the length check instead of returning false.
		boolean isReturn=false;

		String code =strCode;

		// A code of fewer than 14 characters returns false, so substring below always has
		// indices 10 to 13 available.
		if(code.length()>13){

			// Takes the four characters at indices 10 to 13; for example, "0800" there gives 800.
			String  Fourdigiti=code.substring(10,14);

			try{
				// Non-digit characters throw NumberFormatException, which is caught below and
				// leaves the result false.
				int  num =Integer.parseInt(Fourdigiti);
				// Allowed values are 701 to 1000, 1601 to 1650, 1801 to 1825, 1831 to 1845, 1901
				// to 2000, and exactly 2 or 9; for example, 800 gives true and 1826 gives false.
				if (num>=701  && num<=1000){
					isReturn=true;
				}else if(num>=1901 && num<=2000){
					isReturn=true;
				}else if(num>=1601 && num<=1650){
					isReturn=true;
				}else if(num>=1801 && num<=1825){
					isReturn=true;
				}else if(num>=1831 && num<=1845){
					isReturn=true;
				}else if(num == 2){
					isReturn=true;
				}else if(num == 9){
					isReturn=true;
				}else if(code.equals("IVC1O113KR0001404")){
					isReturn=true;
				}else if(code.equals("IVC1O113KR0001912")){
					isReturn=true;
				}

			}catch (NumberFormatException e){
			}

		}
				
		return  isReturn;
	} 
	
	
	
	
	
	
	/**
	 * Checks the code last given to setEnbleLBSVidecode; if that was null, this throws
	 * NullPointerException.
	 */
	public static boolean enableCollectLBCVID(){
		return enableCollectLBCVID(enbleLBSVIDCode);
 	}
	
	public static void setEnbleLBSVidecode(String code ){
		enbleLBSVIDCode=code;
	}
	
}
