/*
 * Reads the current diagnostic trouble codes synchronously in doRun and reports them as
 * index-aligned arrays of codes and times. A memory read goes out first and its reply is ignored,
 * then the DTC read. After the result is assembled, a BCM close is posted and the job waits one
 * second before delivering it. receive does nothing, because every reply comes back through the
 * synchronous calls.
 */
package kr.co.telvovo.vi.job.details;

import java.util.ArrayList;
import java.util.Vector;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.tools.database.DTCDBHelper;

import viewcar.protocol.bcm.BCMClose;
import viewcar.protocol.dtc.DTCResolver;
import viewcar.protocol.dtc.PCBUCode;
import viewcar.protocol.dtc.ReadCurrentDTCData;
import viewcar.protocol.memory.ReadMemoryCommand;

public class DTCJob extends AbstractJob{

	int limit = 0;
	public DTCJob(VIJobManager mgr,
			int contextJobID,
			int client,
			int limit,
			Object[] args)
	{
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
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
		JobResult.DTCJobResult resultMsg = (JobResult.DTCJobResult) JobResult.makeJobResult(getID(), mClient, true);
		// Opened here and closed only after the result has been delivered at the end of doRun.
		DTCDBHelper dHelper = new DTCDBHelper(
				mJobManager.theVIFrontEndService, 18);
		
		int nReturn = 0;
		
		ReadCurrentDTCData theCmd = new ReadCurrentDTCData(); 
		// The reply to this read is discarded; only the DTC read after it is used.
		mJobManager.SendOBDSyncCommand(new ReadMemoryCommand(0x390000,(short) 256)); 
		byte[] bDTCreturn = mJobManager.SendOBDSyncCommand(theCmd);
		ArrayList<String> sResult = new ArrayList<String>();
		ArrayList<String> sDesc = new ArrayList<String>();
		ArrayList<String> sTime = new ArrayList<String>();
		// Any non-empty reply counts as a successful read, even if it parses to no codes.
		if(bDTCreturn != null && bDTCreturn.length > 0) {
			DTCResolver theResolver = new DTCResolver();
			Vector<PCBUCode> codes = theResolver.parsePacket(bDTCreturn);
			if(codes != null && codes.size() > 0) {
				for(int i = 0; i < codes.size(); i++) {
					PCBUCode code = codes.get(i);
					sResult.add(code.GetSimpleCode());
					sTime.add(code.getTime());
				}
			}
		}else{
			// A null or empty reply sets -1, which later clears success.
			nReturn = -1;
		}
		byte[] bDTCSRCreturn = null;
		if(bDTCSRCreturn != null && bDTCSRCreturn.length > 0 || bDTCreturn != null && bDTCreturn.length > 0){
			nReturn = 0;
		}
		
		// code[i] and regDate[i] come from the same PCBUCode. With no codes, only isProblem is set
		// to false.
		if(sResult.size() > 0){
			resultMsg.code = sResult.toArray(new String[sResult.size()]);
			resultMsg.description = sDesc.toArray(new String[sDesc.size()]);	
			resultMsg.regDate = sTime.toArray(new String[sTime.size()]);
				
		}else{
			resultMsg.isProblem = false;
		}
		
		if(nReturn != 0) resultMsg.success = false;
		
		mJobManager.postOBDCommand(new BCMClose());
		// One-second pause after posting BCMClose, before the result is reported. An interruption
		// is printed and the job carries on.
		try {
	        Thread.sleep(1000);
	    } catch (InterruptedException e) {
	        e.printStackTrace();
	    }
		
		mJobManager.onJobResult(this, resultMsg);

		dHelper.close();
		
		return nReturn;
	}

	@Override
	public String getName() {
		return "DTCJob";
	}

	@Override
	public int stopNow() {
		return 0;
	}

	@Override
	public int getID() {
		return JOB_GET_CDTC;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {

	}

}
