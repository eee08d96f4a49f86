/*
 * Requests the device firmware name without waiting for it. doRun sends a ReadvonDVPFirmware
 * command and returns at once, and receive turns a matching reply into a success result whose
 * FWName is the formatted payload decoded as a string. receive depends on doRun having set
 * theCurrentCommand first.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.firmware.ReadvonDVPFirmware;

public class ReadFWJob extends AbstractJob {

	int limit = 0;

	public ReadFWJob(VIJobManager mgr, int contextJobID, int client,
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
		this.theCurrentCommand = new ReadvonDVPFirmware();
		mJobManager.send(AbstractJob.buildVehicleMessage(
				theCurrentCommand));
		return 0;
	}

	@Override
	public String getName() {
		return "ReadFWJob";
	}

	@Override
	public int stopNow() {
		return 0;
	}

	@Override
	public int getID() {
		return JOB_READ_FW;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}
	
	@Override
	public void receive(VehicleMessage value) {
		JobResult.ReadFWJobResult resultMsg = (JobResult.ReadFWJobResult) JobResult
				.makeJobResult(this.getID(), this.mClient,true);

		byte[]outBuffer = value.mBuffer.toByteArray();
		// Messages that do not match the pending command are ignored and nothing is reported for
		// them.
		if (theCurrentCommand.checkResultWithSubCommand(outBuffer)){
			theCurrentCommand.resultList.add(outBuffer);
			byte[] bResult = theCurrentCommand.getFormattedResult();
			
			// Decoded with the platform default charset, since no charset is passed.
			resultMsg.FWName = new String(bResult);
			
			resultMsg.initSuccess = true;
			resultMsg.success = true;
			mJobManager.onJobResult(this, resultMsg);
		}
	}
}
