/*
 * Sends a password-initialisation command to the device, carrying a caller-supplied key after
 * InitializeVIDPasswordResolver.makePacket transforms it. doRun returns -1 when no reply comes
 * back and 0 otherwise; it does not hand a result to the manager.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.InitializeVIDPassword;
import viewcar.protocol.bcm.InitializeVIDPasswordResolver;

public class InitializeVIDPasswordJob extends AbstractJob {
	int limit = 0;
	/**
	 * Raw key taken from args[0]; args must hold at least one element that is a byte array or
	 * null, or the index or the cast throws in the constructor.
	 */
	byte[] key;

	public InitializeVIDPasswordJob(VIJobManager mgr, int contextJobID, int client,
			int limit, Object[] args) {
		this.mJobManager = mgr;
		this.mContextJobID = contextJobID;
		this.mClient = client;

		key = (byte[])args[0];
		this.limit = limit;
	}
	/**
	 * 해당 잡을 실행한다.
	 */
	@Override
	public int doRun() {
		JobResult.InitializeVIDPasswordJobResult result = (JobResult.InitializeVIDPasswordJobResult)JobResult.makeJobResult(this.getID(), this.mClient, true);
		int nReturn = 0;
		byte [] encryptedKey = null;
		// If makePacket throws, the exception is only printed and the command is still sent,
		// carrying a null packet.
		try {
			encryptedKey = InitializeVIDPasswordResolver.makePacket(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte [] breturn = mJobManager.SendOBDSyncCommand(new InitializeVIDPassword(encryptedKey));
		if (breturn==null){
			nReturn = -1;
		}
		return nReturn;
	}
	

	@Override
	public int termiante() {
		return 0;
	}

	@Override
	public String getName() {
		return "InitializeVIDPasswordJob";
	}

	@Override
	public int stopNow() {
		return 0;
	}

	@Override
	public int getID() {
		return JOB_INITIALIZE_VID_PASSWORD;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}
	
	@Override
	public void receive(VehicleMessage value) {
	}
}
