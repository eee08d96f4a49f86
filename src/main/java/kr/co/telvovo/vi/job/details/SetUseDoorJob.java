/*
 * Stores a door-use setting in device memory. doRun erases the memory block at one fixed address,
 * writes the setting there as a single byte, and then posts a result to the manager.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.memory.BlockEraseMemoryCommand;
import viewcar.protocol.memory.WriteMemoryCommand;

public class SetUseDoorJob extends AbstractJob{
	int limit = 0;
	int nType = 0;
	
	public SetUseDoorJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		// args[0] must be an Integer; an empty array or a value of another type throws.
		nType = (Integer)args[0];
		
	}

	public int doRun() {
		JobResult.SetUseDoorJobResult resultMsg = (JobResult.SetUseDoorJobResult) JobResult.makeJobResult(IJob.JOB_SET_USE_DOOR, mClient, true);
		int nReturn=0;
		// Only the low eight bits of nType are kept; for example, 1 gives 0x01 and 256 gives 0x00.
		byte bData[] = {(byte)nType};
		// the memory block must be erased before the setting is written
		mJobManager.postOBDCommand(new BlockEraseMemoryCommand(0x3a0000));
		mJobManager.SendOBDSyncCommand(new WriteMemoryCommand(0x3a0000,bData));
		
		// The result is posted whatever the write's reply was.
		mJobManager.onJobResult(this, resultMsg);
		
		return nReturn;
	}
	
	public String getName(){
		return "SetUseDoorJob";
	}
	
	public int stopNow() {
		return 0;
	}
	
	public int getID() {
		return 2008;
	}


	@Override
	public int clearInputStream() {
		return 0;
	}


	@Override
	public void receive(VehicleMessage value) {
	}


	@Override
	public int termiante() {
		return 0;
	}
	
	
}
