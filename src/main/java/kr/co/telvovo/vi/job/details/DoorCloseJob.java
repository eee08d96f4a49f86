/*
 * Locks the doors through the BCM actuator command after checking two vehicle preconditions. doRun
 * reads one memory byte and refuses when it is 0x00. It then reads the power-saving mode and goes
 * on only when it is 0xFF. Next it runs the simple style and reports success when the actuator
 * reply is longer than 5 bytes. The other runAt methods wrap the same doorCloseCoreLogic in open,
 * wait and close sequences. Each doRun reports exactly one result and returns 1 when refused, 0 on
 * success and -1 otherwise.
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
import viewcar.protocol.bcm.OpenBCMInterval;
import viewcar.protocol.bcm.OpenBCMSwitch;
import viewcar.protocol.bcm.SetActuator;
import viewcar.protocol.bcm.SetBCMInterval;
import viewcar.protocol.memory.ReadMemoryCommand;
import viewcar.protocol.power.ReadCurrentPowerSavingMode;
import viewcar.protocol.sensordata.GetRPM;
import viewcar.protocol.sensordata.SensorDataValueResolver;

public class DoorCloseJob extends AbstractJob{
    static int BCM_OPEN_TYPE_SIMPLE = 0;
    static int BCM_OPEN_TYPE_SM5_STYLE = 1;
    static int BCM_OPEN_TYPE_GRANDEUR_STYLE = 2;
    static int BCM_OPEN_TYPE_NFSONATA_STYLE = 3;
    static int BCM_OPEN_TYPE_LOTZE_STYLE = 4;
    static int BCM_OPEN_TYPE_AVANTE_MD_11_STYLE = 5;
    boolean OpenWithHorn = false;
    boolean OpenWithLamp = false;
    int BCMOpenType = BCM_OPEN_TYPE_SIMPLE;
    SensorDataValueResolver theRPMResolver = new SensorDataValueResolver();
    
	public final static int JOB_ID = 2001;
	public DoorCloseJob(VIJobManager mgr,int contextJobID,int client,int limit,Object[] args)
	{
		mJobManager = mgr;
		mClient = client;
		mContextJobID = contextJobID;
		// args[0] must be an Integer and args[1] a Boolean, or the casts throw ClassCastException.
		// With fewer than two args, the defaults stay: simple style and no horn.
		if(args != null && args.length > 1){
			BCMOpenType = (Integer) args[0];
			OpenWithHorn = (Boolean) args[1];
		}
		
	}
	public byte[] doorCloseCoreLogic(){
		      
			LogMgt.debug("AbtractJob", "doorCloseCoreLogic start : ");	
			// Asks which actuators are supported; the reply decides whether the lock packet also
			// turns on lamp and horn.
			byte[] actResult = mJobManager.SendOBDSyncCommand(new GetActuatorSupportList());
			boolean lamp = false;
			boolean horn = false;
			
			BCMResolver theResolver = new BCMResolver();
			theResolver.parsePacket(actResult);
			if(theResolver.EmergencyLampOnOff1st){
				lamp = true;
			}
			// The horn needs both vehicle support and the caller's OpenWithHorn request, while the
			// lamp needs support alone.
			if(theResolver.HornOnOff1st){
				if(OpenWithHorn){
					horn = true;
				}
			}
			// A fresh resolver, so flags parsed from the support list do not carry into the
			// outgoing packet; only the four fields set below are chosen.
			theResolver = new BCMResolver();
			theResolver.DoorLock = true;
			theResolver.DoorUnlock = false;
			theResolver.HornOnOff1st = horn;
			theResolver.EmergencyLampOnOff1st = lamp;
			
			byte[] bb = theResolver.makePacket();
			// Concatenation logs the array reference, not the packet bytes.
			LogMgt.debug("AbtractJob", "["+bb+"]");	
			// The synchronous reply is returned as-is and may be null; doRun judges success by its
			// length.
			byte[] result = mJobManager.SendOBDSyncCommand(new SetActuator(0x00,bb));
			LogMgt.debug("AbtractJob", "doorCloseCoreLogic result : "+result);	
		return result;
	}
 
	public byte[] runAtSimpleStyle(){
		LogMgt.debug("AbtractJob", "runAtSimpleStyle  start");	
		return doorCloseCoreLogic();
	}
	
	public byte[] runAtSM5style(){		
		LogMgt.debug("AbtractJob", "runAtSM5style  start");
		byte[] bReturn = null;
		byte[] bResult = mJobManager.SendOBDSyncCommand(new GetRPM());
		// do nothing while the engine is running
		if(bResult != null && bResult.length > 4){
		    Vector theResult = theRPMResolver.parsePacket(bResult);
		    if(theResult.size() > 0){
			    // A reading of 750.0 returns null at once and skips the lock and the BCM steps. A
			    // reply of 4 bytes or fewer, or one with no values, falls through to the lock.
			    if(((Float) theResult.get(0)).floatValue()>10.0){
			    	return bReturn;
			    }
		    }
		}
		bReturn = doorCloseCoreLogic();
		LogMgt.debug("AbtractJob", "runAtSM5style  BCMClose");
		// After locking, the BCM is closed and the switch reopened; both are posted without
		// waiting.
		mJobManager.postOBDCommand(new BCMClose());
		LogMgt.debug("AbtractJob", "runAtSM5style  re-BCMOpen last for");
		mJobManager.postOBDCommand(new OpenBCMSwitch());
		return bReturn;
	}
	
	public byte[] runAtGrandeuerStyle(){
		LogMgt.debug("AbtractJob", "runAtGrandeuerStyle  start");
		LogMgt.debug("AbtractJob", "runAtGrandeuerStyle  BCMCopene");
		mJobManager.postOBDCommand(new BCMOpen());

		// wait until the BCM reports state 0x03
		for(int i = 0 ; i < 12 ; i++){
			// Polls every 500 ms, up to 12 times (about 6 s). The lock goes ahead whether 0x03
			// arrived or the attempts ran out. An interruption restores the thread's flag and
			// stops polling early.
			try {
				Thread.sleep(500);
				byte[] resultState = mJobManager.SendOBDSyncCommand(new CheckBCMOpen());
				if(resultState != null && resultState.length > 0 && resultState[0] == 0x03){
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
		}
		
		byte[] bReturn = doorCloseCoreLogic();
		// Built from 3 and 15, then set and started only after the lock has been attempted.
		byte[] type = BCMIntervalResolver.makePacket(3, 15);
		LogMgt.debug("AbtractJob", "runAtGrandeuerStyle  Set Open/Close Interval");	
		mJobManager.postOBDCommand(new SetBCMInterval(type));
		LogMgt.debug("AbtractJob", "runAtGrandeuerStyle  Start Open/Close Interval");	
		mJobManager.postOBDCommand(new OpenBCMInterval());
		return bReturn;
	}
	
	public byte[] runAtNFSonataStyle(){
		LogMgt.debug("AbtractJob", "runAtNFSonataStyle start");
		LogMgt.debug("AbtractJob", "runAtNFSonataStyle  BCMOpen first for");
		mJobManager.postOBDCommand(new BCMOpen());

		for(int i = 0 ; i < 20 ; i++){
			// Up to 20 polls (about 10 s). Here an interruption is only printed, and polling
			// continues.
			try {
				Thread.sleep(500);
				byte[] resultState = mJobManager.SendOBDSyncCommand(new CheckBCMOpen());
				if(resultState != null && resultState.length > 0 && resultState[0] == 0x03){
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		byte[]   bReturn = doorCloseCoreLogic();
		LogMgt.debug("AbtractJob", "runAtNFSonataStyle  BCMClose last for");
		mJobManager.postOBDCommand(new BCMClose());
		return bReturn;
	}
	
	public byte[] runAtLotzeStyle(){
		LogMgt.debug("AbtractJob", "runAtLotzeStyle start");
		// The ECU is closed before the BCM is opened and reopened after the BCM is closed, so the
		// sequence nests. Polling allows up to 50 tries (about 25 s).
		mJobManager.postOBDCommand(new ECUClose());
		mJobManager.postOBDCommand(new BCMOpen());
		for(int i = 0 ; i < 50 ; i++){
			try {
				Thread.sleep(500);
				byte[] resultState = mJobManager.SendOBDSyncCommand(new CheckBCMOpen());
				if(resultState != null && resultState.length > 0 && resultState[0] == 0x03){
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		byte[] bReturn = doorCloseCoreLogic();
		mJobManager.postOBDCommand(new BCMClose());
		mJobManager.postOBDCommand(new ECUOpen());
		return bReturn;
	}
	
	public byte[] runAtAvanteMD11Style(){
		LogMgt.debug("AbtractJob", "runAtAvanteMD11Style start");
		LogMgt.debug("AbtractJob", "runAtNFSonataStyle  BCMOpen first for");
		mJobManager.postOBDCommand(new BCMOpen());

		for(int i = 0 ; i < 20 ; i++){
			try {
				Thread.sleep(500);
				byte[] resultState = mJobManager.SendOBDSyncCommand(new CheckBCMOpen());
				if(resultState != null && resultState.length > 0 && resultState[0] == 0x03){
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		byte[]   bReturn = doorCloseCoreLogic();
		LogMgt.debug("AbtractJob", "runAtAvanteMD11Style  BCMClose last for");
		mJobManager.postOBDCommand(new BCMClose());
		try {
			// Blocks the calling thread for 3 s after posting BCMClose, before returning the lock
			// reply.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return bReturn;
	}	
	@Override
	public int doRun() {
		
		int nReturn = -1;
		
		// Reads one byte at 0x3A0000. A first byte of 0x00 refuses with "do_not_open_close" and
		// returns 1. A null reply falls through to the power-saving check.
		byte[] bResult = mJobManager.SendOBDSyncCommand(new ReadMemoryCommand(0x3A0000,(short) 1));
		if(bResult != null && bResult[0] == 0x00 ){
			JobResult jobResult = JobResult.makeJobResult(IJob.JOB_DOOR_CLOSE, mClient, false);
			jobResult.description = "do_not_open_close";
			mJobManager.onJobResult(this, jobResult);			
			nReturn = 1;
		}else{
			bResult = mJobManager.SendOBDSyncCommand(new ReadCurrentPowerSavingMode());		
			
			// Proceeds only when the mode byte is 0xFF. A null reply, an empty reply or any other
			// value reports "power_saving_mode" and leaves nReturn at -1.
			if(bResult != null && bResult.length != 0 && bResult[0] == (byte) 0xFF){
					
				
				byte[] bReturn = null;
				
	                // The simple style is used here whatever BCMOpenType holds.
	                bReturn = runAtSimpleStyle();   
				
	                // A 6-byte reply gives 0 and a success result. A null or 5-byte reply reports
	                // failure and returns -1.
	                if(bReturn != null && bReturn.length > 5){
	                	nReturn = 0;
	                }
                
                if(nReturn == 0){
                	mJobManager.onJobResult(this, JobResult.makeJobResult(IJob.JOB_DOOR_CLOSE, mClient, true));
                }else{
                	mJobManager.onJobResult(this, JobResult.makeJobResult(IJob.JOB_DOOR_CLOSE, mClient, false));
                }
                	
			} else {
				JobResult jobResult = JobResult.makeJobResult(IJob.JOB_DOOR_CLOSE, mClient, false);
				jobResult.description = "power_saving_mode";
				mJobManager.onJobResult(this, jobResult);
			}
		}		
		return nReturn;
	}

	@Override
	public String getName() {
		return "DoorCloseJob";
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
		return JOB_DOOR_CLOSE;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {
		
	}
	
	

}
