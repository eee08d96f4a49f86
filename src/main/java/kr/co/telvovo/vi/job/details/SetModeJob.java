/*
 * Switches the device's mode. The constructor parses a mode index from args[0], and doRun looks up
 * the matching code in the address table and sends it in one synchronous SetMode command.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.monitoring.SetMode;

public class SetModeJob extends AbstractJob{
	int limit = 0;
	// mode index -> device mode code
	byte[] address = {0x11,0x22,0x33,0x44};
	int nMode;
	
	public SetModeJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		// Parsing through toString accepts an Integer or a digit string such as "2"; any other
		// text throws NumberFormatException.
		nMode = Integer.parseInt(args[0].toString());
	}
	
	
	public int init() {
		return 0;
	}
	
	public int termiante() {
		return 0;
	}

	public int doRun() {
		JobResult.SetModeJobResult result = (JobResult.SetModeJobResult) JobResult.makeJobResult(IJob.JOB_SET_MODE, mClient, true);
		int nReturn=0;
		

		// nMode must lie in 0 to 3, the table's range; any other index throws
		// ArrayIndexOutOfBoundsException here.
		byte[] breturn = mJobManager.SendOBDSyncCommand(new SetMode(address[nMode]));
		if(breturn==null){
			nReturn = -1;
		}
		return nReturn;
	}
	
	public String getName(){
		return "SetModeJob";
	}
	
	public int stopNow() {
		return 0;
	}
	
	public int getID() {
		return JOB_SET_MODE;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}


	@Override
	public void receive(VehicleMessage value) {
	}
}
