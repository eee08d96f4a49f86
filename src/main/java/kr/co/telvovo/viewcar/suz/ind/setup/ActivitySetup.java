/*
 * Runs the setup flow as one FragmentActivity whose screens are fragments swapped inside
 * fragment_container. onCreate reads the mode from the launching Intent into the static setupMode
 * and, on a fresh start only, pushes the first screen for that mode. Later screens arrive through
 * pushFragment, which records every step on the back stack. Back pops steps until only the first
 * screen is left, then asks whether to leave. Fragments report the end through onCompleteSetup,
 * which hands RESULT_OK back to the caller. The class also declares key names for vehicle settings
 * and a static check over a stored vehicle code.
 */
package kr.co.telvovo.viewcar.suz.ind.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.suz.corp.setup.V2SetupCorpCode;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.viewnavigator.IFragmentNavigator;

public class ActivitySetup extends FragmentActivity implements IFragmentNavigator, IApplicationSetup {
    /**
     * Values for the SETUP_MODE extra; setupFragment chooses the first screen from them, and
     * ADD_MODIFY, ADD_VEHICLE and ONLY_PAIRING all open V2SetupUsage with the mode passed on.
     */
    public static final int VIRGIN_INSTALL = 0x01;
    public static final int ADD_MODIFY = 0x02;
    public static final int VIRGIN_CORP_INSTALL = 0x03;
    public static final int ONLY_PAIRING = 0x4;
    public static final int CHANGE_PASSWORD = 0x5;

    public static final int ADD_VEHICLE = 0x6;
    public static final int DISPATCH_VEHICLE_FROM_MENU = 0x7;

    /**
     * Static, so one value is shared by every instance and readable without one; it stays -1 until
     * onCreate runs and is overwritten on every onCreate, recreation included.
     */
    public static int setupMode = -1;

    /**
     * Holds the fragment most recently given to pushFragment; popping does not change it.
     */
    public Fragment currentFragment;

    public IFragmentCreateListener theOnCreateListner;

    public static final String SETUP_MODE = "setup_mode";

    /**
     * Key names for vehicle details and feature options, declared here for use by other classes.
     */
    public final static String VID_PKEY_VIDCODE = "vidcode";
    public final static String VID_PKEY_PLATENUMBER = "plate_number";
    public final static String VID_PKEY_MANUFACTURER = "manufacturer";
    public final static String VID_PKEY_TYPENAME = "typename";
    public final static String VID_PKEY_MODELNAME = "modelname";
    public final static String VID_PKEY_YEAR = "year";
    public final static String VID_PKEY_FUEL = "fuel";
    public final static String VID_PKEY_VOLUME = "volume";
    public final static String VID_PKEY_TRANSMISSION = "transmission";
    public final static String VID_PKEY_TOTALDISTANCE = "totaldistance";
    public final static String VID_PKEY_REPAIRSHOPID = "repairshopid";
    public final static String VID_PKEY_PASSWORD = "vidpassword";
    public final static String VID_PKEY_DOOR_ONOFF = "vidauto_door_onoff";
    public final static String VID_PKEY_VIDSELECT = "vidselect";
    public final static String VID_PKEY_VIDADD = "vidadd";
    public final static String VID_PKEY_DOOR_ONOFF_ALERT = "enable_vidhorn_id";
    public final static String VID_PKEY_REPAIRSHOP_ENABLE = "repairshopenable";
    public final static String VID_PKEY_AUTO_DOOR_ON = "vid_auto_door_on";
    public final static String VID_PKEY_AUTO_DOOR_OFF = "vid_auto_door_off";
    public final static String VID_PKEY_SAVE_PARKING_LOCATION = "save_parking_location";
    public final static String VID_PKEY_BLACKBOX = "vid_blackbox_enable";
    public final static String VID_PKEY_AUTO_DINFO_UPDATE = "vid_auto_dinfo_update";
    public final static String VID_PKEY_AUTO_BT_ON = "vid_auto_bt_on";
    public final static String VID_PKEY_EASY_DOOR_OPEN = "vid_easy_door_open_enable";
    public final static String VID_PKEY_HOLD_DOOR_REMOTE = "vid_hold_door_remote";
    public final static String VID_PKEY_AUTO_DINFO_START = "vid_auto_dinfo_start";

    public final static String VID_PKEY_FUEL_EFFECIENCY_AVG = " fuel_effeciency_avg";

    public final static String VID_BCM_CLOSE_TIME_OUT = "vid_bcm_close_time_outs";
    public final static String VID_BCM_SUPPORT = "bcm_support";

    public final static String VID_PKEY_FWVERSION_CHECK_DATE = "vid_fw_version_check_date";
    public final static String VID_PKEY_FWVERSION_WRIITEN = "vid_fw_version_written";

    public final static String VID_SUPPLY_LIST_ID = "vid_supply_list_id";

    public final static String VID_REPAIRSHOP_NAME = "vid_repairshop_name";
    public final static String VID_REPAIRSHOP_PHONE = "vid_repairshop_phonenumber";
    public final static String VID_REPAIRSHOP_ADDRESS = "vid_repairshop_address";
    public final static String VID_REPAIRSHOP_SERVER_ID = "vid_repairshop_server_id";
    public final static String VID_REPAIRSHOP_OWNER_NAME = "vid_repairshop_owner_user";
    public final static String VID_REPAIRSHOP_USER = "vid_repairshop_user";

    public void setCreatedListner(IFragmentCreateListener onCreateLisnter) {
        theOnCreateListner = onCreateLisnter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_suz_setup_main);

        Intent intent = getIntent();
        // A launch Intent without the extra falls back to VIRGIN_INSTALL.
        setupMode = intent.getIntExtra(SETUP_MODE , VIRGIN_INSTALL);
        // On recreation the FragmentManager restores the back stack by itself, so pushing here
        // again would stack a second copy of the first screen.
        if (savedInstanceState == null) {
            setupFragment();
        }
    }


    /**
     * Each branch pushes without animation and onto the back stack, giving the single entry that
     * popFragment keeps as its floor; a mode with no branch here pushes nothing.
     */
    public void setupFragment(){
        if(setupMode == VIRGIN_INSTALL) {
            pushFragment(V2SetupUser.newInstance(), false);
        }else if(setupMode == ADD_MODIFY|| setupMode ==ADD_VEHICLE){
            pushFragment(V2SetupUsage.newInstance(setupMode), false);
        }else if(setupMode == VIRGIN_CORP_INSTALL){
            pushFragment(V2SetupCorpCode.newInstance(), false);
        }else if(setupMode == ONLY_PAIRING ){
            pushFragment(V2SetupUsage.newInstance(setupMode), false);
        }else if(setupMode == CHANGE_PASSWORD){
            pushFragment(V2SetupVidPassword.newInstance(setupMode), false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;

        // Only the first Back press is handled here; key repeats from a held Back and all other
        // keys go to the default handling, while this branch returns true to consume the press.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){

            // popFragment returns false only when the first screen is the sole entry, so the
            // dialog appears instead of an empty container.
            if(!popFragment(true)){
                // When changing the password, Yes closes just this activity and No runs an empty
                // handler.
                if(setupMode ==CHANGE_PASSWORD){
                    Tools.showYesNoDialog(this, R.string.pop_up_title, R.string.password_remake_cancel, R.string.yes, R.string.no, new View.OnClickListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                }else {
                    Tools.showYesNoDialog(this, R.string.setup_quit_title, R.string.setup_quit_message, R.string.yes, R.string.no, new View.OnClickListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onClick(View v) {
                            // Yes sends the task to the background and then ends the whole
                            // process, not only this activity.
                            moveTaskToBack(true);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        }else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }

    @Override
    public void onCompleteSetup() {
        finishSetup(Activity.RESULT_OK);
    }

    private void finishSetup(int resultCode){
        // setResult has to come before finish for the result code to reach the activity that
        // started this one.
        setResult(resultCode);
        finish();
    }

    @Override
    public void pushFragment(Fragment fragment, boolean animation) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if(animation){
            // The four animations are enter, exit, pop enter and pop exit, so a push slides the
            // new screen in from the right and a pop slides it out to the right.
            ft.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.fade_in, R.anim.slide_out_right);
        }

        // replace removes the previous screen, and addToBackStack lets popBackStack bring it back;
        // the first screen is added too, which is why popFragment needs more than one entry.
        ft.replace(R.id.fragment_container, fragment);
        currentFragment = fragment;
        ft.addToBackStack(null);
        // commit is scheduled rather than run at once, so the back stack count changes only after
        // the transaction executes.
        ft.commit();
    }

    public Fragment getCurrentFragment(){
        return currentFragment;
    }

    @Override
    public boolean popFragment(boolean animation) {
        boolean ret = false;

        FragmentManager fm = getSupportFragmentManager();

        // Example: first screen plus two pushes gives a count of 3, and one pop leaves 2; at a
        // count of 1 nothing is popped and false tells onKeyDown to show the quit dialog.
        if(fm.getBackStackEntryCount() > 1){
            fm.popBackStack();
            ret= true;
        }else{
            ret= false;
        }

        return ret;
    }


    /**
     * Process-wide code read by the no-argument enableCollectLBCVID and replaced through
     * setEnbleLBSVidecode.
     */
    static String enbleLBSVIDCode ="";
    /**
     * Parses the four characters at indexes 10 to 13 as an integer and checks it against fixed
     * ranges. For example, "0750" gives 750, which falls in 701..1000 and returns true. Codes
     * shorter than 14 characters return false, and null throws NullPointerException. Non-numeric
     * digits are caught and return false.
     */
    public static boolean enableCollectLBCVID(String strCode)
    {
        boolean isReturn = false;

        String code = strCode;
        if(code.length() >= 14)
        {
            String Fourdigiti;
            int fouredigitInteger = 0 ;
            // substring(10,14) takes the four characters at indexes 10 through 13, which is why at
            // least 14 characters are required.
            Fourdigiti = code.substring(10,14);
            try
            {
                fouredigitInteger = Integer.parseInt(Fourdigiti);

                // Ranges are checked in order and the first match wins; for example "1905" parses
                // to 1905 and passes, while "1826" falls between 1825 and 1831 and fails every
                // range.
                if( 701 <= fouredigitInteger && fouredigitInteger <= 1000) isReturn = true;
                else if( 1901 <= fouredigitInteger && fouredigitInteger <= 2000 ) isReturn = true;
                else if( 1601 <= fouredigitInteger && fouredigitInteger <= 1650)  isReturn = true;
                else if( 1801 <= fouredigitInteger && fouredigitInteger <= 1825)  isReturn = true;
                else if( 1831 <= fouredigitInteger && fouredigitInteger <= 1845 ) isReturn = true;
                else if( fouredigitInteger == 2 ) isReturn = true;
                else if( fouredigitInteger == 9 ) isReturn = true;
                else if (code.equals("IVC1O113KR0001404") ) isReturn = true;
                else if (code.equals("IVC1O113KR0001912") ) isReturn = true;
                else  isReturn = false;

            }
            catch(NumberFormatException e){}

        }
        return isReturn;
    }

    public static boolean enableCollectLBCVID()
    {
        // Checks whatever code was last stored; if null was stored, the overload with a parameter
        // throws.
        return  enableCollectLBCVID(enbleLBSVIDCode);
    }
    public static void setEnbleLBSVidecode(String s)
    {
        enbleLBSVIDCode=s;
    }

    @Override
    public boolean popAllFragment(boolean animation) {
        return false;
    }
}
