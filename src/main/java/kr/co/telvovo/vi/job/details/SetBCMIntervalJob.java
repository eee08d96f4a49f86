/*
 * Sends an open time and a close time, taken from args[0] and args[1], to the device as one BCM
 * interval command built by BCMIntervalResolver. The synchronous reply is used only to decide the
 * return code.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.BCMIntervalResolver;
import viewcar.protocol.bcm.SetBCMInterval;

public class SetBCMIntervalJob extends AbstractJob{
	int limit = 0;
	int openTime = 0;
	int closeTime = 0;
	
	public SetBCMIntervalJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		// args must hold Integers at indices 0 and 1, or the constructor fails.
		this.openTime = (Integer)args[0];
		this.closeTime = (Integer)args[1];
	}
	

	public int doRun() {
		JobResult.SetBCMIntervalJobResult result = (JobResult.SetBCMIntervalJobResult) JobResult.makeJobResult(IJob.JOB_SET_BCM_INTERVAL, mClient, true);
		int nReturn=0;
		
		// Both values are packed into one byte array, so the device receives them together in a
		// single command.
		byte[] data = BCMIntervalResolver.makePacket(openTime, closeTime);
		byte[] breturn = mJobManager.SendOBDSyncCommand(new SetBCMInterval(data));
		// Any non-null reply, whatever its content, gives 0; only a missing reply gives -1.
		if(breturn==null){
			nReturn = -1;
		}
		return nReturn;
	}
	
	public String getName(){
		return "SetBCMIntervalJob";
	}
	
	public int stopNow() {
		return 0;
	}
	
	public int getID() {
		return JOB_SET_BCM_INTERVAL;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}


	/**
	 * doRun waits for its own reply, so this callback has nothing to do.
	 */
	@Override
	public void receive(VehicleMessage value) {
	}


	@Override
	public int termiante() {
		return 0;
	}
}
