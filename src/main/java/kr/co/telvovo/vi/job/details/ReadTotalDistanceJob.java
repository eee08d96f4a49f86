/*
 * Fetches the stored odometer record (last save time, total distance and total time) with one
 * synchronous command and parses the reply into three strings. A result is posted on every path,
 * but it is marked successful only when a record that is not all zeros came back.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.monitoring.GetTotalDistance;
import viewcar.protocol.monitoring.TotalDistanceResolver;

public class ReadTotalDistanceJob extends AbstractJob{
	int limit = 0;
	
	public ReadTotalDistanceJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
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
		JobResult.ReadTotalDistanceJobResult resultMsg = (JobResult.ReadTotalDistanceJobResult) JobResult.makeJobResult(IJob.JOB_READ_TOTAL_DISTANCE,mClient, true);
		int nReturn=0;
		
		
		byte[] breturn = mJobManager.SendOBDSyncCommand(new GetTotalDistance());
		
		// The result starts as failed, so the null-reply branch can post a failure without setting
		// it again.
		resultMsg.success = false;
		
		if(breturn!=null){
			 TotalDistanceResolver tResolver = new TotalDistanceResolver();
			 
			 // The parsed array needs at least three fields, and indices 1 and 2 must parse as
			 // doubles; otherwise an exception is thrown before any result is posted.
			 String[] result = tResolver.parsePacket(breturn);
			 resultMsg.lastSaveTime = result[0];
			 resultMsg.totalDistance = Double.parseDouble(result[1]);
			 resultMsg.totalTime = Double.parseDouble(result[2]);
			 
			// all-zero values mean nothing has been stored yet
			if(result[0].equals("0")&&result[1].equals("0")&&result[2].equals("0")){
				resultMsg.success = false;
			}
			else{
				resultMsg.success = true;
			}
		}
		else{
			// With no reply the result is still posted, with an empty save time, and the method
			// returns -1.
			resultMsg.lastSaveTime = "";
			nReturn = -1;
		}
		
		mJobManager.onJobResult(this, resultMsg);
		
		
		return nReturn;
	}
	
	public String getName(){
		return "ReadTotalDistanceJob";
	}
	
	public int stopNow() {
		return 0;
	}
	
	public int getID() {
		return JOB_READ_TOTAL_DISTANCE;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}


	@Override
	public void receive(VehicleMessage value) {
	}
}
