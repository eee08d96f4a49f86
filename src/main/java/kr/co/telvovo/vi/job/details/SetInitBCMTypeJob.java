/*
 * Stores the BCM's initial type on the device and then drives the BCM into that state at once.
 * doRun sends the encoded type, follows it with a close, open or switch command that matches the
 * type, and posts a result.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.BCMClose;
import viewcar.protocol.bcm.BCMOpen;
import viewcar.protocol.bcm.InitBCMTypeResolver;
import viewcar.protocol.bcm.OpenBCMSwitch;
import viewcar.protocol.bcm.SetInitBCMType;

public class SetInitBCMTypeJob extends AbstractJob{
	int limit = 0;
	int nType = 0;
	
	public SetInitBCMTypeJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		// args[0] must be an Integer; it selects both the stored type and the follow-up command.
		nType = (Integer)args[0];
		
	}

	public int doRun() {
		JobResult.SetInitBCMTypeJobResult resultMsg = (JobResult.SetInitBCMTypeJobResult) JobResult.makeJobResult(IJob.JOB_SET_INIT_BCM_TYPE, mClient, true);
		int nReturn=0;
		
		byte[] data = InitBCMTypeResolver.makePacket(nType);
		byte[] breturn = mJobManager.SendOBDSyncCommand(new SetInitBCMType(data));
		
		
		// also apply the chosen initial state right away
		if(nType==InitBCMTypeResolver.INIT_BCM_TYPE_CLOSE){
			breturn = this.mJobManager.SendOBDSyncCommand(new BCMClose());
		}
		if(nType==InitBCMTypeResolver.INIT_BCM_TYPE_OPEN){
			breturn = this.mJobManager.SendOBDSyncCommand(new BCMOpen());			
		}
		if(nType==InitBCMTypeResolver.INIT_BCM_TYPE_SWITCH){
			breturn = this.mJobManager.SendOBDSyncCommand(new OpenBCMSwitch());
		}
		
		
		// The result is posted on every path, after any follow-up command has returned.
		mJobManager.onJobResult(this, resultMsg);
		
		
		return nReturn;
	}
	
	public String getName(){
		return "SetInitBCMTypeJob";
	}
	
	public int stopNow() {
		return 0;
	}
	
	public int getID() {
		return JOB_SET_INIT_BCM_TYPE;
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
