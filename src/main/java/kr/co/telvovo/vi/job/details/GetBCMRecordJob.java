/*
 * Reads records from device memory one block at a time with synchronous commands and reports them
 * together as one result list. doRun starts at a fixed address, requests 48 bytes, parses each
 * block into the list and moves on by 48. It stops at a block whose first byte is 0xff, and only
 * then hands the collected result to the manager.
 */
package kr.co.telvovo.vi.job.details;

import java.util.ArrayList;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.bcm.BCMRecordResolver;
import viewcar.protocol.memory.ReadMemoryCommand;

/**
 * 
 * BCM Record는 로컬에서 DB를 읽는것이 아니라 실시간으로 DB에서 읽음.
 */
public class GetBCMRecordJob extends AbstractJob {
	int limit = 0;

	public GetBCMRecordJob(VIJobManager mgr, int contextJobID, int client,
			int limit, Object[] args) {
		this.mJobManager = mgr;
		this.mContextJobID = contextJobID;
		this.mClient = client;
		this.limit = limit;
	}

	/**
	 * 해당 잡을 실행한다.
	 */
	@Override
	public int doRun() {
		int nReturn = 0;

		JobResult.GetBCMRecordJobResult resultMsg = (JobResult.GetBCMRecordJobResult) JobResult
				.makeJobResult(this.getID(), this.mClient,true);
		resultMsg.list = new ArrayList<>();
		// 552960 -> 0x87000, 48 byte records
		int address = 0x87000;
		while(true){
			// Each pass reads the block at the current address; e.g. the third read starts at
			// 0x87000 + 2*48 = 0x87060.
			byte[] breturn = mJobManager.SendOBDSyncCommand(new ReadMemoryCommand(address, (short)48));
			if (breturn!=null){
				// Only the first byte is tested, so a block counts as a record whenever that byte
				// is not 0xff, whatever the rest holds.
				if (breturn[0]!=(byte)0xff){
					resultMsg.list.add(BCMRecordResolver.parsePacket(breturn));
					address += 48;
				}else{ // Empty 되면 0xff임
					mJobManager.onJobResult(this, resultMsg);
					break;
				}
			}else{
				// A null reply ends the scan with -1 and reports nothing.
				nReturn = -1;
				break;
			}
		}
		
		return nReturn;
	}

	@Override
	public int termiante() {
		return 0;
	}

	@Override
	public String getName() {
		return "GetBCMRecordJob";
	}

	@Override
	public int stopNow() {
		return 0;
	}

	@Override
	public int getID() {
		return JOB_GET_BCM_RECORD;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {
		
	}

}
