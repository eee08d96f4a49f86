/*
 * Reads one byte from device memory and reports it as a boolean flag. doRun always sends a result:
 * on a non-empty reply a typed result whose useDoor is true only when the byte equals 1, otherwise
 * a plain result created with the failure flag while doRun returns -1.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.memory.ReadMemoryCommand;

public class GetUseDoorJob extends AbstractJob {
	/**
	 * Returned by getID(), so the manager and the results identify this job by this value.
	 */
	public static final int JOB_ID = 2035;

	int limit = 0;
	private String reserved = "";

	public GetUseDoorJob(VIJobManager mgr, int contextJobID, int client,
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
	public int doRun() {

		int nReturn = 0;
		
		//Send Sync

		// 0x003A0000 1byte , 1 -> Use Door: 단말기에서 로컬로 읽지 않고, Vehicle Client에 다시 OBD 요청
		byte[] bResult = mJobManager.SendOBDSyncCommand(new ReadMemoryCommand(0x003A0000, (short) 1));
		if (bResult != null && bResult.length > 0) {
			JobResult.GetUseDoorJobResult jobResult = (JobResult.GetUseDoorJobResult) JobResult
					.makeJobResult(this.getID(), this.mClient, true);
			// Any value other than 1, including 0 and 0xff, gives false.
			if (bResult[0] == (byte)1)
				jobResult.useDoor = true;
			else
				jobResult.useDoor = false;
			mJobManager.onJobResult(this, jobResult);
		} else {
			// On a null or empty reply the caller sees -1 and the listener still gets a result,
			// built with the failure flag so it can be told apart from useDoor false.
			nReturn = -1;
			JobResult nullJobResult = JobResult.makeJobResult(this.getID(), this.mClient,false);
			mJobManager.onJobResult(this, nullJobResult);
		}

		return nReturn;
	}

	@Override
	public String getName() {
		return "GetUseDoor";
	}

	@Override
	public int stopNow() {
		return 0;
	}

	@Override
	public int init() {
		return 0;
	}

	@Override
	public int termiante() {
		return 0;
	}

	@Override
	public int getID() {
		return JOB_ID;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {
		
	}
}
