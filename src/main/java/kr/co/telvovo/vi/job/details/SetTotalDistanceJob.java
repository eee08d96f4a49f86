/*
 * Writes an odometer record to the device and waits for the answer asynchronously. The constructor
 * parses save time, distance and time from args, and doRun packs them and sends the command
 * without blocking. receive checks later replies against that command before posting success.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.monitoring.SetTotalDistance;
import viewcar.protocol.monitoring.TotalDistanceResolver;

public class SetTotalDistanceJob extends AbstractJob {
	int limit = 0;
	String lastSaveTime;
	double totalDistance;
	double totalTime;
	
	public SetTotalDistanceJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		lastSaveTime = args[0].toString();
		// args needs at least three entries, and indices 1 and 2 must read as numbers (for example
		// "1500.5"), or parseDouble throws.
		totalDistance = Double.parseDouble(args[1].toString());
		totalTime = Double.parseDouble(args[2].toString());
	}
	
	public int init() {
		return 0;
	}
	

	public int termiante() {
		return 0;
	}

	public int doRun() {

		TotalDistanceResolver tResolver = new TotalDistanceResolver();
		
		byte[] data = tResolver.makePacket(lastSaveTime, totalDistance, totalTime);
		
		// the answer arrives asynchronously through receive()
		theCurrentCommand = new SetTotalDistance(data);
		this.mJobManager.send(buildVehicleMessage(theCurrentCommand));

		// Returning 0 only means the command was handed over; the outcome is known only in
		// receive().
		return 0;
	}
	


	public String getName(){
		return "ReadFWJob";
	}
	
	public int stopNow() {
		return 0;
	}
	
	public int getID() {
		return JOB_SET_TOTAL_DISTANCE;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}


	@Override
	public void receive(VehicleMessage value) {
		JobResult.SetTotalDistanceJobResult resultMsg = (JobResult.SetTotalDistanceJobResult) JobResult.makeJobResult(IJob.JOB_SET_TOTAL_DISTANCE,mClient, true);
		
		byte[] outBuffer = value.mBuffer.toByteArray();
		
		// doRun must already have set theCurrentCommand before any reply arrives. Replies that
		// fail this check are dropped and post nothing, so a result is posted only for a matching
		// reply.
		if(theCurrentCommand.checkResultWithSubCommand(outBuffer))
		{	
			theCurrentCommand.resultList.add(outBuffer);
			theCurrentCommand.getFormattedResult();
			resultMsg.initSuccess = true;
			resultMsg.success = true;
			mJobManager.onJobResult(this, resultMsg);
		}
	}
}
