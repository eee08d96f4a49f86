/*
 * Writes an auto-close type setting to the device. The constructor takes the type code from
 * args[0], and doRun encodes it with AutoCloseTypeResolver, sends it synchronously and then posts
 * a result to the manager.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.AutoCloseTypeResolver;
import viewcar.protocol.bcm.SetAutoCloseType;

public class SetAutoCloseTypeJob extends AbstractJob{
	int limit = 0;
	int nType = 0;
	
	public SetAutoCloseTypeJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		// args[0] must be an Integer; a null, a value of another type or an empty array makes the
		// constructor throw.
		nType = (Integer)args[0];
		
	}

	public int doRun() {
		JobResult.SetAutoCloseTypeJobResult resultMsg = (JobResult.SetAutoCloseTypeJobResult) JobResult.makeJobResult(IJob.JOB_SET_AUTO_CLOSE_TYPE, mClient, true);
		int nReturn=0;
		
		byte[] data = AutoCloseTypeResolver.makePacket(nType);
		mJobManager.SendOBDSyncCommand(new SetAutoCloseType(data));
		// The result is posted once the send has returned, whatever the reply was.
		mJobManager.onJobResult(this, resultMsg);
		
		return nReturn;
	}
	
	public String getName(){
		return "SetAutoCloseTypeJob";
	}
	
	public int stopNow() {
		return 0;
	}
	
	public int getID() {
		return JOB_SET_AUTO_CLOSE_TYPE;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}


	@Override
	public void receive(VehicleMessage value) {
	}


	@Override
	public int termiante() {
		return 0;
	}
	
	
}
