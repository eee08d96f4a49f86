/*
 * Sets the Bluetooth password on the device. The constructor takes args[0] as text, and doRun
 * turns it into one byte per character and sends the bytes in a single synchronous command. It
 * returns -1 when no reply comes back.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bluetooth.SetBTPassword;

public class SetBluetoothPWJob extends AbstractJob{
	int limit = 0;
	String password = null;
	
	public SetBluetoothPWJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		// Because toString is used, any object can serve as the password; a null args[0] throws.
		password = args[0].toString();
	}
	
	
	public int init() {
		return 0;
	}
	
	public int termiante() {
		return 0;
	}

	public int doRun() {
		JobResult.SetBluetoothPWJobResult result = (JobResult.SetBluetoothPWJobResult) JobResult.makeJobResult(IJob.JOB_SET_BLUETOOTH_PW, mClient, true);
		int nReturn=0;
		
		// The packet length equals the number of characters; for example, "1234" gives four bytes.
		byte[] bpw = new byte[password.length()];
		
		// each character is sent as its low-order byte
		for(int i=0; i < password.length(); i++)
		{
			int ipw = Integer.valueOf(password.charAt(i));
			// The cast keeps the low eight bits: for example, '1' (49) stays 49, while a character
			// with value 300 becomes 44.
			bpw[i] = (byte)ipw;
		}
		
		byte[] breturn = mJobManager.SendOBDSyncCommand(new SetBTPassword(bpw));
		if(breturn==null){
			nReturn = -1;
		}
		return nReturn;
	}
	
	public String getName(){
		return "SetBluetoothPWJob";
	}
	
	public int stopNow() {
		return 0;
	}
	
	public int getID() {
		return JOB_SET_BLUETOOTH_PW;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}


	@Override
	public void receive(VehicleMessage value) {
	}
}
