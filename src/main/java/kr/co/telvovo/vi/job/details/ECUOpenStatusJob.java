/*
 * Reads the ECU open status asynchronously. doRunForJastek sends an ECUOpenStatus request and
 * returns -1 at once, and receive completes the job when a later reply matches that request. Both
 * methods share one result object, created in the constructor with success already true. The
 * request side presets its status to 0xFF, and the reply side overwrites it with the first byte of
 * the formatted result. receive ignores every message until doRunForJastek has set
 * theCurrentCommand.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.ECUOpenStatus;

public class ECUOpenStatusJob extends AbstractJob{

	private float rpm;
	
	int limit = 0;
	boolean stopNow = false;
	
	private String reserved="";
	
	JobResult.ECUOpenStatusJobResult resultMsg;
	
	public ECUOpenStatusJob(VIJobManager mgr, int contextJobID, int client, int limit) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		reserved = reserved;
	
		resultMsg = (JobResult.ECUOpenStatusJobResult)
		JobResult.makeJobResult(IJob.JOB_ECU_OPEN_STATUS, mClient, true);
	}	
	
	

	@Override
	public int doRunForSeco() {
		return super.doRunForSeco();
	}





	@Override
	public int doRunForJastek() {
		int nReturn = -1;
		
		resultMsg.ecustatus = (byte)0xFF;
		theCurrentCommand = new ECUOpenStatus();
		mJobManager.send(buildVehicleMessage(theCurrentCommand));
		
		return nReturn;
	}





	@Override
	public int doRun() {
		return super.doRun();
	}





	@Override
	public String getName() {
		return "ECUOpenStatusJob";
	}





	@Override
	public int stopNow() {
		stopNow = true;
		return 0;
	}




	
	
	/////////////////SECO
	
	@Override
	public int initForSeco() {
		return super.initForSeco();
	}





	/////////// JASTEK
	
	
	@Override
	public int initForJastek() {
		return 0 ;
	}


	@Override
	public int init() {
		return super.init();
	}


	@Override
	public int termiante() {
		return 0;
	}


	@Override
	public int getID() {
		return 2032;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}





	@Override
	public void receive(VehicleMessage value) {
		byte[] outBuffer = value.mBuffer.toByteArray();
		
		if(theCurrentCommand != null) {	
			// Each matching reply is appended to the command's result list and reposts the same
			// resultMsg object.
			if(theCurrentCommand.checkResultWithSubCommand(outBuffer) == true) {
				theCurrentCommand.resultList.add(outBuffer);
				byte[] bResult = theCurrentCommand.getFormattedResult();
				resultMsg.ecustatus = bResult[0];
				
				resultMsg.initSuccess = true;
				resultMsg.success = true;
				mJobManager.onJobResult(this, resultMsg);
				
				
			}
		}	
	}



	
	
}
