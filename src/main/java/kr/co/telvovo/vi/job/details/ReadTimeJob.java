/*
 * Reads the device's real-time clock. doRun sends one RTC read command synchronously through the
 * job manager. When a reply comes back, it decodes the reply with RTCResolver and posts it as a
 * read-time result.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.firmware.RTCRead;
import viewcar.protocol.firmware.RTCResolver;

public class ReadTimeJob extends AbstractJob{
	int limit = 0;
	
	public ReadTimeJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
	}
	
	public int init() {
		return 0;
	}
	
	public int termiante() {
		return 0;
	}

	public int doRun() {
		JobResult.ReadTimeJobResult resultMsg = (JobResult.ReadTimeJobResult) JobResult.makeJobResult(IJob.JOB_READ_TIME, mClient, true);
		int nReturn=0;
		
		byte[] breturn = this.mJobManager.SendOBDSyncCommand(new RTCRead());
		
		// A null reply posts nothing to the manager, so the caller sees only the -1 return.
		if(breturn!=null){
			resultMsg.currentTime = RTCResolver.parsePacket(breturn);
			mJobManager.onJobResult(this, resultMsg);
		}
		else{
			nReturn = -1;
		}
		return nReturn;
	}
	
	public String getName(){
		return "ReadTimeJob";
	}
	
	public int stopNow() {
		return 0;
	}
	
	public int getID() {
		return JOB_READ_TIME;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}

	/**
	 * Replies are read synchronously inside doRun, so this callback has nothing to handle.
	 */
	@Override
	public void receive(VehicleMessage value) {
	}
}
