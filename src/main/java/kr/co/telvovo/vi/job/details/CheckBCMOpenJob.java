/*
 * Asks the vehicle whether the BCM is open and reports the state from its reply. doRun sends the
 * query and keeps it as theCurrentCommand, which receive then uses to recognise the matching
 * reply.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.CheckBCMOpen;

public class CheckBCMOpenJob extends AbstractJob{

	int limit = 0;
	public CheckBCMOpenJob(VIJobManager mgr,
			int contextJobID,
			int client,
			int limit,
			Object[] args)
	{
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

	@Override
	public int doRun() {
		int nReturn = 0;
		
		theCurrentCommand = new CheckBCMOpen();
		mJobManager.send(buildVehicleMessage(theCurrentCommand));
		return nReturn;
	}

	@Override
	public String getName() {
		return "CheckBCMOpenJob";
	}

	@Override
	public int stopNow() {
		return 0;
	}

	@Override
	public int getID() {
		return JOB_CHECK_BCM_OPEN;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {
		JobResult.CheckBCMOpenJobResult resultMsg = (JobResult.CheckBCMOpenJobResult) JobResult.makeJobResult(getID(), mClient, true);
		byte[] outBuffer = value.mBuffer.toByteArray();

			// A non-matching reply produces no result at all.
			if(theCurrentCommand.checkResultWithSubCommand(outBuffer)) {
			    theCurrentCommand.resultList.add(outBuffer);
			    byte[] b = theCurrentCommand.getFormattedResult();
			    if(b != null) {
			    	// The formatted bytes are read as decimal text, so "3" gives BCMstate 3.
			    	// Non-numeric text makes Integer.valueOf throw NumberFormatException before
			    	// any result is sent.
			    	resultMsg.BCMstate = Integer.valueOf(new String(b));
			    	resultMsg.success = true;
			    }
				mJobManager.onJobResult(this, resultMsg);
			}
		
	}
}
