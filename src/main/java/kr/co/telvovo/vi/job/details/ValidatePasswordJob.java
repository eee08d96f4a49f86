/*
 * Checks a password against the device. The password is sent as bytes in a ValidatePassword
 * command, the job waits for the reply, and the outcome is reported through the job manager, with
 * the password copied into the result on success.
 */
package kr.co.telvovo.vi.job.details;

import android.os.RemoteException;

import kr.co.telvovo.service.JastekBlockingMessageListener;
import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.ValidatePassword;

public class ValidatePasswordJob  extends AbstractJob {
	int limit = 0;
	String password = null;
	
	/**
	 * Built once in the constructor and reported from doRun.
	 */
	JobResult.ValidatePasswordJobResult resultMsg;

	public ValidatePasswordJob(VIJobManager mgr, int contextJobID, int client, int limit, String VIDpassword) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		resultMsg = (JobResult.ValidatePasswordJobResult)JobResult.makeJobResult(IJob.JOB_VALIDATE_PASSWORD, mClient, true);
		this.limit = limit; 
		password = VIDpassword; 
	}
	
	/**
	 * Being static, this can be called without a job instance. Each char is cast to a byte,
	 * keeping only its low 8 bits. The check passes when the reply is longer than the password
	 * length plus 6, so a 4-character password needs at least 11 reply bytes. A null reply or a
	 * RemoteException yields false, and the listener is always unregistered. A null password
	 * throws here.
	 */
	public static boolean doRunValidatePassword (String password, VIJobManager mgr) {
		boolean valid = false;
		
		byte[] passwordBytes = new byte[password.length()];
		for(int i=0; i<password.length(); i++) {
			int code = (int) password.charAt(i);
			passwordBytes[i] = (byte)code;
		}
		
		VehicleMessage request = buildVehicleMessage(new ValidatePassword(passwordBytes));
		JastekBlockingMessageListener listener = new JastekBlockingMessageListener(request);
		
		try {
			VehicleMessage reply = mgr.sendSync(request, listener);
			if (reply != null) {
				byte returnBytes[]  = reply.mBuffer.toByteArray();
				if (returnBytes != null && returnBytes.length > password.length() + 6) {
					valid = true; 
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			mgr.unresiterVIVMessageListener(listener);
		}
		
		return valid; 
	}
	
	@Override
	public int doRun() {	
		int ret = 0;
		// A null or empty password returns -1 without reporting any result.
		if (password == null || password.length() < 1) {
			ret = -1;
		} else {
			// A rejected password marks the result failed and returns -1. Either way, exactly one
			// result is reported below.
			if ( true == doRunValidatePassword(password, mJobManager)) resultMsg.password = password;
			else {
				resultMsg.success = false;
				ret = -1; 	
			}
			mJobManager.onJobResult(this, resultMsg);
		}
		return ret;
	}

	@Override
	public void receive(VehicleMessage value) {
		
	}

	@Override
	public int getID() {
		return JOB_VALIDATE_PASSWORD;
	}
	
	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public int termiante() {
		return 0; 
	}

	@Override
	public String getName() {
		return "ValidatePasswordJob";
	}
	
	@Override
	public int stopNow() {
		return 0;
	}
}
