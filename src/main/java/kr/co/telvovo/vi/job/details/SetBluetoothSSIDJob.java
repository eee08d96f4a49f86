/*
 * Sets the Bluetooth name on the device. The name from args[0] is encoded to bytes and sent as one
 * synchronous command, and the method returns -1 when the command gets no reply.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bluetooth.SetBTSSID;

public class SetBluetoothSSIDJob extends AbstractJob{
	int limit = 0;
	String SSID = null;
	
	public SetBluetoothSSIDJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		// Any object is accepted through toString; a null args[0] throws here.
		SSID = args[0].toString();
	}
	
	
	public int init() {
		return 0;
	}
	
	public int termiante() {
		return 0;
	}

	public int doRun() {
		JobResult.SetBluetoothSSIDJobResult result = (JobResult.SetBluetoothSSIDJobResult) JobResult.makeJobResult(IJob.JOB_SET_BLUETOOTH_SSID, mClient, true);
		int nReturn=0;
		
		// Every byte of the platform-default encoding is sent, e.g. a 3-character
		// name that encodes to 6 bytes sends all 6.
		byte[] bSSID = SSID.getBytes();
		byte[] breturn = mJobManager.SendOBDSyncCommand(new SetBTSSID(bSSID));
		// Any non-null reply counts as success; its content is not checked.
		if(breturn==null){
			nReturn = -1;
		}
		return nReturn;
	}
	
	public String getName(){
		return "SetBluetoothSSIDJob";
	}
	
	public int stopNow() {
		return 0;
	}
	
	public int getID() {
		return JOB_SET_BLUETOOTH_SSID;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}


	/**
	 * The reply is read in doRun, so this callback stays empty.
	 */
	@Override
	public void receive(VehicleMessage value) {
	}
}
