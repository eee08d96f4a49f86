/*
 * Sends the string from args[0] to the device as a Bluetooth SSID with one synchronous SetBTSSID
 * request.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bluetooth.SetBTSSID;

public class GetBCMCloseTimeOutJob extends AbstractJob{
	
	int limit = 0;
	String SSID=null;
	
	/**
	 * args must be non-null and have at least one element. args[0] is stored through toString, so
	 * a null first element throws NullPointerException here.
	 */
	public GetBCMCloseTimeOutJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		SSID = args[0].toString();
	}	

	@Override
	public int init() {
		return 0;
	}


	@Override
	public int termiante() {
		return 0;
	}


	/**
	 * The outcome is reported only through the return value: 0 for any non-null reply and -1 for a
	 * null one. Example: SSID "car" sends three bytes.
	 */
	@Override
	public int doRun() {
		JobResult.SetBluetoothSSIDJobResult result = (JobResult.SetBluetoothSSIDJobResult)
				JobResult.makeJobResult(2016, mClient, true);

		
		int nReturn = 0;
		// All encoded bytes are sent, so multi-byte characters are sent whole.
		byte[] bSSID = SSID.getBytes();
		byte[] breturn = mJobManager.SendOBDSyncCommand(new SetBTSSID(bSSID));
		
		if(breturn == null) {
			nReturn = -1;
		}
		
		return nReturn;
	}



	@Override
	public String getName() {
		return "GetBCMCloseTimeOutJob";
	}


	@Override
	public int stopNow() {
		return 0;
	}


	@Override
	public int getID() {
		return JOB_GET_BCM_CLOSE_TIMEOUT;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {

	}
}
