/*
 * Asks a module which sensor items it supports, then requests their values in one command. init
 * must run before doRun: it fills SNSrequest with every supported sensor id packed as four bytes,
 * and doRun passes that buffer to GetABSValue. doRun parses the reply and sends the result object
 * to the manager whether or not a reply arrived.
 */
package kr.co.telvovo.vi.job.details;

import android.util.Log;

import java.util.Vector;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.OBDExceptionCode;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.ebcm.GetABSSupportItemList;
import viewcar.protocol.ebcm.GetABSValue;
import viewcar.protocol.sensordata.AllSupportResolver;
import viewcar.protocol.sensordata.SensorDataResolver;
import viewcar.protocol.sensordata.SensorDataValueResolver;

public class GettBreakSwitchValueJob extends AbstractJob {
	int limit = 0;
	/**
	 * Supported sensor ids found by init; null until init succeeds.
	 */
	int[] SNSList = null;
	/**
	 * Request payload with 4 bytes per id in SNSList order; it stays null if init fails, and doRun
	 * then passes null to GetABSValue.
	 */
	byte[] SNSrequest = null;
	/**
	 * One resolver is kept for the life of the job and reused for each doRun reply.
	 */
	SensorDataValueResolver theValueResolver = new SensorDataValueResolver();

	public GettBreakSwitchValueJob(VIJobManager mgr, int contextJobID,
			int client, int limit, Object[] args) {
		this.mJobManager = mgr;
		this.mContextJobID = contextJobID;
		this.mClient = client;
		this.limit = limit;

	}

	@Override
	public int init() {
		int nReturn = 0;
		byte[] bResult = mJobManager.SendOBDSyncCommand(new GetABSSupportItemList());

		// No reply, or an empty one, is reported as the support-failure code and SNSrequest is
		// left null.
		if (bResult == null || bResult.length <= 0)
		{
			Log.e("AbtractJob", " SNS   Support Error ");
			nReturn = OBDExceptionCode.EXCODE_SNSSUPPORT_FAIL;
		}
		else{
			SNSList = new AllSupportResolver().parsePacket(bResult);
			if(SNSList != null)
			{
				int SRSReuestSize = SNSList.length;
				// Sized as the id count times four; e.g. 3 supported ids give a 12-byte request,
				// with id i at bytes 4*i to 4*i+3.
				SNSrequest = new byte[SRSReuestSize * 4];
				for (int i = 0; i < SNSList.length; i++) {
					// The description lookup only feeds the debug log and has no effect on the
					// request.
					String desc = new SensorDataResolver()
							.getSensorDESC(SNSList[i]);
					LogMgt.debug("AbtractJob", " theSensorIDReslover   " + desc);
					System.arraycopy(ObdCommand.intToByteArrayLittleEndian(SNSList[i]), 0,
							SNSrequest, i * 4, 4);
				}
			}else{
				nReturn = OBDExceptionCode.EXCODE_SNSSUPPORT_FAIL;
			}
			
		}
		return nReturn;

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

		// init에서 ABS 지원 Item에 따라 SRSRequest가 업데이트되었음. ABS Item 지원에 따라 값을 가져옴;
		JobResult.GettBreakSwitchValueJobResult resultMsg = (JobResult.GettBreakSwitchValueJobResult) JobResult
				.makeJobResult(this.getID(), this.mClient, true);

		byte[] breturn = mJobManager.SendOBDSyncCommand(new GetABSValue(0, SNSrequest));
		if (breturn == null || breturn.length <= 0) {
		} else {
			Vector theResult = theValueResolver.parsePacket(breturn);

			if (theResult != null && theResult.size() > 1) {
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
		return JOB_BREAK_ONOFF;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {
	}

}
