/*
 * Decides whether the engine is running by asking for RPM and treating any reading above 10 as
 * driving. Only the Jastek path sends the RPM request itself; the other init and run entry points
 * defer to the base class. receive parses each reply and always reports the shared resultMsg. Its
 * status stays -1 unless a reading above 10 arrives.
 */
package kr.co.telvovo.vi.job.details;

import java.util.Vector;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.sensordata.GetRPM;
import viewcar.protocol.sensordata.SensorDataValueResolver;

public class CheckDrivingJob extends AbstractJob{
	int limit = 0;
	boolean stopNow = false;
	private float rpm;
	private String reserved = "";
	SensorDataValueResolver theValueResolver;
	JobResult.CheckDrivingJobResult resultMsg;
	
	public CheckDrivingJob(VIJobManager mgr,
			int contextJobID,
			int client,
			int limit)
	{
		theValueResolver = new SensorDataValueResolver();
		
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		this.reserved = reserved;
		
		resultMsg = (JobResult.CheckDrivingJobResult) JobResult.makeJobResult(getID(), mClient, true);
		// -1 means no running engine has been seen; receive sets it to 0 only for a reading above
		// 10.
		resultMsg.status = -1;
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
	public int doRun() {
		return super.doRun();
	}

	@Override
	public int doRunForSeco() {
		return super.doRunForSeco();
	}
	@Override
	public int doRunForJastek() {
		int nReturn = -1;
		// Reset on each run so that a 0 from an earlier reading does not carry into the new
		// request.
		resultMsg.status = -1;
		
		theCurrentCommand = new GetRPM();
		
		mJobManager.send(buildVehicleMessage(theCurrentCommand));
		return nReturn;
	}
	@Override
	public String getName() {
		return "CheckDriving";
	}

	@Override
	public int stopNow() {
		stopNow = true;
		return 0;
	}

	@Override
	public int initForSeco() {
		return super.initForSeco();
	}
	@Override
	public int initForJastek(){
		return 0;
	}
	
	@Override
	public int getID() {
		return JOB_CHECK_DRIVING;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {
		byte[] bResult = value.mBuffer.toByteArray();
		// A reply of 4 bytes or fewer skips parsing, but the current resultMsg is still reported
		// below.
		if(bResult != null && bResult.length > 4){
			Vector theResult = theValueResolver.parsePacket(bResult);
			if(theResult.size() > 0){
				// The first parsed value is taken as the RPM. A reading of 750.0 sets success,
				// status 0 and rpm 750.0; a reading of 8.0 changes nothing, so the earlier values
				// are reported.
				float rpm_check = ((Float) theResult.get(0)).floatValue();
				LogMgt.debug("AbtractJob", "rpm = "+rpm_check);
				if(rpm_check>10.0){
					resultMsg.success = true;
					resultMsg.status = 0;
					resultMsg.rpm =rpm_check;					
				}
			}else{
				LogMgt.debug("AbtractJob", "theResult.size = 0");
				resultMsg.status = -1;
			}
		}
		mJobManager.onJobResult(this, resultMsg);
	}
}
