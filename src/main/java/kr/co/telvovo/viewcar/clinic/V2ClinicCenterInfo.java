/*
 * Shows a repair shop's name, owner, phone and address, and lets the user call it or register it
 * for the selected vehicle. The values come from the MRepairShop given to newInstance(item). When
 * there is none, they come from a SharedPreferences file named after the selected vehicle's plate
 * name. onResume fills the text views through updateView. onClick either builds a tel: intent or
 * starts a background thread that sends the shop change through OnceMQTTComms. onDismissView
 * clears the shop, so a later refresh falls back to the stored preferences.
 */
package kr.co.telvovo.viewcar.clinic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import java.io.IOException;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;
import kr.co.telvovo.viewcar.widget.FontTextView;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class V2ClinicCenterInfo extends FragmentNavigatorChild implements OnClickListener {
	/**
	 * These four views are looked up again on every updateView call.
	 */
	FontTextView clinicInfo;
	FontTextView clinicEngName;
	FontTextView clinicTel;
	FontTextView clinicAddress;
	/**
	 * Shop to display; null means the stored per-vehicle preferences are used.
	 */
	private MRepairShop item;

	// clinic center change register code
	String clinicCode = "";

	public static V2ClinicCenterInfo newInstance() {
		return new V2ClinicCenterInfo();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.v2_clinic_center_info, container, false);
		// Both buttons route to onClick on this fragment.
		Tools.setOnClickListener(view, R.id.button_call, this);
		Tools.setOnClickListener(view, R.id.button_register, this);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateView();
	}

	@Override
	public void onUpdateView() {
		// Only sets the title and layout type; the text values are refreshed by onResume.
		setLayoutType(R.string.text_mycar_clinic_center_info,AppMainActivity.LAYOUT_SUB_PAGE);
		
	}

	private MVehicleInfo mVehicle;
	private MVIDevice mDevice;
	/**
	 * Set by updateView and by the register thread; it stays null if neither has found a selected
	 * vehicle.
	 */
	private SharedPreferences plateNumPrefs;
	public void updateView(){
		clinicInfo = (FontTextView)getView().findViewById(R.id.text_shop_name);
		clinicEngName = (FontTextView)getView().findViewById(R.id.change_clinic_ceo_name);
		clinicTel = (FontTextView)getView().findViewById(R.id.change_clinic_tel);
		clinicAddress = (FontTextView)getView().findViewById(R.id.change_clinic_address);
		
		if(this.item == null){
			mVehicle = VIDSharedPreference.getInstance(getActivity()).getSelectedVehicleInfo();
			
			if(mVehicle != null){
				// Each vehicle has its own preference file, keyed by plate name; every lookup
				// below defaults to "".
				plateNumPrefs = getActivity().getSharedPreferences(mVehicle.platename, getActivity().MODE_PRIVATE);
				clinicInfo.setText(plateNumPrefs.getString("vid_repairshop_name", ""));
				clinicEngName.setText(plateNumPrefs.getString("vid_repairshop_owner_user", ""));
				clinicTel.setText(plateNumPrefs.getString("vid_repairshop_phonenumber", ""));
				clinicAddress.setText(plateNumPrefs.getString("vid_repairshop_address", ""));
			}
			
		}else{
			clinicInfo.setText(item.getRepairshopname());
			clinicEngName.setText(item.getOwnerName());
			clinicTel.setText(item.getRepairshopphone());
			clinicAddress.setText(item.getAddress());
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_call:
			Intent intent = new Intent(
					Intent.ACTION_CALL);
			// This branch uses plateNumPrefs, which only updateView assigns. An empty stored
			// number leaves the intent without data, and then no call is started. ACTION_CALL needs
			// the CALL_PHONE permission.
			if(item == null){
				String phone = plateNumPrefs == null ? "" : plateNumPrefs.getString("vid_repairshop_phonenumber", "");
				if(!"".equals(phone)){
					intent.setData(Uri
							.parse(("tel:" + phone).trim())); 		
				}
			}else{
				// With a shop given, its phone is used without an empty check.
				intent.setData(Uri
						.parse(("tel:" + item.getRepairshopphone()).trim())); 		
			}
			if(intent.getData() != null){
				startActivity(intent);
			}
			break;

		case R.id.button_register:
            // Runs off the main thread. getActivity() is called inside it, so the fragment must
            // still be attached when the thread runs.
            new Thread(new Runnable(){
            	@Override
                public void run(){
                    OnceMQTTComms theNetworkService = new OnceMQTTComms(getActivity().getApplicationContext());
                    mVehicle = VIDSharedPreference.getInstance(getActivity()).getSelectedVehicleInfo();

                    if(mVehicle != null){
                        // Without a device for the vehicle, no request is sent.
                        mDevice = VIDSharedPreference.getInstance(getActivity()).getVIDeviceByVehicleID(mVehicle.getId());
                        plateNumPrefs = getActivity().getSharedPreferences(mVehicle.platename, getActivity().MODE_PRIVATE);
                        if(mDevice != null) {
                            vidCode = mDevice.getVidecode();
                            plateNumber = mVehicle.getPlatename();
                            // The phone number is read from personal preferences and passed
                            // through Tools.addHyphenToPhoneNumer before sending.
                            mobilePhone = Tools.addHyphenToPhoneNumer(
                                    V2PersonalPrefer.getMyPhoneNumber(getActivity()));

                            String repairShopCode;
                            // A given shop supplies its auth code; otherwise the stored
                            // "repairshopid" value is sent, which may be "".
                            if(item != null){
								repairShopCode = item.getRepairShopAuthCode();
                            }else{
								repairShopCode = plateNumPrefs.getString("repairshopid", "");
                            }

                            // Failures are only printed; the user gets no feedback and the fields
                            // keep their new values.
                            try {
                                theNetworkService.setChangeRepairShop(vidCode, mobilePhone, plateNumber,repairShopCode);
                            } catch (JsonGenerationException e) {
                                e.printStackTrace();
                            } catch (JsonMappingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (MqttPersistenceException e) {
                                e.printStackTrace();
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }).start();
			break;
		}
	}

	public static V2ClinicCenterInfo newInstance(MRepairShop item) {
		V2ClinicCenterInfo v2ClinicCenterInfo = new V2ClinicCenterInfo();
		v2ClinicCenterInfo.item = item;
		return v2ClinicCenterInfo;
	}

	@Override
	public void onDismissView() {
		// Dropped before the parent handles dismissal, so a reused instance shows the stored shop.
		item = null;
		super.onDismissView();
	}

    /**
     * These are written by the register thread and read only within it.
     */
    private String vidCode;
    private String plateNumber;
    private String mobilePhone;

}
