/*
 * Shows a countdown dialog that sends an SOS text message to chosen numbers unless the user
 * cancels first. onCreate builds one background network job and one CountDownTimer. When the count
 * reaches zero, or the send-now button is pressed, sendSOSMessage reads the recipient flags and
 * message text from the "setsosmain" preferences. It fills the shared address and message fields
 * and starts the job, which retries the send and shows the result before dismissing the dialog.
 * The accident flag set through newInstance must be in place before onCreate, because it picks
 * both the shorter countdown and the airbag settings.
 */
package kr.co.telvovo.viewcar.suz.sos;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.SoundManager;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.ViewCarRingtoneManager;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class V2SOSMain extends DialogFragment implements View.OnClickListener {
	public static final String fTAG = "SOS_DIALOG_FRAGMENT";
	Context context = null;

	private CountDownTimer timer;
	/**
	 * Number currently shown on the dialog; onTick lowers it by one before redrawing the two digit
	 * views.
	 */
	int second = 0;

	String sResult = "";

	OnceMQTTComms theComs;
	
	String address = "";
	String message = "";
	TextView firstNumber = null;
	TextView secondNumber= null;

	boolean isCarAccident = false;

	int n_RetrialCount = 0;

	private Location theLatestLocation;
	/**
	 * The location read here is used twice: sendSOSMessage builds the message text from it, and
	 * the background job sends its raw coordinates. While it is null, neither the text nor the job
	 * includes coordinates.
	 */
	public void setLatestLocaton(Location theLatestLocation) {
		Log.d(fTAG,"setLatestLocaton");
		this.theLatestLocation = theLatestLocation;
	}

	public static V2SOSMain newInstance(){
		return new V2SOSMain();
	}
	
	/**
	 * With accident true the countdown lasts 5 seconds instead of 31, and sendSOSMessage uses the
	 * air_* preference keys instead of the sos_* ones.
	 */
	public static V2SOSMain newInstance(boolean accident){
		Log.d(fTAG,"newInstance");
		V2SOSMain sosMain = V2SOSMain.newInstance();
		sosMain.setAccidentTime(accident);
		return sosMain;
	}

	private void setAccidentTime(boolean accident) {
		isCarAccident = accident;
	}

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);


		Log.d(fTAG,"onCreate");

    	VIDSharedPreference theShared 
    		= VIDSharedPreference.getInstance(getActivity().getApplicationContext());
		MVehicleInfo mInfo = theShared.getSelectedVehicleInfo();

		mSoundManager = SoundManager.instance(getActivity());
		
		// Without a selected vehicle only a toast appears and no timer is created, so onClick
		// ignores both buttons because it checks timer first.
		if(mInfo==null){
			Toast toast 
			= Toast.makeText(getActivity(), R.string.notify_add_vehicle, Toast.LENGTH_SHORT);
			toast.show();
		}else{
			//SOS 타이머 시작 
			context = getActivity().getApplicationContext();
			// seconds shown to the user before the SOS is sent
			second = 31;
			
			theComs = new OnceMQTTComms(getActivity().getApplicationContext());
			// Built once here but started only by sendSOSMessage, after that method has filled the
			// message and address fields the job reads.
			mSmsAsyncNetworkService = new AsyncMQTTService<Integer>(getActivity(), 
					new AsyncMQTTService.IMQTTService<Integer>(){
						@Override
						public Integer doNetworkJob(
								OnceMQTTComms NetworkServiceHandler) throws Exception {
							int result = -1;
							int retrial = 0;
							
							// Looks up the selected vehicle again at send time and finds its
							// registered device by the vehicle id.
							MVehicleInfo mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
							VIDSharedPreference theShared 
								= VIDSharedPreference.getInstance(getActivity());
							MVIDevice mDevice = theShared.getVIDeviceByVehicleID(mInfo.id);

							Log.d(fTAG, "doNetworkJob");
							
							String s;
							// retry sending up to 10 times until the server reports success
							while(result != 0 && retrial < 10){
								s = V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext());
								String phoneNumber = Tools.addHyphenToPhoneNumer(s);
								// Replaces the two longer city-name suffixes with the plain one on
								// every attempt; the original message field is left unchanged.
								String sendingMessage = message.replace("특별시", "시").replace("광역시", "시");

								LogMgt.debug( "sendSmsMessage", "Try to Send SOS SMS ["+sendingMessage+"]");
							
								// Requires a selected vehicle with a registered device; without a
								// location fix the coordinates are sent empty. message and address are read from
								// the fields that sendSOSMessage fills before execute().
								result = NetworkServiceHandler.sendSMS(
									mDevice.getVidecode(), 
									phoneNumber, 
									address, 
									sendingMessage,
									mInfo.getPlatename(),
									theLatestLocation != null ? String.valueOf(theLatestLocation.getLatitude()) : "",
									theLatestLocation != null ? String.valueOf(theLatestLocation.getLongitude()) : "");
								retrial++;
							}

							// The loop runs at least once, so the result always comes from
							// sendSMS: 0 after any successful try, otherwise the code from the
							// tenth failed try.
							return result;
						}

						@Override
						public void doPostNetworkJob(Integer result) {
							// A null result shows no toast and leaves the dialog open; any
							// non-null value shows one of the two outcome messages and dismisses.
							if(result!=null &&  (result instanceof Integer))
							{
								int n = result.intValue();
								if(n!=0){
									LogMgt.debug("sendSmsMessage", "fail to send message");

									sResult = getString(R.string.sos_fail_send_message);
								}else{
									sResult = getString(R.string.sos_success_send_message);
								}
	
								Toast showMsg = Toast.makeText(context, sResult, Toast.LENGTH_SHORT); 
								showMsg.setGravity(Gravity.CENTER, 0, 0);
								showMsg.show();
								
								dismiss();
							}
						}
					}, null);
			
			//타이머 
			int countTime = 32;
			if(isCarAccident)
			{
				countTime = 6;
				second = 5;
			}
			
			timer = new CountDownTimer(countTime * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					
					Log.d(fTAG, "onTick : second : "+ second);
					second--;
					//띵 소리...
					Tools.playRingtone(
						getActivity(), 
						ViewCarRingtoneManager.APP_SOS_SOUND_NAME, 
						"sound_sos_yes_no");
					
					//화면에 글자 변경
					if(second<10){
						firstNumber.setText("0");
						secondNumber.setText(""+Integer.toString(second).charAt(0));
					}else{
						firstNumber.setText(""+Integer.toString(second).charAt(0));
						secondNumber.setText(""+Integer.toString(second).charAt(1));
					}

					// Cancelling stops the timer from calling onFinish a second time, so onFinish
					// is called directly here. Setting timer to null also makes both buttons do
					// nothing from then on.
					if(second <=0){
						timer.cancel();
						timer.onFinish();
						timer = null;
					}
				}

				@Override
				public void onFinish() {
					// An MQTT exception thrown while the message is being prepared ends with a
					// failure toast and a dismiss, the same as a failed send.
					try {
						Log.d(fTAG, "onFinish()");
						sendSOSMessage();
					} catch (MqttPersistenceException e) {
						e.printStackTrace();
						notifySendFailure();
					} catch (MqttException e) {
						e.printStackTrace();
						notifySendFailure();
					}
				}
			};
			timer.start();
		}
	}
	
	public void onDestroyView() {
	    super.onDestroyView();
	    
	    // Cancelling here keeps a pending countdown from sending after the dialog's view is gone.
	    if(timer!=null){
			timer.cancel();
			timer = null;
	    }
	    
	    this.dismiss();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState){
		
		View view = inflater.inflate(R.layout.v2_suz_sos_main, container, false);

		Log.d(fTAG,"onCreateView");
		
        view.findViewById(R.id.btn_sos_release).setOnClickListener(this);
        view.findViewById(R.id.btn_sos_immediately).setOnClickListener(this);
        
        firstNumber = (TextView)view.findViewById(R.id.tv_first_number);
        secondNumber= (TextView)view.findViewById(R.id.tv_second_number);
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();

	    //Report this screen view to Analytics
	    String dTAG = getClass().getName();
	    GoogleAnalyticsApplication 
	    	application = (GoogleAnalyticsApplication) getActivity().getApplication();
	    Tracker mTracker = application.getDefaultTracker();
	    mTracker.setScreenName(dTAG);
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.btn_sos_release:
			Log.d(fTAG,"onClick R.id.btn_sos_release");
			// Works only while counting down; once the send has started, timer is null and this
			// button does nothing.
			if(timer!=null){
				timer.cancel();
				timer = null;
				this.dismiss();
			}
			break;
		case R.id.btn_sos_immediately:
			Log.d(fTAG,"onClick R.id.btn_sos_immediately");
			// Timer is cleared before sending, so another press, or a tick already queued, cannot
			// start a second send.
			if(timer!=null){
				timer.cancel();
				timer = null;
				try {
					sendSOSMessage();
				} catch (MqttPersistenceException e) {
					e.printStackTrace();
					notifySendFailure();
				} catch (MqttException e) {
					e.printStackTrace();
					notifySendFailure();
				}
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		Log.d(fTAG,"onDestory");
		
		super.onDestroy();
	}

	//일단 배열로 만들지 않음.
	private boolean isAirMsgSendPolice = false;
	private boolean isAirMsgSend119 = false;
	private boolean isAirMsgSendFri = false;
	private boolean isSosMsgSendPolice = false;
	private boolean isSosMsgSend119 = false;
	private boolean isSosMsgSendFri = false;
	Location location;
	private static final String POLICE = "112";
	private static final String FIREHOUSE = "119";

	private void sendSOSMessage() throws MqttPersistenceException, MqttException{
		Log.d(fTAG,"sendSOSMessage");
		
		// Each flag defaults to true when the settings screen has never saved it.
		SharedPreferences pref = getActivity().getSharedPreferences("setsosmain", Context.MODE_PRIVATE);
		isAirMsgSendPolice = pref.getBoolean("air_msg_to_112", true);
		isAirMsgSend119 = pref.getBoolean("air_msg_to_119", true);
		isAirMsgSendFri = pref.getBoolean("air_appointed_check", true);
		isSosMsgSendPolice = pref.getBoolean("sos_msg_to_112", true);
		isSosMsgSend119 = pref.getBoolean("sos_msg_to_119", true);
		isSosMsgSendFri = pref.getBoolean("sos_appointed_check", true);

		location = theLatestLocation;
		// Reset on every call so recipients from an earlier call do not build up.
		address = "";
	  
		String comment = "";
		if(isCarAccident){ //에어백에서 왔을때는
			// The airbag message set in the SOS settings, the resource string by default.
			comment = pref.getString(
				"air_send_msg_content", 
				this.getActivity().getResources().getString(R.string.sos_accident_call));
			
			// Recipients join in a fixed order (119, then 112, then the stored personal number),
			// separated by ";". With all flags on and stored number N the result is "119;112;N".
			// If nothing is stored it is "119;112;".
			if(isAirMsgSend119){
				address = FIREHOUSE;
				
			}
	
			if(isAirMsgSendPolice){
				if(address.equals("")){
					address = POLICE;
				}else{
					address += (";"+POLICE);
				}
			}
	
			if(isAirMsgSendFri){
				if(address.equals("")){
					address = pref.getString("air_phone_number", "");
				}else{
					address += (";"+pref.getString("air_phone_number",""));
				}
			}
		}else{
			comment = pref.getString(
				"sos_send_msg_content", 
				this.getActivity().getResources().getString(R.string.sos_call));
			// The regular SOS text gets the "뷰카:" prefix unless it already contains that word; the
			// airbag text is used as stored.
			if(!comment.contains("뷰카")){
				comment = "뷰카:"+comment;
			}
			
			if(isSosMsgSend119){
				address = FIREHOUSE;
			}
	
			if(isSosMsgSendPolice){
				if(address.equals("")){
					address = POLICE;
				}else{
					address += (";"+POLICE);
				}
			}
			
			if(isSosMsgSendFri){
				if(address.equals("")){
					address = pref.getString("sos_phone_number","");
				}else{
					address += (";"+pref.getString("sos_phone_number",""));
				}
			}
		}
		Log.d(fTAG, comment +"\n"+address);
		//내 현재 위치 
		
		//현재위치 GPS 가져오는 부분. 
		if(location!=null){
			// Coordinates are rounded to four decimals, so a latitude of 37.56651 appears as
			// "37.5665" in "[comment]좌표37.5665,126.9780".
			String latitude = String.format("%.4f", location.getLatitude());
			String longitude = String.format("%.4f", location.getLongitude());
			
			message =  "["+comment+"]좌표"+latitude+","+longitude;
		}else {
			message = "["+comment+"]";
		}

		if(location!=null){
			// The address looked up for the position is added with its line breaks removed.
			// Accuracy is cut to whole metres, so 12.7 becomes "12m".
			String currAddr = theComs.getCurrentNominatumAddrssLang(location.getLatitude(), location.getLongitude());
			if(currAddr!=null){
				currAddr = currAddr.replace("\n", "");
				
				message +=(" "+ currAddr + " " + (int)location.getAccuracy() + "m" + getResources().getString(R.string.sos_around));
			}
		}
		LogMgt.debug("run",  message+" "+address);
		
		// With no recipient selected, the job is never started; the user sees a toast and the
		// dialog closes.
		if(address.equals("")||address==null){
			Toast showMsg 
				= Toast.makeText(context, R.string.sos_fail_send_message_to_number, Toast.LENGTH_SHORT); 
			showMsg.setGravity(Gravity.CENTER, 0, 0);
			showMsg.show();
			
			this.dismiss();
		}else{
			// Starts the background job built in onCreate, which reads the message and address
			// just set.
			mSmsAsyncNetworkService.execute();
		}
		
	}

	private void notifySendFailure() {
		// Shared by every path where preparing the message throws, so the user always sees a
		// failure and the dialog closes.
		Toast showMsg = Toast.makeText(context, R.string.sos_fail_send_message, Toast.LENGTH_SHORT);
		showMsg.setGravity(Gravity.CENTER, 0, 0);
		showMsg.show();
		dismiss();
	}

	private SoundManager mSoundManager;
	private AsyncMQTTService<Integer> mSmsAsyncNetworkService;

	/**
	 * Stores the coordinates and the current device date and time in a preferences file named
	 * after the vehicle's plate. A null location saves nothing and shows the failure toast; a null
	 * vehicle shows nothing.
	 */
	public void saveParkingLocation(
		Location myLocation,
		MVehicleInfo mInfo){
		boolean bFlag = false;
		
		Context mContext = getActivity().getApplicationContext();
		
		if(mInfo!=null){
		
			String latitude="", longtude="";
			String dateToString ="", timeToString="";
			
			SharedPreferences parkingLocation = null;
			SharedPreferences.Editor parkingLocation_editor = null;
			
			if(myLocation!=null){
				latitude = String.valueOf(myLocation.getLatitude());
				longtude = String.valueOf(myLocation.getLongitude());
				
				String pName = mInfo.getPlatename();
				parkingLocation = mContext.getSharedPreferences(pName, Context.MODE_PRIVATE);
				parkingLocation_editor = parkingLocation.edit();
				
				parkingLocation_editor.putString("parkingLatitude", latitude);
				parkingLocation_editor.putString("parkingLongtude", longtude);
	
				myLocation.getTime();

				Calendar cal = Calendar.getInstance();

				// Calendar.MONTH counts from 0, so adding 1 turns March (2) into "03".
				dateToString = String.format("%04d-%02d-%02d", 
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
				timeToString = String.format("%02d:%02d:%02d", 
						cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));

				parkingLocation_editor.putString("parKingDay", dateToString);
				parkingLocation_editor.putString("parKingTime", timeToString);

				// commit writes synchronously and returns whether the write succeeded, which
				// decides which toast is shown.
				bFlag = parkingLocation_editor.commit();
			}
			
			if(bFlag){
				Toast toast 
					= Toast.makeText(mContext, 
							R.string.notify_saved_parking_location,
							Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				LogMgt.debug("save", "save my location "+bFlag);
			}else{
				Toast toast 
					= Toast.makeText(mContext, 
							R.string.notify_fail_parking_location,
							Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();		
			}
		}
	}
}
