/*
 * Clears stored diagnostic trouble codes with one synchronous EraseDTCData request.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.dtc.EraseDTCData;

public class EraseDTCJob extends AbstractJob{
	
	int limit = 0;
	
	public EraseDTCJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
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
	 * Any non-null reply, whatever its content, posts a plain JobResult marked successful; a null
	 * reply posts nothing. The return value is 0 in both cases, so a caller can learn of a failure
	 * only from the missing result.
	 */
	@Override
	public int doRun() {
		JobResult resultMsg = new JobResult();
		
		int nReturn = 0;
		
		byte[] breturn = mJobManager.SendOBDSyncCommand(new EraseDTCData());
		if(breturn != null) {
			resultMsg.success =true;
			mJobManager.onJobResult(this, resultMsg);
		}
		
		return nReturn;
	}



	@Override
	public String getName() {
		return "EraseDTCJob";
	}


	@Override
	public int stopNow() {
		return 0;
	}


	@Override
	public int getID() {
		return JOB_ERASE_CDTC;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {

	}
}
