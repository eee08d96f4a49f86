/*
 * Unlocks the vehicle's doors with a BCM actuator command, after two gate reads and an optional
 * conflict check. doRun first reads one byte of device memory and then the power-saving mode, and
 * posts a failure result and stops if either forbids the action. Otherwise it calls
 * runAtSimpleStyle, which may run checkBugglowConflict before doorOpenCoreLogic sends the unlock
 * packet. The other run...Style methods wrap the same conflict check and core logic in
 * vehicle-specific BCM session handling: setup commands, polling CheckBCMOpen at 500 ms steps, and
 * closing commands posted on both the success path and the conflict path.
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
import viewcar.protocol.bcm.BCMIntervalResolver;
import viewcar.protocol.bcm.BCMOpen;
import viewcar.protocol.bcm.BCMResolver;
import viewcar.protocol.bcm.CheckBCMOpen;
import viewcar.protocol.bcm.ECUClose;
import viewcar.protocol.bcm.ECUOpen;
import viewcar.protocol.bcm.GetActuatorSupportList;
import viewcar.protocol.bcm.GetDoorStatus;
import viewcar.protocol.bcm.GetLastDoorHistory;
import viewcar.protocol.bcm.LastDoorHistoryResolver;
import viewcar.protocol.bcm.OpenBCMInterval;
import viewcar.protocol.bcm.OpenBCMSwitch;
import viewcar.protocol.bcm.SetActuator;
import viewcar.protocol.bcm.SetBCMInterval;
import viewcar.protocol.memory.ReadMemoryCommand;
import viewcar.protocol.power.ReadCurrentPowerSavingMode;
import viewcar.protocol.sensordata.GetRPM;
import viewcar.protocol.sensordata.SensorDataValueResolver;

public class DoorOpenJob extends AbstractJob{

	/**
	 * Values accepted for BCMOpenType from args[0] in the constructor; each matches one
	 * run...Style method by name.
	 */
	public static int BCM_OPEN_TYPE_SIMPLE   = 0;
	public static int BCM_OPEN_TYPE_SM5_STYLE = 1;
	public static int BCM_OPEN_TYPE_GRANDEUR_STYLE = 2;
	public static int BCM_OPEN_TYPE_NFSONATA_STYLE = 3;
	public static int BCM_OPEN_TYPE_LOTZE_STYLE = 4;
	public static int BCM_OPEN_TYPE_AVANTE_MD_11_STYLE = 5;

	boolean OpenWithHorn = false;
	boolean OpenWithLamp = false;
	/**
	 * When true, which is the default, the run...Style methods skip checkBugglowConflict; passing
	 * false in args[2] turns the check on.
	 */
	boolean NotNeedbugglowCheck = true;
	/**
	 * When true, checkBugglowConflict returns 0 at once without querying door history or status;
	 * set from args[3].
	 */
	boolean force = false;

	int BCMOpenType= BCM_OPEN_TYPE_SIMPLE;

	/**
	 * Kept across calls and used only by runAtSM5style to turn a GetRPM reply into a list of
	 * values.
	 */
	SensorDataValueResolver theRPMResolver = new SensorDataValueResolver();

	/**
	 * Copy of contextJobID, returned by getID.
	 */
	private int jobID;

	/**
	 * Set by checkBugglowConflict after it posts its own failure result, and read by doRun;
	 * nothing shown resets it.
	 */
	private boolean conflictPosted = false;

	/**
	 * args is positional: [0] Integer open type, [1] Boolean horn, [2] Boolean
	 * NotNeedbugglowCheck, [3] Boolean force. With fewer than two elements, none of [0] to [2] is
	 * read. Each unboxing cast throws ClassCastException for a wrong type and NullPointerException
	 * for a null element.
	 */
	public DoorOpenJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args){
		mJobManager 		= mgr;
		mContextJobID		= contextJobID;
		mClient				= client;
		jobID = contextJobID;

		if(args != null && args.length > 1) {
			BCMOpenType = (Integer) args[0];
			OpenWithHorn= (Boolean) args[1];
			if(args.length > 2) NotNeedbugglowCheck = (Boolean) args[2];
		}

		if(args != null && args.length > 3) {
			force = (Boolean) args[3];
		}
	}

	/**
	 * Asks the device which actuators it supports, then builds one SetActuator packet with unlock
	 * set and lock cleared. The emergency lamp is switched on whenever the support reply reports
	 * it. The horn is switched on only when the support reply's HornOnOff2nd is set and
	 * OpenWithHorn is true, and it is written to HornOnOff1st of the command. Returns the raw
	 * synchronous reply; doRun counts a reply longer than five bytes as success.
	 */
	public byte[] doorOpenCoreLogic() {
		LogMgt.debug("AbtractJob", "doorOpenCoreLogic start");
		byte[] actResult = mJobManager.SendOBDSyncCommand(new GetActuatorSupportList());

		BCMResolver theActBCMReslover = new BCMResolver();
		theActBCMReslover.parsePacket(actResult);
		boolean lamp = false;
		if(theActBCMReslover.EmergencyLampOnOff2nd == true) {
			lamp = true;
		}

		boolean horn = false;
		if(theActBCMReslover.HornOnOff2nd == true && OpenWithHorn == true) {
			horn= true;
		}

		BCMResolver theOpenBCMReslover = new BCMResolver();
		theOpenBCMReslover.DoorLock= false;
		theOpenBCMReslover.DoorUnlock = true;
		theOpenBCMReslover.HornOnOff1st = horn;
		theOpenBCMReslover.EmergencyLampOnOff2nd = lamp;

		byte[] bb = theOpenBCMReslover.makePacket();
		LogMgt.debug("AbtractJob", "[" + bb + "]");
		byte[] result = mJobManager.SendOBDSyncCommand(new SetActuator(0, bb));
		LogMgt.debug("AbtractJob", "doorOpenCoreLogic result : " + result);

		return result;
	}

	/**
	 * Opens with no BCM session setup. Returns null when the conflict check is enabled and finds a
	 * conflict; by then checkBugglowConflict has already posted the failure result.
	 */
	public byte[] runAtSimpleStyle() {
		LogMgt.debug("AbtractJob","runAtSimpleStyle start");

		byte[] bReturn = null;

		if(NotNeedbugglowCheck == false) {
			int isBugglowConflict= this.checkBugglowConflict();
			if(isBugglowConflict != 0) {
				return null;
			}
		}

		bReturn = doorOpenCoreLogic();

		return bReturn;
	}


	/**
	 * Returns 0 to allow opening and -1 to block it. Without force it reads the last door history,
	 * and only when that parses to a non-zero value does it read the door status; a status whose
	 * second byte is 0x80 is a conflict. Example: history 0 gives 0 after one query; a non-zero
	 * history with status [x, 0x80] posts cant_open_door_target and gives -1. A null or one-byte
	 * status reply never blocks.
	 */
	public int checkBugglowConflict() {
		int nResult = 0;
		if(force == true) {
			nResult = 0;
		}else {
			byte[] bResult = null;
			int lastCommand = -1;
			bResult = mJobManager.SendOBDSyncCommand(new GetLastDoorHistory());
			lastCommand = LastDoorHistoryResolver.parsePacket(bResult);
			if(lastCommand != 0) {
				bResult = mJobManager.SendOBDSyncCommand(new GetDoorStatus());
				if(bResult != null && bResult.length > 1 && bResult[1] == (byte)0x80) {
					JobResult jobResult = JobResult.makeJobResult(IJob.JOB_DOOR_OPEN, mClient, false);
					jobResult.description = "cant_open_door_target";
					mJobManager.onJobResult(this, jobResult);
					conflictPosted = true;
					nResult = -1;
				}
			}

		}

		return nResult;
	}

	/**
	 * Refuses to open when a GetRPM reply longer than four bytes parses to a first value above
	 * 10.0. For example, 750.0 returns null with no BCM command sent and no result posted. A short
	 * reply or an empty parse does not block. The conflict path and the success path both post
	 * BCMClose and then OpenBCMSwitch, and only the success path calls resetBBangBBang.
	 */
	public byte[] runAtSM5style() {
		LogMgt.debug("AbtractJob","runAtSM5style  start");
		byte[] bReturn = null;
		byte[] bResult = null;

		bResult = mJobManager.SendOBDSyncCommand(new GetRPM());

		// skip opening while the engine is running
		if(bResult != null && bResult.length > 4) {
			Vector theResult = theRPMResolver.parsePacket(bResult);
			if(theResult.size() > 0) {
				// The first parsed element must be a Float, or the cast throws ClassCastException.
				float fValue = (Float) theResult.get(0);
				if(fValue > 10.0f) {
					return bReturn;
				}
			}
		}

		if(NotNeedbugglowCheck == false) {
			int isBugglowConflict= this.checkBugglowConflict();
			if(isBugglowConflict != 0) {
				mJobManager.postOBDCommand(new BCMClose());
				LogMgt.debug("AbtractJob","runAtSM5style  re-BCMOpen last for");
				mJobManager.postOBDCommand(new OpenBCMSwitch());
				return null;
			}
		}
		bReturn = doorOpenCoreLogic();

		LogMgt.debug("AbtractJob","doorOpenCoreLogic bReturn " + bReturn);

		LogMgt.debug("AbtractJob","runAtSM5style BCMClose");
		mJobManager.postOBDCommand(new BCMClose());
		LogMgt.debug("AbtractJob","runAtSM5style  re-BCMOpen last for");
		mJobManager.postOBDCommand(new OpenBCMSwitch());

		mJobManager.resetBBangBBang();

		return bReturn;
	}



	/**
	 * Posts BCMOpen, then polls CheckBCMOpen every 500 ms for at most 12 tries, stopping early
	 * when the first reply byte is 0x03. If that byte never comes, it proceeds anyway. An
	 * interrupted sleep is printed and the loop goes on. Both exit paths then post SetBCMInterval
	 * and then OpenBCMInterval.
	 */
	public byte[] runAtGrandeuerStyle() {
		LogMgt.debug("AbtractJob", "runAtGrandeuerStyle start");

		LogMgt.debug("AbtractJob","runAtGrandeuerStyle  re-BCMOpen last for");
		mJobManager.postOBDCommand(new BCMOpen());

		for(int i = 0 ; i < 12; i++) {
			//up to 6 seconds.
			try {
				Thread.sleep(500);
				byte[] status = mJobManager.SendOBDSyncCommand(new CheckBCMOpen());
				if(status != null && status.length > 0 && status[0] == (byte)0x03) break;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Built before the conflict check because both exit paths send it.
		byte[] type = BCMIntervalResolver.makePacket(3, 15);

		byte[] bReturn = null;

		if(NotNeedbugglowCheck == false) {
			int isBugglowConflict= this.checkBugglowConflict();
			if(isBugglowConflict != 0) {
				LogMgt.debug("AbtractJob","runAtGrandeuerStyle  Set Open/Close Interval");
				mJobManager.postOBDCommand(new SetBCMInterval(type));
				LogMgt.debug("AbtractJob","runAtGrandeuerStyle  Start Open/Close Interval");
				mJobManager.postOBDCommand(new OpenBCMInterval());
				return null;
			}
		}
		bReturn = doorOpenCoreLogic();

		LogMgt.debug("AbtractJob","runAtGrandeuerStyle  Set Open/Close Interval");
		mJobManager.postOBDCommand(new SetBCMInterval(type));
		LogMgt.debug("AbtractJob","runAtGrandeuerStyle  Start Open/Close Interval");
		mJobManager.postOBDCommand(new OpenBCMInterval());


		return bReturn;
	}

	/**
	 * Same BCMOpen polling as runAtGrandeuerStyle, but with up to 20 tries, about 10 s. BCMClose
	 * is posted on both exit paths, and resetBBangBBang runs only after an open attempt.
	 */
	public byte[] runAtNFSonataStyle() {
		LogMgt.debug("AbtractJob","runAtNFSonataStyle start");

		LogMgt.debug("AbtractJob","runAtNFSonataStyle  BCMOpen first for");
		mJobManager.postOBDCommand(new BCMOpen());
		for(int i = 0 ; i < 20; i++) {
			try {
				Thread.sleep(500);
				byte[] bStatus = mJobManager.SendOBDSyncCommand(new CheckBCMOpen());
				if(bStatus != null) {
					if(bStatus.length > 0) {
						if((int)bStatus[0] == 3) {
							break;
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		byte[] bReturn = null;

		if(!NotNeedbugglowCheck) {
			int isBugglowConflict= this.checkBugglowConflict();
			if(isBugglowConflict != 0) {
				mJobManager.postOBDCommand(new BCMClose());
				return null;
			}
		}

		bReturn = doorOpenCoreLogic();

		LogMgt.debug("AbtractJob","runAtNFSonataStyle  BCMClose last for");
		mJobManager.postOBDCommand(new BCMClose());
		mJobManager.resetBBangBBang();

		return bReturn;
	}

	/**
	 * Posts ECUClose before BCMOpen and polls up to 50 times, about 25 s. Both exit paths post
	 * BCMClose and then ECUOpen, the reverse of the setup order.
	 */
	public byte[] runAtLotzeStyle() {
		LogMgt.debug("AbtractJob", "runAtLotzeStyle start");

		mJobManager.postOBDCommand(new ECUClose());
		mJobManager.postOBDCommand(new BCMOpen());
		for(int i = 0 ; i < 50; i++) {
			try {
				Thread.sleep(500);
				byte[] status = mJobManager.SendOBDSyncCommand(new CheckBCMOpen());
				if(status != null && status.length > 0 && (int)status[0] == 3) break;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		byte[] bReturn = null;

		if(NotNeedbugglowCheck == false) {
			int isBugglowConflict= this.checkBugglowConflict();
			if(isBugglowConflict != 0 ) {
				mJobManager.postOBDCommand(new BCMClose());
				mJobManager.postOBDCommand(new ECUOpen());
				return null;
			}
		}

		bReturn = doorOpenCoreLogic();

		mJobManager.postOBDCommand(new BCMClose());
		mJobManager.postOBDCommand(new ECUOpen());
		return bReturn;
	}

	/**
	 * Polls like runAtNFSonataStyle, with up to 20 tries. After posting BCMClose on either path,
	 * it sleeps 3 s on the calling thread before returning.
	 */
	public byte[] runAtAvanteMD11Style() {
		LogMgt.debug("AbtractJob","runAtAvanteMD11Style start");

		LogMgt.debug("AbtractJob","runAtNFSonataStyle  BCMOpen first for");
		mJobManager.postOBDCommand(new BCMOpen());
		for(int i = 0 ; i < 20; i++) {
			try {
				Thread.sleep(500);
				byte[] status = mJobManager.SendOBDSyncCommand(new CheckBCMOpen());
				if(status != null && status.length > 0 && (int)status[0] == 3) break;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		byte[] bReturn = null;

		if(!NotNeedbugglowCheck) {
			int isBugglowConflict= this.checkBugglowConflict();
			if(isBugglowConflict != 0) {
				mJobManager.postOBDCommand(new BCMClose());
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
		}

		bReturn = doorOpenCoreLogic();

		LogMgt.debug("AbtractJob","runAtAvanteMD11Style  BCMClose last for");
		mJobManager.postOBDCommand(new BCMClose());

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return bReturn;
	}		
	


	/**
	 * Returns 0 only when the open reply is longer than five bytes, and -1 otherwise. The gates
	 * run in order: a memory byte of 0x00 posts do_not_open_close, and a null memory reply does
	 * not block. Then any power-mode reply other than a first byte of 0xFF, including null or
	 * empty, posts power_saving_mode. On success the posted result carries JOB_DOOR_OPEN or
	 * JOB_DOOR_AUTO_OPEN to match the context job ID; for any other ID nothing is posted.
	 */
	@Override
	public int doRun() {
		int nReturn = -1;

		LogMgt.debug("AbtractJob", "DoorOpenJob PID : " + android.os.Process.myPid() + ", TID : " + android.os.Process.myTid());

		byte[] bResult = null;

		bResult = mJobManager.SendOBDSyncCommand(new ReadMemoryCommand(0x003A0000, (short)0x01));
		if(bResult != null) {
			if(bResult[0] == 0x00) {//if unable to open door by mobile
				JobResult jobResult = JobResult.makeJobResult(IJob.JOB_DOOR_OPEN, mClient, false);
				jobResult.description = "do_not_open_close";
				mJobManager.onJobResult(this, jobResult);
				return nReturn;
			}
		}


		bResult = null;
		bResult = mJobManager.SendOBDSyncCommand(new ReadCurrentPowerSavingMode());

		if(bResult == null || (bResult.length == 0) || bResult[0] != (byte)0xFF) {//if power saving mode

            JobResult jobResult = JobResult.makeJobResult(IJob.JOB_DOOR_OPEN, mClient, false);
            jobResult.description = "power_saving_mode";
			mJobManager.onJobResult(this, jobResult);
			return nReturn;
		}

		byte[] bReturn = runAtSimpleStyle();

		if(bReturn != null && bReturn.length > 5) {
			nReturn = 0;
		}

		if(nReturn == 0) {
			if(mContextJobID == IJob.JOB_DOOR_OPEN) {
				mJobManager.onJobResult(this, JobResult.makeJobResult(IJob.JOB_DOOR_OPEN, mClient, true));
			} else if(mContextJobID == IJob.JOB_DOOR_AUTO_OPEN) {
				mJobManager.onJobResult(this, JobResult.makeJobResult(IJob.JOB_DOOR_AUTO_OPEN, mClient, true));
			}
		}else if(!conflictPosted) {
			mJobManager.onJobResult(this, JobResult.makeJobResult(IJob.JOB_DOOR_OPEN, mClient, false));
		}

		return nReturn;
	}


	@Override
	public String getName() {
		return "DoorOpenJob";
	}


	@Override
	public int stopNow() {
		return 0;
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
	public int getID() {
		return jobID;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {

	}
}
