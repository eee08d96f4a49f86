/*
 * Copies the host computer's current clock to the device. doRun formats the time as text, lets
 * RTCResolver pack it, writes it with one synchronous RTC write command and posts the outcome as a
 * job result.
 */
package kr.co.telvovo.vi.job.details;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.firmware.RTCResolver;
import viewcar.protocol.firmware.RTCWrite;

public class SetTimeByPCJob extends AbstractJob{
	int limit = 0;
	
	public SetTimeByPCJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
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
		JobResult.SetTimeByPCJobResult result = (JobResult.SetTimeByPCJobResult) JobResult.makeJobResult(IJob.JOB_SET_TIME_BY_PC, mClient, true);
		int nReturn=0;
		
		// The time is read once, so the packet holds a single moment to the second, in the host's
		// default time zone.
		long now = System.currentTimeMillis();
    	Date date = new Date(now);
    	// The pattern gives year, month, day, hours on a 24-hour clock, minutes and seconds.
    	SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String strNow = sdfNow.format(date);
    	
		byte[] resolvedData = RTCResolver.makePacket(strNow);
		
		// A zero first byte from makePacket skips the write. The result is posted on every path,
		// and a write with no reply fails it.
		if(resolvedData[0]!=0){
			byte[] breturn = mJobManager.SendOBDSyncCommand(new RTCWrite(resolvedData));
			if(breturn==null){
				nReturn=-1;
				result.success = false;
			}

		}
		mJobManager.onJobResult(this, result);
		return nReturn;
	}
	
	public String getName(){
		return "SetTimeByPCJob";
	}
	
	public int stopNow() {
		return 0;
	}
	
	public int getID() {
		return JOB_SET_TIME_BY_PC;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}


	@Override
	public void receive(VehicleMessage value) {
	}
}
