/*
 * Sends one OpenBCMInterval command synchronously and reports whether any reply came back. The
 * result starts as a success result from makeJobResult. Only a null reply turns success to false
 * and makes doRun return -1, and the result goes to the manager in both cases.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.OpenBCMInterval;

/**
 * 
 * @ClassName : OpenBCMIntervalJob
 * @Description : VIEWCAR Open Interval Job
 */
public class OpenBCMIntervalJob extends AbstractJob {
	int limit = 0;

	public OpenBCMIntervalJob(VIJobManager mgr, int contextJobID, int client,
			int limit, Object[] args) {
		this.mJobManager = mgr;
		this.mContextJobID = contextJobID;
		this.mClient = client;
		this.limit = limit;
	}

	
	/**
	 * 해당 잡을 실행한다.
	 */
	@Override
	public int doRun(){
		
		JobResult.OpenBCMIntervalJobResult result = (JobResult.OpenBCMIntervalJobResult)JobResult.makeJobResult(this.getID(), this.mClient, true);
		int nReturn = 0;
		
		//Send sync
		byte [] breturn = mJobManager.SendOBDSyncCommand(new OpenBCMInterval());
		// Any non-null reply, even an empty array, counts as success; its contents are not
		// inspected.
		if (breturn==null){
			nReturn = -1;
			result.success = false;
		}
		mJobManager.onJobResult(this, result);

		return nReturn;
	}

	@Override
	public int termiante() {
		return 0;
	}

	@Override
	public String getName() {
		return "OpenBCMIntervalJob";
	}

	@Override
	public int stopNow() {
		return 0;
	}

	@Override
	public int getID() {
		return JOB_OPEN_BCM_INTERVAL;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}
	
	@Override
	public void receive(VehicleMessage value) {
	}
}
