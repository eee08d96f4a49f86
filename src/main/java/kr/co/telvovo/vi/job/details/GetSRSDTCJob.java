/*
 * Requests stored trouble codes from a module with one synchronous command, turns each parsed code
 * into its short text form and reports them in a single result. doRun always hands a result to the
 * manager, even when the reply is null or empty; in that case count, code and description keep
 * whatever makeJobResult set.
 */
package kr.co.telvovo.vi.job.details;

import java.util.ArrayList;
import java.util.Vector;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.dtc.DTCResolver;
import viewcar.protocol.dtc.PCBUCode;
import viewcar.protocol.srs.ReadSRSDTCData;

public class GetSRSDTCJob extends AbstractJob {
	int limit = 0;

	public GetSRSDTCJob(VIJobManager mgr, int contextJobID, int client,
			int limit, Object[] args) {
		this.mJobManager = mgr;
		this.mContextJobID = contextJobID;
		this.mClient = client;
		this.limit = limit;
	}

	@Override
	public int init() {
		return 0; // No Procedure
	}

	@Override
	public int termiante() {
		return 0;
	}

	/**
	 * 해당 잡을 실행한다.
	 */
	@Override
	public int doRun() {
		int nReturn = 0;

		// The result carries the fixed id 2101, not the value getID() returns.
		JobResult.DTCJobResult resultMsg = (JobResult.DTCJobResult) JobResult
				.makeJobResult(2101,this.mClient, true);

		byte [] breturn = mJobManager.SendOBDSyncCommand(new ReadSRSDTCData());
		
		// A null or zero-length reply leaves the result untouched; it is still sent below.
		if(breturn==null || breturn.length<=0){
		}else{
			DTCResolver theResolver = new DTCResolver();
			Vector<PCBUCode> codes = theResolver.parsePacket(breturn);
			ArrayList<String> sResult = new ArrayList<String>();
			ArrayList<String> sDesc = new ArrayList<String>();
			// Codes are copied in the order the resolver returned them, so code[i] matches the
			// i-th parsed entry.
			if(codes!=null && codes.size()>0){
				for(int i=0; i<codes.size(); i++){
					PCBUCode code = codes.get(i);
					sResult.add(code.GetSimpleCode());
				}
				resultMsg.count = codes.size();
				resultMsg.code = sResult.toArray(new String[sResult.size()]);
				resultMsg.description =  sResult.toArray(new String[sDesc.size()]);
			}else{
				// A reply that parsed to no codes (null or an empty vector) is reported with count
				// 0 and no code array assigned here.
				resultMsg.count = 0;
			}
		}
		
		mJobManager.onJobResult(this, resultMsg);
		
		return nReturn;
	}

	@Override
	public String getName() {
		return "GetSDTCJob";
	}

	@Override
	public int stopNow() {
		return 0;
	}

	@Override
	public int getID() {
		return JOB_GET_SRSDTC;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {
	}
}
