/*
 * Builds vehicle-interface jobs and hands them to the VehicleFrontEndService through requestJob,
 * passing itself as the result listener. Finished jobs come back through onJobResult, which
 * unregisters the job from the service. It then stores the JobResult by job ID and notifies each
 * registered IVehicleFrontEndResultCallBack with only that ID, so callers fetch the data
 * afterwards with getTheJobResult. Many senders first call sendPasswordForAutomation, which tries
 * the stored password before the job is queued. Raw OBD commands can also be posted without
 * waiting, or sent synchronously for a formatted reply. A handler-driven flag stays true for 30
 * seconds after BBangBBangForAMin.
 */
package kr.co.telvovo.vi.job;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import kr.co.telvovo.service.BlockingMessageListener;
import kr.co.telvovo.service.GlobalPrefernceUtil;
import kr.co.telvovo.service.JastekBlockingMessageListener;
import kr.co.telvovo.service.KeyedMessage;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.details.AirBagDetectionJob;
import kr.co.telvovo.vi.job.details.ChangePasswordJob;
import kr.co.telvovo.vi.job.details.CheckDrivingJob;
import kr.co.telvovo.vi.job.details.DTCJob;
import kr.co.telvovo.vi.job.details.DoorCloseJob;
import kr.co.telvovo.vi.job.details.DoorOpenJob;
import kr.co.telvovo.vi.job.details.ECUOpenStatusJob;
import kr.co.telvovo.vi.job.details.EraseDTCJob;
import kr.co.telvovo.vi.job.details.GetAutoCloseTypeJob;
import kr.co.telvovo.vi.job.details.GetUseDoorJob;
import kr.co.telvovo.vi.job.details.ReadAllTripJob;
import kr.co.telvovo.vi.job.details.ReadDBJob;
import kr.co.telvovo.vi.job.details.ReadFWJob;
import kr.co.telvovo.vi.job.details.ReadSerialNumberJob;
import kr.co.telvovo.vi.job.details.ReadTimeJob;
import kr.co.telvovo.vi.job.details.ReadTotalDistanceJob;
import kr.co.telvovo.vi.job.details.SetAutoCloseTypeJob;
import kr.co.telvovo.vi.job.details.SetTimeByPCJob;
import kr.co.telvovo.vi.job.details.SetTotalDistanceJob;
import kr.co.telvovo.vi.job.details.SetUseDoorJob;
import kr.co.telvovo.vi.job.details.SetVehicleInfoJob;
import kr.co.telvovo.vi.job.details.UpdateDBJob;
import kr.co.telvovo.vi.job.details.UpdateFWJob;
import kr.co.telvovo.vi.job.details.ValidatePasswordJob;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.monitoring.VehicleResolver;

/**
 * Jobs are constructed with this manager as their listener, which is how their results reach
 * onJobResult.
 */
public class VIJobManager implements IJobResultListener {


	/**
	 * Handler message code whose delivery clears forceDoorOpenBBangBBang.
	 */
	public static final int MSG_BBANGBBANG_FORCE = 1;

	private static final String TAG = null;

	/**
	 * Holds the latest result per job ID: a newer result with the same ID replaces the older one,
	 * and reads never remove entries.
	 */
	ConcurrentHashMap<Integer,JobResult> jobResultHash = new ConcurrentHashMap<Integer,JobResult>();
	
	/**
	 * A queue allows duplicates, so a callback registered twice is called twice per result, and
	 * one remove drops only one occurrence.
	 */
	LinkedBlockingQueue<IVehicleFrontEndResultCallBack> theJobResultListener = new LinkedBlockingQueue<IVehicleFrontEndResultCallBack>();

	public VehicleFrontEndService theVIFrontEndService;	
	
	/**
	 * Set by BBangBBangForAMin and cleared by the delayed handler message or by resetBBangBBang.
	 */
	public boolean forceDoorOpenBBangBBang = false;
	
	public VIJobManager(VehicleFrontEndService theVIFrontEndService) {
		this.theVIFrontEndService = theVIFrontEndService;
	}

	
	public void sendReadFWJob() {
		Object[] params = new Object[]{"TEST_PARAM"};
		// Passes null as the params argument, so this job gets no parameter array.
		ReadFWJob aJob = new ReadFWJob(this,AbstractJob.JOB_READ_FW,1,1000,null);		
		theVIFrontEndService.requestJob(aJob);
	}

	public void sendEraseDTCJob() {
		Object[] params = new Object[]{"TEST_PARAM"};
		// Uses the literal ID 3006, which sendCheckDrivingMode also passes.
		EraseDTCJob aJob = new EraseDTCJob(this,3006,1,1000,null);		
		theVIFrontEndService.requestJob(aJob);
	}

	public void sendReadDBJob() {
		Object[] params = new Object[]{"TEST_PARAM"};
		ReadDBJob aJob = new ReadDBJob(this,AbstractJob.JOB_READ_DB,1,1000,null);		
		theVIFrontEndService.requestJob(aJob);
	}
	
	public void sendValidatePasswordJob(String password) {
		Object[] params = new Object[]{password};
		// The password string itself is passed as the params argument, not wrapped in the array
		// built above.
		ValidatePasswordJob aJob = new ValidatePasswordJob(this,AbstractJob.JOB_VALIDATE_PASSWORD,1,1000,password);		
		theVIFrontEndService.requestJob(aJob);
	}	
	
	public void sendSetTimeByPCJob() {
		SetTimeByPCJob aJob = new SetTimeByPCJob(this,AbstractJob.JOB_SET_TIME_BY_PC,1,1000,new Object[1]);		
		theVIFrontEndService.requestJob(aJob);
	}
	
	public void sendReadRTCTimeJob() {
		ReadTimeJob aJob = new ReadTimeJob(this,AbstractJob.JOB_READ_TIME,1,1000,new Object[1]);		
		theVIFrontEndService.requestJob(aJob);
	}
	
	public void sendTripInfoJob() {
	}
	
	public void sendPreviousTripInfoJob() {
	}

	public void sendReadTotalDistanceJob() {
		
		// The validation result is ignored here, so the job is queued even when validation fails
		// or no password is stored.
		this.sendPasswordForAutomation();
		ReadTotalDistanceJob aJob = new ReadTotalDistanceJob(this,AbstractJob.JOB_READ_TOTAL_DISTANCE,1,1000,new Object[1]);		
		theVIFrontEndService.requestJob(aJob);		
	}

	public void sendDoorClose(Object []params)
	{
		this.sendPasswordForAutomation();
		DoorCloseJob aJob = new DoorCloseJob(this,AbstractJob.JOB_DOOR_CLOSE,1,1000,params);
		theVIFrontEndService.requestJob(aJob);
	}

	public void sendDoorOpen(Object []params)
	{
		this.sendPasswordForAutomation();
		DoorOpenJob aJob = new DoorOpenJob(this,AbstractJob.JOB_DOOR_OPEN,1,1000,params);
		theVIFrontEndService.requestJob(aJob);
	}
	
	public void sendJobClear() {
		
	}

	/**
	 * A RemoteException is only printed: the message is not retried and the caller is not told it
	 * failed.
	 */
	public void send(VehicleMessage buildVehicleMessage) {
		try {
			theVIFrontEndService.send(buildVehicleMessage);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void sendReadAllTripJob() {
		ReadAllTripJob aJob = new ReadAllTripJob(this,AbstractJob.JOB_TRIP_INFO,1,1000,new Object[1]);		
		theVIFrontEndService.requestJob(aJob);
	}
	
	
	/**
	 * Wraps the message in a KeyedMessage and returns the service's reply from requestSync, which
	 * callers must be ready to see as null.
	 */
	public VehicleMessage sendSync(VehicleMessage buildVehicleMessage, BlockingMessageListener callListner) throws RemoteException {
		
		KeyedMessage theVM =  new KeyedMessage(buildVehicleMessage);
 			
		VehicleMessage returnVM = theVIFrontEndService.requestSync(theVM, callListner);
		
		return returnVM;
	}


	/**
	 * A null job skips unregistering, but its result is still recorded and propagated.
	 */
	@Override
	public void onJobResult(AbstractJob aJob, JobResult theResult) {
		if(aJob !=null) this.theVIFrontEndService.unRegisterJob(aJob);
		onOBDResult(theResult);
	}

	
	/**
	 * Callbacks receive only the job ID and must call getTheJobResult to read the data.
	 */
	public interface IVehicleFrontEndResultCallBack
	{
		void OnOBDResult(int JobNumber);
	}
	
	public void registerVehicleFrontEndCallBack(IVehicleFrontEndResultCallBack cb )
	{
		this.theJobResultListener.add(cb);
	}

	public void unregisterVehicleFrontEndCallBack(IVehicleFrontEndResultCallBack cb )
	{
		this.theJobResultListener.remove(cb);
	}
	
	public void propagateResultCallback(int jobID)
	{
		// Callbacks run on the thread that delivered the result, and an exception from one stops
		// the callbacks after it.
		Iterator<IVehicleFrontEndResultCallBack> itr = this.theJobResultListener.iterator();
		
		while( itr.hasNext() )
		{
			IVehicleFrontEndResultCallBack aCallback = itr.next();
			aCallback.OnOBDResult(jobID);
		}
	}
	

	// JOB 하나로 일단 구현!!
	public void onOBDResult(JobResult result) {
		if(result!=null) {
			this.jobResultHash.put(result.jobID, result);
			this.propagateResultCallback(result.jobID); //JOB ID가 UI 와 1:1로 되어있다고 가정한다.
		}
	}
	
	public JobResult getTheJobResult(int command_id) 
	{
		// Returns null when no result has arrived yet for that ID.
		JobResult result = this.jobResultHash.get(command_id);
		return result;
	}
	

	
	public void sendCheckDrivingMode() {
		// TEST_PARAM메은 필요없는 파라메터지만, 양식을 맞추기 위해 넣음
		Object[] params = new Object[]{"TEST_PARAM"};
		// This constructor takes no params argument and reuses ID 3006, so its result shares that
		// key with EraseDTCJob.
		CheckDrivingJob aJob = new CheckDrivingJob(this,3006,1,1000);		
		theVIFrontEndService.requestJob(aJob);
	}

	public void sendECUOpenStatus() {
		Object[] params = new Object[]{"TEST_PARAM"};
		ECUOpenStatusJob aJob = new ECUOpenStatusJob(this,IJob.JOB_ECU_OPEN_STATUS,1,1000);
		theVIFrontEndService.requestJob(aJob);
		}
	/**
	 * Delegates to the service; the listener must be the same instance that was registered.
	 */
	public void unresiterVIVMessageListener(VIVMessageListener theListner) {
		theVIFrontEndService.unregisterVIMessageListener(theListner);
	}
	
	public void registerVIVMessageListener(VIVMessageListener theListner) {
		theVIFrontEndService.registerVIMessageListener(theListner);
	}

	/**
	 * Returns false without attempting validation when no password is stored or it is empty, for
	 * example "".
	 */
	public boolean sendPasswordForAutomation() {
		
		boolean isProcessed = false;
		
		String password = GlobalPrefernceUtil.getPassword(theVIFrontEndService);
		
		if(password!=null && password.length()>=1) isProcessed = ValidatePasswordJob.doRunValidatePassword(password, this);
		
		return isProcessed;
	}

	public void sendSetTotalDistanceJob(String lastSaveTime,Double distance, Double totalTime, String pw) {
		
		// distance must be non-null, because intValue is called on it for the log line.
		Log.d(TAG, "sendSetTotalDistanceJob "+distance.intValue());	
		SetTotalDistanceJob aJob = new SetTotalDistanceJob(this,AbstractJob.JOB_SET_TOTAL_DISTANCE,1,1000,new Object[]{lastSaveTime,distance,totalTime,pw});		
		theVIFrontEndService.requestJob(aJob);
		}

	public void sendVehicleInfo(VehicleResolver theSpecReslove) {
			this.sendPasswordForAutomation();
			// The resolver is passed as the single job parameter under the literal ID 7002.
			SetVehicleInfoJob aJob  = new SetVehicleInfoJob(this,7002,1,1000,new Object[]{theSpecReslove});
			theVIFrontEndService.requestJob(aJob);
		}

	public void sendReadSerialNumberJob() {
		Object[] params = new Object[]{"TEST_PARAM"};
		ReadSerialNumberJob aJob = new ReadSerialNumberJob(this,AbstractJob.JOB_READ_SERIAL_NUMBER,1,1000,null);		
		theVIFrontEndService.requestJob(aJob);
	}

	public void sendUpdateDBJob(String dbPath,
			boolean forceHWResetAfterUpdate,
			int autoCloseType,
			int initBCMType,
			boolean doorOnOffEnable,
			String strCloseTimeOut) 
	{
		// Unlike the other senders, the job is queued only if validation succeeds, so with no
		// stored password nothing is sent.
		if(this.sendPasswordForAutomation()) {
			// dbPath must be non-null for the String copy, and the door flag is sent as 1 for true
			// or 0 for false.
			UpdateDBJob aJob = new UpdateDBJob(this,AbstractJob.JOB_UPDATE_DB,1,1000,new Object[]{new String(dbPath),forceHWResetAfterUpdate,
						autoCloseType,initBCMType,doorOnOffEnable==true?1:0,strCloseTimeOut});		
			theVIFrontEndService.requestJob(aJob);
		}
	}
	
	/**
	 * Sends the command and blocks until the listener yields a reply or null. Reply bytes are
	 * appended to cmd.resultList and the command's formatted result is returned; null is returned
	 * when there is no reply or a RemoteException occurs.
	 */
	public byte [] SendOBDSyncCommand(ObdCommand cmd) 
	{
		byte [] returnByte = null;
		VehicleMessage request = AbstractJob.buildVehicleMessage(cmd);
		JastekBlockingMessageListener theListner = new JastekBlockingMessageListener(request);
  		
		try {
				VehicleMessage aMSg = sendSync(request, theListner);
				// Drops the temporary blocking listener once the reply has been taken.
				this.unresiterVIVMessageListener(theListner);
				if(aMSg!=null) {
					byte []  bReturn = aMSg.mBuffer.toByteArray();
					cmd.resultList.add(bReturn);
					returnByte = cmd.getFormattedResult();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
   		return returnByte;
	}

	/**
	 * Fire-and-forget: nothing waits for a reply and no password is sent first.
	 */
	public void postOBDCommand(ObdCommand cmd) 
	{
		VehicleMessage request = AbstractJob.buildVehicleMessage(cmd);
		this.send(request);
	}
	
	public void postOBDCommandWithAutomationPassword(ObdCommand cmd) 
	{
		// The validation outcome does not stop the command from being sent.
		this.sendPasswordForAutomation();
		VehicleMessage request = AbstractJob.buildVehicleMessage(cmd);
		this.send(request);
	}
	
	
	public void sendUpdateFWJob(String fwPath,
	boolean forceHWResetAfterUpdate,
	boolean forceUpdate,
	int autoCloseType,
	int initBCMType,
	boolean doorOnOffEnable)
	{
		this.sendPasswordForAutomation();
		// fwPath must be non-null, and the door flag becomes an Integer 1 or 0; validation failure
		// does not stop the job.
		UpdateFWJob aJob = new UpdateFWJob(this,AbstractJob.JOB_UPDATE_FW,1,1000,new Object[]{new String(fwPath),forceHWResetAfterUpdate,
			forceUpdate,
			autoCloseType,
			initBCMType,
			doorOnOffEnable==true?(Integer)1:(Integer)0});
		
		theVIFrontEndService.requestJob(aJob);
	}

	public void sendAigBagDetectionJob() 
	{
		AirBagDetectionJob aJob = new AirBagDetectionJob(this,IJob.JOB_AIRBAG_DETECTION_JOB,1,1000,null);
		theVIFrontEndService.requestJob(aJob);
		
	}

	/**
	 * Creates the handler on first use, so that first call needs a thread with a Looper. Calling
	 * again restarts the window: calls at 0 s and 20 s keep the flag true until 50 s.
	 */
	public void BBangBBangForAMin() {
				
		if(this.bbangBBangHandler == null)
		{
			this.bbangBBangHandler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					
				switch(msg.what)
				{
				case MSG_BBANGBBANG_FORCE:
					forceDoorOpenBBangBBang = false;
					break;
				default:
					break;
					
				}
				}
			};
		}
		this.forceDoorOpenBBangBBang = true;
		
		// Clearing any pending message leaves at most one scheduled clear, so the newest 30-second
		// window wins.
		if(this.bbangBBangHandler.hasMessages(MSG_BBANGBBANG_FORCE)) this.bbangBBangHandler.removeMessages(MSG_BBANGBBANG_FORCE);
		this.bbangBBangHandler.sendEmptyMessageDelayed(MSG_BBANGBBANG_FORCE, 1000*30);
	}
	
	public void resetBBangBBang() 
	{
		// The null check lets a reset work before BBangBBangForAMin has ever created the handler.
		if( this.bbangBBangHandler!=null && this.bbangBBangHandler.hasMessages(MSG_BBANGBBANG_FORCE))
		{
			this.bbangBBangHandler.removeMessages(MSG_BBANGBBANG_FORCE);
		}
		this.forceDoorOpenBBangBBang = false;
	}


	/**
	 * Created lazily by BBangBBangForAMin and kept for later calls.
	 */
	private Handler bbangBBangHandler;

	public void sendSetAutoCloseTypeJob(int nType, String VIDpw) {
 
		this.sendPasswordForAutomation();		
		SetAutoCloseTypeJob aJob = new SetAutoCloseTypeJob(this,AbstractJob.JOB_SET_AUTO_CLOSE_TYPE,1,1000,new Object[]{nType,VIDpw});
		theVIFrontEndService.requestJob(aJob);
	}

	public void sendChangePasswordJob(String currentPassword, String newPassword) {
		// Unlike most setters, no stored-password validation runs before this job.
		ChangePasswordJob aJob = new ChangePasswordJob(this,AbstractJob.JOB_CHANGE_PASSWORD,1,1000,new Object[]{currentPassword,newPassword});
		theVIFrontEndService.requestJob(aJob);
	}
	

	public void sendDTCJob()
	{
		this.sendPasswordForAutomation();		
		
		// Passes a two-element array with both slots null.
		DTCJob aJob = new DTCJob(this,AbstractJob.JOB_GET_CDTC,1,1000,new Object[2]);
		theVIFrontEndService.requestJob(aJob);
	}

	public void sendGetAutoCloseTypeJob() {
		this.sendPasswordForAutomation();		
		GetAutoCloseTypeJob aJob = new GetAutoCloseTypeJob(this,AbstractJob.JOB_GET_AUTO_CLOSE_TYPE,1,1000,new Object[2]);
		theVIFrontEndService.requestJob(aJob);
	}

	public void sendGetUseDoor() {
		this.sendPasswordForAutomation();		
		// Takes its job ID from GetUseDoorJob.JOB_ID rather than from AbstractJob.
		GetUseDoorJob aJob = new GetUseDoorJob(this,GetUseDoorJob.JOB_ID,1,1000,new Object[2]);
		theVIFrontEndService.requestJob(aJob);
	}
	
	public void sendSetUseDoorJob(Integer type) {
		this.sendPasswordForAutomation();		
		// The value is sent as the only parameter under the literal ID 2035.
		SetUseDoorJob aJob = new SetUseDoorJob(this,2035,1,1000,new Object[]{type});
		theVIFrontEndService.requestJob(aJob);
	}


	
}
