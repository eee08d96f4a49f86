/*
 * Requests the device's database information without waiting for it. doRun only sends a ReadDBInfo
 * command, and receive checks each incoming message against that command; on a match it parses the
 * name and delivers a success result. theCurrentCommand links the two calls, so doRun must run
 * before receive.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.db.DBResolver;
import viewcar.protocol.db.ReadDBInfo;

public class ReadDBJob extends AbstractJob {

	int limit = 0;

	public ReadDBJob(VIJobManager mgr, int contextJobID, int client,
			int limit, Object[] args) {
		this.mJobManager = mgr;
		this.mContextJobID = contextJobID;
		this.mClient = client;
		this.limit = limit;
	}

	@Override
	public int init() {
		return 0; //No Procedure
	}

	@Override
	public int termiante() {
		return 0;
	}


	/**
	 * 해당 잡을 실행한다.
	 */
	@Override
	public int doRun() {
		int nReturn = 0;
		// Stored in the inherited field that receive checks replies against.
		this.theCurrentCommand = new ReadDBInfo();
		mJobManager.send(AbstractJob.buildVehicleMessage(
				theCurrentCommand));
		return nReturn;
	}

	@Override
	public String getName() {
		return "ReadDBJob";
	}

	@Override
	public int stopNow() {
		return 0;
	}

	@Override
	public int getID() {
		return JOB_READ_DB;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}
	
	@Override
	public void receive(VehicleMessage value) {
		JobResult.ReadDBJobResult resultMsg = (JobResult.ReadDBJobResult) JobResult.makeJobResult(this.getID(), this.mClient,true);
		byte[]outBuffer = value.mBuffer.toByteArray();
		// Messages that do not match are dropped without a report; a result goes out only when a
		// matching reply arrives.
		if (theCurrentCommand.checkResultWithSubCommand(outBuffer)) {
			// The raw reply is added to the command's result list so getFormattedResult can build
			// the payload handed to DBResolver.
			theCurrentCommand.resultList.add(outBuffer);
			byte[] bResult = theCurrentCommand.getFormattedResult();
			
			DBResolver dbResolver = new DBResolver();
			resultMsg.DBName = dbResolver.parsePacket(bResult);
			
			resultMsg.initSuccess = true;
			resultMsg.success = true;
			mJobManager.onJobResult(this, resultMsg);
		}
	}

}
