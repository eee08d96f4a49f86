/*
 * Reads the auto-close type with one synchronous GetAutoCloseType request and reports it to the
 * job manager.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.AutoCloseTypeResolver;
import viewcar.protocol.bcm.GetAutoCloseType;

public class GetAutoCloseTypeJob extends AbstractJob{
	
	int limit = 0;

	
	public GetAutoCloseTypeJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
	}	

	
	/**
	 * A result is posted on every path. For a non-empty reply, the parsed type is stored in the
	 * result and also returned. A null or empty reply posts the result with success cleared and
	 * returns -1. The result starts with success true from makeJobResult, so only the failure
	 * branch changes it.
	 */
	@Override
	public int doRun() {
			
		int nReturn = 0;
		
		JobResult.GetAutoCloseTypeJobResult resultMsg = 
							(JobResult.GetAutoCloseTypeJobResult)
				   			JobResult.makeJobResult(IJob.JOB_GET_AUTO_CLOSE_TYPE, mClient, true);
		byte[] breturn = mJobManager.SendOBDSyncCommand(new GetAutoCloseType());
		if(breturn != null && breturn.length > 0) {
			nReturn = AutoCloseTypeResolver.parsePacket(breturn);
			resultMsg.autoCloseType = nReturn;
			mJobManager.onJobResult(this, resultMsg);
		}else {
			nReturn = -1;
			resultMsg.success = false;
			mJobManager.onJobResult(this, resultMsg);
		}
		
		return nReturn;
	}



	@Override
	public int termiante() {
		return 0;
	}


	@Override
	public String getName() {
		return "GetAutoCloseTypeJob";
	}


	@Override
	public int stopNow() {
		return 0;
	}


	@Override
	public int getID() {
		return JOB_GET_AUTO_CLOSE_TYPE;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {

	}
}
