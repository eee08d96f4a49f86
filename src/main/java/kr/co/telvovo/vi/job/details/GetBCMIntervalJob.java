/*
 * Reads the BCM open and close interval times with one synchronous GetBCMInterval request and
 * posts them to the job manager in a GetBCMIntervalJobResult.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.BCMIntervalResolver;
import viewcar.protocol.bcm.GetBCMInterval;

public class GetBCMIntervalJob extends AbstractJob{
	
	int limit = 0;

	
	public GetBCMIntervalJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
	}	

	
	/**
	 * parsePacket is expected to return the open time at index 0 and the close time at index 1. A
	 * null reply reports nothing and returns -1.
	 */
	@Override
	public int doRun() {
		
		// Built before the request, so it is created even on the null-reply path, which drops it.
		JobResult.GetBCMIntervalJobResult resultMsg = 
							(JobResult.GetBCMIntervalJobResult)
				   			JobResult.makeJobResult(IJob.JOB_GET_BCM_INTERVAL, mClient, true);
		int nReturn = 0;
		
		byte[] breturn = mJobManager.SendOBDSyncCommand(new GetBCMInterval());
		// parsePacket must return at least two elements, or the index reads throw
		// ArrayIndexOutOfBoundsException. The posted result keeps success true from makeJobResult,
		// and the method returns 0.
		if(breturn != null) {
			int[] nArr = BCMIntervalResolver.parsePacket(breturn);
			resultMsg.openTime = nArr[0];
			resultMsg.closeTime= nArr[1];
			mJobManager.onJobResult(this, resultMsg);
		}else {
			nReturn = -1;
		}
		
		return nReturn;
	}



	@Override
	public int termiante() {
		return 0;
	}


	@Override
	public String getName() {
		return "GetBCMIntervalJob";
	}


	@Override
	public int stopNow() {
		return 0;
	}


	@Override
	public int getID() {
		return JOB_GET_BCM_INTERVAL;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {

	}
}
