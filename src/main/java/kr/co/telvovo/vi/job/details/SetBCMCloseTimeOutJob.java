/*
 * Sets a BCM close timeout on the device. The timeout from args[0] is encoded by
 * BCMIntervalResolver and sent as one synchronous command, and the outcome is posted as a job
 * result marked as success or failure.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.BCMIntervalResolver;
import viewcar.protocol.bcm.SetBCMCloseTimeout;

public class SetBCMCloseTimeOutJob extends AbstractJob{
	int limit = 0;
	int time_out = 0;
	
	public SetBCMCloseTimeOutJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		// The cast unboxes, so a null or non-Integer args[0] throws here.
		time_out = (Integer)args[0];
	}
	

	public int init() {
		return 0;
	}
	
	public int termiante() {
		return 0;
	}

	public int doRun() {
		int nReturn=0;
		JobResult resultMsg = JobResult.makeJobResult(IJob.JOB_SET_BCM_CLOSE_TIMEOUT, mClient, true);
	
		byte[] b = BCMIntervalResolver.makePacketBCMCloseTime(time_out);
		byte[] breturn = mJobManager.SendOBDSyncCommand(new SetBCMCloseTimeout(b));
		
			// Success is assumed first and reversed only when the send returns no reply, so any
			// non-null reply, whatever its content, counts as success.
			resultMsg.success = true;
		if(breturn==null){
			nReturn = -1;
			resultMsg.success = false;
		}
		
		mJobManager.onJobResult(this, resultMsg);
		
		return nReturn;
	}
	
	public String getName(){
		return "SetBCMCloseTimeOutJob";
	}
	
	public int stopNow() {
		return 0;
	}
	
	public int getID() {
		return JOB_SET_BCM_CLOSE_TIMEOUT;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}


	@Override
	public void receive(VehicleMessage value) {
	}
}
