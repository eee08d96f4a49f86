/*
 * Changes a password on the vehicle and reports the outcome when the reply arrives. The
 * constructor takes args[0] and args[1] as the current and new passwords. doRun packs both into
 * one 40-byte buffer and sends it as theCurrentCommand. receive matches replies against that
 * command, so it depends on doRun having sent it first.
 */
package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.ChangePassword;

public class ChangePasswordJob extends AbstractJob{

	int limit = 0;
	String currentPassword = null;
	String newPassword = null;
	public ChangePasswordJob(VIJobManager mgr,
			int contextJobID,
			int client,
			int limit,
			Object[] args)
	{
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		
		// args needs at least two non-null elements, or the constructor throws.
		currentPassword = args[0].toString();
		newPassword = args[1].toString();		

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
		
		// Layout: current password in bytes 0..19, new password in bytes 20..39, and unused bytes
		// stay zero. Each password must fit in 20 characters; a longer one is reported as a failure.
		if(currentPassword.length() > 20 || newPassword.length() > 20) {
			// A failure result is reported at once, the command is never sent, and -1 is returned.
			mJobManager.onJobResult(this, JobResult.makeJobResult(getID(), mClient, false));
			return -1;
		}
		byte bpw[] = new byte[40];

		int i = 0, j = 0;
		int ipw = 0;
		
		for(i=0; i<currentPassword.length(); i++){
			// Each char is widened to its code and cast to byte, so only the low 8 bits are kept;
			// 'a' (97) becomes byte 97.
			ipw = Integer.valueOf(currentPassword.charAt(i));
			bpw[i]= (byte) ipw;
		}
		
		// new password is placed from offset 20
		for(i=20, j=0; j<newPassword.length() ;j++, i++){
			ipw = Integer.valueOf(newPassword.charAt(j));
			bpw[i]= (byte) ipw;
		}
		
		theCurrentCommand = new ChangePassword(bpw);
		mJobManager.send(buildVehicleMessage(theCurrentCommand));
		return nReturn;
	}

	@Override
	public String getName() {
		return "ChangePasswordJob";
	}

	@Override
	public int stopNow() {
		return 0;
	}

	@Override
	public int getID() {
		return JOB_CHANGE_PASSWORD;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {
		// Replies that fail the match against the sent command are dropped, and no result is
		// reported for them.
		JobResult.ChangePasswordJobResult resultMsg = (JobResult.ChangePasswordJobResult) JobResult.makeJobResult(getID(), mClient, true);
		byte[] outBuffer = value.mBuffer.toByteArray();

			if(theCurrentCommand.checkResultWithSubCommand(outBuffer)) {
			    theCurrentCommand.resultList.add(outBuffer);
			    byte[] b = theCurrentCommand.getFormattedResult();
			    // A null or empty formatted result is still reported, but newPassword and success
			    // are left untouched here.
			    if(b != null && b.length != 0) {
					resultMsg.newPassword = new String(b);
					resultMsg.success = true;
			    }
				mJobManager.onJobResult(this, resultMsg);
			}

	}
}
