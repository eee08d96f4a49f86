/*
 * Decides whether an airbag has deployed. It reads two fault-code lists from the vehicle with
 * synchronous calls, merges them, and reports success if any code begins with B0 or B1. All of
 * this happens in one doRun pass, which reports exactly one result through the job manager.
 * receive plays no part in the decision.
 */
package kr.co.telvovo.vi.job.details;

import java.util.Vector;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.BCMClose;
import viewcar.protocol.dtc.DTCResolver;
import viewcar.protocol.dtc.PCBUCode;
import viewcar.protocol.dtc.ReadCurrentDTCData;
import viewcar.protocol.srs.ReadSRSDTCData;

public class AirBagDetectionJob extends AbstractJob{

	int limit = 0;
	/**
	 * Built once in the constructor and reused by doRun, which first sets success to false, so a
	 * run reports success only when it finds a matching code.
	 */
	JobResult.AirBagDetectionJobResult resultMsg;
	public AirBagDetectionJob(VIJobManager mgr,
			int contextJobID,
			int client,
			int limit,
			Object[] args)
	{
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		resultMsg = (JobResult.AirBagDetectionJobResult) JobResult.makeJobResult(IJob.JOB_AIRBAG_DETECTION_JOB, mClient, true);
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
		resultMsg.success = false;
		// Posted with send and not waited on, ahead of the two synchronous reads that follow.
		mJobManager.send(buildVehicleMessage(new BCMClose()));
		
		byte[] bResult = mJobManager.SendOBDSyncCommand(new ReadSRSDTCData());
		
		Vector<PCBUCode> aSRSDTC = null;
		// A null or empty reply leaves the list null, and the merge below skips it, so a failed
		// read counts as no codes.
		if(bResult != null && bResult.length > 0) {
			DTCResolver theResolver = new DTCResolver();
			aSRSDTC = theResolver.parsePacket(bResult);
		}
		
		Vector<PCBUCode> aCurrentDTC = null;
		ReadCurrentDTCData theCmd = new ReadCurrentDTCData();
		bResult = mJobManager.SendOBDSyncCommand(theCmd);
		if(bResult != null && bResult.length > 0) {
			DTCResolver theResolver = new DTCResolver();
			aCurrentDTC = theResolver.parsePacket(bResult);
		}	
		
		// Current codes go in first, then SRS codes; the order only decides which codes get logged
		// before the loop breaks.
		Vector<PCBUCode> totalDTC = new Vector<PCBUCode>();
		
		if(aCurrentDTC != null)
			totalDTC.addAll(aCurrentDTC);
		
		if(aSRSDTC != null)
			totalDTC.addAll(aSRSDTC);		
		
		
		// body codes B0xxx / B1xxx are taken as an airbag deployment
		for(int i=0;i<totalDTC.size();i++) {
			LogMgt.debug("decideCrashDetection", "PCBUCode " + totalDTC.get(i).toString());
			// Tests each code's toString form, so "B1234" matches and "P0300" does not. The break
			// stops at the first match, so later codes are neither logged nor checked.
			if(totalDTC.get(i).toString().startsWith("B0") || totalDTC.get(i).toString().startsWith("B1")){
				resultMsg.success = true;
				LogMgt.debug("decideCrashDetection", "AirBagDetection <<<<<<<<<<<<<<< AirBagDetection >>>>>>>>>>>>>>>");
			break;	
			}
		}
		
		mJobManager.onJobResult(this, resultMsg);
		return nReturn;
	}

	@Override
	public String getName() {
		return "AirBagDetectionJob";
	}

	@Override
	public int stopNow() {
		return 0;
	}

	@Override
	public int getID() {
		return IJob.JOB_AIRBAG_DETECTION_JOB;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {
		value.mBuffer.toByteArray();
	}
}
