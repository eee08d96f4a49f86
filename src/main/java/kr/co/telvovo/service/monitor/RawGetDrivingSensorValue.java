/*
 * Polls a vehicle interface for live sensor and driving values and turns the replies into job
 * results. init runs two synchronous exchanges through the VIJobManager: one builds a fixed
 * driving request, the other builds a request for every supported sensor ID and reads the
 * accumulated fuel efficiency. Only then does init register this object as a message listener.
 * doRunForJastek is then called repeatedly to send the trip-id, sensor and driving requests.
 * receive matches each incoming message against those same command objects and updates the shared
 * float fields; each sensor reply pushes a snapshot of them to onOBDResult, and each sudden-value
 * notification pushes its own result.
 */
package kr.co.telvovo.service.monitor;

import android.os.RemoteException;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import kr.co.telvovo.service.JastekBlockingMessageListener;
import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.vi.job.VIVMessageListener;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.notification.SuddenValue;
import viewcar.notification.SuddenValueModel;
import viewcar.notification.SuddenValueResolver;
import viewcar.protocol.ObdCommand;
import viewcar.protocol.monitoring.DrivingRequestAll;
import viewcar.protocol.monitoring.DrivingRequestSingle;
import viewcar.protocol.monitoring.DrivingResolver;
import viewcar.protocol.monitoring.GetTotalFuelEfficiency;
import viewcar.protocol.monitoring.TotalFuelEfficiencyResolver;
import viewcar.protocol.sensordata.AllSupport;
import viewcar.protocol.sensordata.AllSupportResolver;
import viewcar.protocol.sensordata.SelectedSingleRequestForSensor;
import viewcar.protocol.sensordata.SensorDataResolver;
import viewcar.protocol.sensordata.SensorDataValueResolver;
import viewcar.protocol.trip.GetCurrentTripIdentifier;

public class RawGetDrivingSensorValue implements VIVMessageListener {
	private static final String TAG = "RawGetDrivingSensorValue";

	VIJobManager mJobManager;

	public RawGetDrivingSensorValue(VIJobManager mgr)
	{
		this.mJobManager = mgr;
	}

	/**
	 * Sensor IDs reported as supported by the AllSupport reply, in reply order; receive reads a
	 * sensor reply's values by the same index.
	 */
	int []  SNSList;
	byte[] SNSrequest = null;
	SensorDataValueResolver theValueResolver = new SensorDataValueResolver();
	DrivingResolver dResolver = new DrivingResolver();
	SelectedSingleRequestForSensor  theSNSRequest = null;
	SuddenValue theAccNoti = new SuddenValue();

	/**
	 * Keys 0, 1 and 2 hold the SNSList position of the matching sensor; a key is absent when no
	 * matching ID was reported, and a later match overwrites an earlier one.
	 */
	private HashMap sensorResultRequestMap ;
	public boolean isInit()
	{
		return cmdRerForDInfo != null && theSNSRequest != null;
	}
	/**
	 * receive uses both command objects, so the listener is registered only when both build steps
	 * produced them.
	 */
	public void init() throws RemoteException
	{


		buildDrivingReqeustMap();
		buildSensorRequestMap();


		if(cmdRerForDInfo != null && theSNSRequest!= null) {
			mJobManager.registerVIVMessageListener(this);
		}

		resultMsg =  (JobResult.GetDINFOJobResult)JobResult.makeJobResult(IJob.JOB_GET_DINFO,1,true);

	}
	JobResult.GetDINFOJobResult resultMsg ;

	JobResult.GetSuddenNotificationResult theSuddenNoti ;

	private boolean isInit =false;
	/**
	 * Sends one round of requests and always returns 0. The trip-id request goes out when
	 * sparse_index was 0, 10, 20 and so on, which is the first call and then every tenth; the
	 * other two go out on every call where they were built.
	 */
	public int doRunForJastek() {

		//jastek include get sensordata and driving data.

		if(sparse_index++ % 10 == 0) {
			VehicleMessage aMessageRequest = AbstractJob.buildVehicleMessage(theCurrentIdentifierCommand);
			mJobManager.send(aMessageRequest);
		}

		if(SNSrequest != null) {
			VehicleMessage aMessageRequest = AbstractJob.buildVehicleMessage(theSNSRequest);
			mJobManager.send(aMessageRequest);
		}

		if(cmdRerForDInfo != null) {
			VehicleMessage aMessageRequest = AbstractJob.buildVehicleMessage(cmdRerForDInfo);
			mJobManager.send(aMessageRequest);
		}

		return 0;
	}
	byte[] drRequest = null;


	GetCurrentTripIdentifier theCurrentIdentifierCommand = new GetCurrentTripIdentifier();

	/**
	 * On a non-empty DrivingRequestAll reply, dResolver parses it and the fixed drRequest is
	 * built, then wrapped in cmdRerForDInfo. On a null or empty reply only an error is logged and
	 * cmdRerForDInfo keeps its previous value, so a first init does not register.
	 */
	public void buildDrivingReqeustMap() throws RemoteException
	{
		LogMgt.debug(TAG," 2. Driving  Info DrivingRequestAll   ");
		DrivingRequestAll drAllCmd = new DrivingRequestAll();
		byte[] bResult = mJobManager.SendOBDSyncCommand(drAllCmd);

		if(bResult!= null && bResult.length > 0) {
			dResolver.parsePacket(bResult);
		}else{
			Log.e(TAG," DrivingRequestAll   Support Error ");
		}



		if(bResult!= null && bResult.length > 0) {
			drRequest  = new  byte[4];
			drRequest[3] = (byte)0x30;
			drRequest[3] = (byte)0x30;
			drRequest[2] = (byte)0x00;
			drRequest[1] = (byte)0x01;
			drRequest[0] = (byte)0xFF;
		}


		LogMgt.debug(TAG," 4. Make  DrivingRequestSingle   ");
		if(drRequest != null) {
			cmdRerForDInfo = new DrivingRequestSingle(drRequest);
		}
	}

	DrivingRequestSingle  cmdRerForDInfo = null;

	/**
	 * The AllSupport reply buffer is added to the command's result list before formatting, and the
	 * blocking listener is unregistered whether or not a reply arrived. GetTotalFuelEfficiency
	 * then seeds accm_fuel_effiency from the fourth parsed string, but only when the reply is
	 * longer than 27 bytes.
	 */
	public void buildSensorRequestMap() throws RemoteException
	{
		AllSupport cmdRerForSensor = new AllSupport();
		VehicleMessage aMessageRequest = AbstractJob.buildVehicleMessage(cmdRerForSensor);
		JastekBlockingMessageListener mListener = new JastekBlockingMessageListener(aMessageRequest);
		aMessageRequest =  mJobManager.sendSync(aMessageRequest,mListener);
		byte[] outBuffer;

		if(aMessageRequest!= null) {

			outBuffer = aMessageRequest.mBuffer.toByteArray();
			cmdRerForSensor.resultList.add(outBuffer);
			byte[] bResult = cmdRerForSensor.getFormattedResult();
			if(bResult!= null && bResult.length > 0) {
				AllSupportResolver theResReserver = new AllSupportResolver();
				SNSList = theResReserver.parsePacket(bResult);
			}

		}
		if(SNSList!= null ) {
			int SRSReuestSize = SNSList.length;
			sensorResultRequestMap = new HashMap();

			// Each ID takes 4 little-endian bytes: with three IDs the request is 12 bytes, and the
			// ID at index 2 fills bytes 8 to 11.
			SNSrequest = new byte[SRSReuestSize * 4];
			for (int i = 0; i < SNSList.length; i++) {
				SensorDataResolver theSensorIDReslover = new SensorDataResolver();
				String desc = theSensorIDReslover.getSensorDESC(SNSList[i]);

				// map slot 0: coolant, 1: speed, 2: rpm -> position in the sensor request
				if(SNSList[i] == 70912 || SNSList[i]== 1280) {
					sensorResultRequestMap.put(0,i);
				}else if(SNSList[i] == 69632 || SNSList[i] == 3328 ) {
					sensorResultRequestMap.put(1,i);
				}else if(SNSList[i] == 70400 || SNSList[i] == 3072 ) {
					sensorResultRequestMap.put(2,i);
				}
				LogMgt.debug(TAG," theSensorIDReslover   "+ desc);
				byte [] bForParing = ObdCommand.intToByteArrayLittleEndian(SNSList[i]);
				System.arraycopy( bForParing,0,SNSrequest,i*4,4);
			}
		}

		if(SNSrequest!= null )
		{
			theSNSRequest = new SelectedSingleRequestForSensor(0,SNSrequest);
		}

		mJobManager.unresiterVIVMessageListener(mListener);
		outBuffer = mJobManager.SendOBDSyncCommand(new GetTotalFuelEfficiency());

		if(outBuffer!= null && outBuffer.length > 27){
			TotalFuelEfficiencyResolver theReslover = new TotalFuelEfficiencyResolver();
			String []bREsult = theReslover.parsePacket(outBuffer);
			if(bREsult != null && bREsult.length > 3 ) {
				String total_fulel_effiecncy = bREsult[3];
				accm_fuel_effiency = (float) Double.parseDouble(total_fulel_effiecncy);
			}
		}



	}

	/**
	 * Last known values. Each reply updates only the fields it carries, and the rest keep earlier
	 * values, starting at 0, when copied into resultMsg.
	 */
	float rpm = 0;
	float coolantemp = 0;
	float distance = 0;
	float voltage = 0;
	float speed = 0;
	float ditance_per_fuel =0;
	float accm_fuel_effiency =0;
	float trip_accm_fuel_effiency =0;
	float co2_per_distance =0;
	float co2 =0;
	float accel_gvalue = 0;
	float deccel_gvalue = 0;
	float driving_time =0;
	float total_distance = 0;

	int tripid = 0;

	/**
	 * The checks are independent, so one buffer may be handled by more than one branch, in the
	 * order trip id, sudden value, sensor, driving.
	 */
	@Override
	public void receive(VehicleMessage msg) {

		byte[] outBuffer = msg.mBuffer.toByteArray();



			if (theCurrentIdentifierCommand.checkResultWithSubCommand(outBuffer)) {
				theCurrentIdentifierCommand.resultList.add(outBuffer);
				byte[] result = theCurrentIdentifierCommand.getFormattedResult();

				// A missing result, or one shorter than 4 bytes, keeps the previous trip id.
				if (result != null && result.length >= 4) {
					tripid = theCurrentIdentifierCommand.byteArrayToInt(result);

				}
				Log.d(TAG, " trip id = " + tripid);
			}


		if (theAccNoti.checkResultWithOnlyCommandSubCommand(outBuffer) ) {
			Log.d(TAG, " theAccNoti = " + theAccNoti);
			SuddenValue theAccNoti = this.theAccNoti;
			byte[] result = theAccNoti.decodingforJastek(outBuffer);
			SuddenValueResolver theREsolover = new SuddenValueResolver();
			// The first 7 decoded bytes are dropped before parsing, so a result of exactly 7 bytes
			// parses an empty array.
			if (result != null && result.length >= 7) {
				byte[] bTargetResult = new byte[result.length - 7];
				System.arraycopy(result, 7, bTargetResult, 0, result.length - 7);
				SuddenValueModel bSuddevalue = theREsolover.parsePacket(bTargetResult);
				theSuddenNoti = new JobResult.GetSuddenNotificationResult();
				theSuddenNoti.suddenMake = bSuddevalue.sudden_mark;
				theSuddenNoti.accVaue = bSuddevalue.fAccelValue;
				theSuddenNoti.preSpeed = bSuddevalue.fPreSpeed;
				theSuddenNoti.curSpeed = bSuddevalue.fCurSpeed;
				theSuddenNoti.jobID = IJob.JOB_SDUEEN_NOTIINFO;
				mJobManager.onOBDResult(theSuddenNoti);
				Log.d(TAG, " sudden_mark " + (int) bSuddevalue.sudden_mark + " fAccelValue " +
						bSuddevalue.fAccelValue + " fCurSpeed" + bSuddevalue.fCurSpeed + " fPreSpeed " + bSuddevalue.fPreSpeed);
			}
		}
		Vector theResult;
		if( theSNSRequest.checkResultWithSubCommand( outBuffer)) {
			{
				SelectedSingleRequestForSensor theSNSRequest= this.theSNSRequest;
				byte[] bResult = theSNSRequest.decodingforJastek(outBuffer);
				byte []  sensorResult = null;
				if(bResult != null && bResult.length > 0) {
					sensorResult = bResult;
				}
				if (sensorResult != null && sensorResult.length > 0) {
					theResult = theValueResolver.parseRawPacket(sensorResult);
					if (theResult != null && theResult.size() > 2
							&& theResult.get(0) != null &&
							theResult.get(1) != null && theResult.get(2) != null) {
						int coolant_i=-1 ;
						int speed_i=-1 ;
						int rpm_i=-1 ;
						// The map holds only keys 0 to 2, so a size above 2 means all three are
						// present. Otherwise every index stays -1, the product below is -1 and no
						// value is read. With all three mapped, the product is zero or positive.
						if(sensorResultRequestMap.size() > 2) {
							coolant_i = (int) sensorResultRequestMap.get(0);
							speed_i = (int) sensorResultRequestMap.get(1);
							rpm_i = (int) sensorResultRequestMap.get(2);
						}
						if(coolant_i * speed_i* rpm_i >= 0) {
							if( theResult.size() > coolant_i) {
								Float value = (Float) theResult.get(coolant_i);
								coolantemp = value.floatValue();
							}
							if( theResult.size() > speed_i) {
								Float value = (Float) theResult.get(speed_i);
								speed = value.floatValue();
							}
							if( theResult.size() > rpm_i) {
								Float value = (Float) theResult.get(rpm_i);
								rpm = value.floatValue();
							}
						}
					}

					// The snapshot is sent on every non-empty sensor reply, even when the parsed
					// values were unusable. In that case it repeats earlier values with a new
					// checkDate, and it is always the same resultMsg instance.
					resultMsg.rpm= rpm;
					resultMsg.coolantemp= coolantemp;
					resultMsg.distance= distance;
					resultMsg.voltage= voltage;
					resultMsg.speed= speed;
					resultMsg.distancePerFuel= ditance_per_fuel;
					resultMsg.CO2PerDistance= co2_per_distance;
					resultMsg.CO2= co2;
					resultMsg.deaccelGValue= deccel_gvalue;
					resultMsg.accelGValue= accel_gvalue;
					resultMsg.injectionTime= driving_time;
					resultMsg.totalDistance= total_distance;
					resultMsg.bCrashDetection= false;
					resultMsg.bAirBagDetection= false;
					resultMsg.breakOnOFF= false;
					resultMsg.breakOnSupport= false;
					resultMsg.trip_accm_fuel_effiency= accm_fuel_effiency;
					resultMsg.accm_fuel_effiency= accm_fuel_effiency;
					resultMsg.checkDate= new Date();
					mJobManager.onOBDResult(resultMsg);
				}

				LogMgt.debug("RPM "+rpm+" COOLANT "+coolantemp+"SPPED "+speed);
			}
		}


		// Byte 4 of the decoded data picks the branch. 0x31 updates voltage, ditance_per_fuel,
		// co2_per_distance and co2; 0x32 updates driving_time, accm_fuel_effiency and distance.
		// Each entry is read only when the array is long enough and the entry is non-null, and any
		// other byte-4 value changes nothing.
		if (cmdRerForDInfo.checkResultCommand(outBuffer)) {

			DrivingRequestSingle cmdRerForDInfo = this.cmdRerForDInfo;
			byte[] drResultCurrent = cmdRerForDInfo.decodingforJastek(outBuffer);

			if(drResultCurrent != null && drResultCurrent.length > 4) {
				String[] returnStr;
				if(drResultCurrent[4] == 0x31) {
					String temp = null;
					dResolver.parseDrivingPacket(drResultCurrent);

					returnStr = dResolver.subResult1;

					if(returnStr.length > 4 && returnStr[4] != null){
						temp = returnStr[4];
						voltage = Float.parseFloat(temp);

					}

					if(returnStr.length > 36 && returnStr[36] != null)
					{
						temp = returnStr[36];
						ditance_per_fuel = Float.parseFloat(temp);
					}
					if(returnStr.length > 37 && returnStr[37] != null)
					{
						temp = returnStr[37];
						co2_per_distance = Float.parseFloat(temp);
					}
					if(returnStr.length > 38 && returnStr[38] != null)
					{
						temp = returnStr[38];
						co2 = Float.parseFloat(temp);
					}

				}
				if(drResultCurrent[4] == 0x32) {
					String temp = null;
					dResolver.parseDrivingPacket(drResultCurrent);

					returnStr = dResolver.subResult1;

					if(returnStr.length >10 && returnStr[10] != null) {
						temp = returnStr[10];
						driving_time = Float.parseFloat(temp);
					}

					if(returnStr.length > 36 && returnStr[36] != null){
						temp = returnStr[36];
						accm_fuel_effiency = Float.parseFloat(temp);
					}

					if(returnStr.length > 39 && returnStr[39] != null)
					{
						temp = returnStr[39];
						distance = Float.parseFloat(temp);
					}

				}



			}

		}



	}


	/**
	 * Counts doRunForJastek calls to space out the trip-id request; it is never reset.
	 */
	int sparse_index = 0;
}
