/*
 * Reads the device serial number without waiting for it. doRun sends ReadvonDVPSerialNumber and
 * returns at once, and receive, on a reply that matches that command, decodes the formatted
 * payload to a string and reports a success result. theCurrentCommand must be set by doRun before
 * receive is called.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.firmware.ReadvonDVPSerialNumber;

public class ReadSerialNumberJob extends AbstractJob {
	
	int limit = 0;
	
	public ReadSerialNumberJob(VIJobManager mgr, int contextJobID, int client,int limit, Object[] args){
		this.mJobManager = mgr;
		this.mContextJobID = contextJobID;
		this.mClient = client;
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
		
		this.theCurrentCommand = new ReadvonDVPSerialNumber();
		mJobManager.send(AbstractJob.buildVehicleMessage(theCurrentCommand));
				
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
	
		// Fixed id returned to the manager, while the result itself is created with
		// JOB_READ_SERIAL_NUMBER.
		return 3005;
	}

	@Override
	public int clearInputStream() {
		
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {
		// A result object is made for every incoming message but sent only when the reply matches.
		JobResult.ReadSerialNumberJobResult resultMsg = (JobResult.ReadSerialNumberJobResult) JobResult
				.makeJobResult(IJob.JOB_READ_SERIAL_NUMBER, this.mClient,true);

		
		byte[]outBuffer = value.mBuffer.toByteArray();
		if (theCurrentCommand.checkResultWithSubCommand(outBuffer)){
			theCurrentCommand.resultList.add(outBuffer);
			byte[] bResult = theCurrentCommand.getFormattedResult();
			
			// Decoded with the platform default charset, since no charset is passed.
			resultMsg.serialNumber = new String(bResult);
			
			resultMsg.initSuccess = true;
			resultMsg.success = true;
			
			mJobManager.onJobResult(this, resultMsg);
		}

	}

}
