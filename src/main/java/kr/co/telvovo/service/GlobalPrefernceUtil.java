/*
 * Reads the selected vehicle's phone number, VID code and VID password from stored preferences.
 * Each public getter first calls initPersonInfo, which reloads the shared static fields from
 * VIDSharedPreference on every call. The getter then returns one of those fields, so values always
 * reflect the current selection.
 */
package kr.co.telvovo.service;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.Tools;

public class GlobalPrefernceUtil {
	
	private static String mobilePhone;
	private static String vidCode;
	private static String vidPassword;
	private static MVehicleInfo mVehicle;
	private static MVIDevice mDevice;
	private static VIDSharedPreference theShared;
	private static String plateNumber;
	private static SharedPreferences plateNumPref;
	
	Context c;


	public static  String getPassword(Context c){
		initPersonInfo(c);
		return vidPassword;
		
	}
	public static  String getMobilePhone(Context c){
		initPersonInfo(c);
		return mobilePhone;
		
	}
	public static  String getvidCode(Context c){
		initPersonInfo(c);
		return vidCode;
		
	}
	public static boolean getAutoDrivingMontoring(Context c){
		boolean autoDInfoStart = false;
		initPersonInfo(c);
		
		if(mVehicle != null){
			// The preferences file is named after the plate. A missing key yields true. With no
			// selected vehicle, the result stays false.
			autoDInfoStart = c.getSharedPreferences(mVehicle.getPlatename(), Context.MODE_PRIVATE).getBoolean("vid_auto_dinfo_start", true);
		}		
		return autoDInfoStart;
		
	}

	/**
	 * Device, password and code are reset to null before the lookup. If no vehicle or device is
	 * selected, the getters return null rather than a value left over from an earlier call. The
	 * phone number is hyphenated by Tools before it is stored.
	 */
	private static void initPersonInfo(Context c){
		if(theShared == null){
			theShared = VIDSharedPreference.getInstance(c);
		}
		
		mobilePhone = Tools.addHyphenToPhoneNumer(V2PersonalPrefer.getMyPhoneNumber(c));
		mDevice = null;
		vidPassword = null;
		vidCode = null;
		mVehicle = 	VIDSharedPreference.getInstance(c).getSelectedVehicleInfo();
		if(mVehicle != null){
			int vehicleId = mVehicle.getId();
			mDevice =  VIDSharedPreference.getInstance(c).getVIDeviceByVehicleID(vehicleId);
			if(mDevice != null){
			vidPassword = mDevice.getVidPassword();
			}
		}
		// The VID code is set only when a device was found for the selected vehicle's id.
		if(mDevice != null){
			vidCode =  mDevice.getVidecode();
			if(mVehicle != null){
				plateNumber =  mVehicle.getPlatename();
			}
			
		}
	}
	}
