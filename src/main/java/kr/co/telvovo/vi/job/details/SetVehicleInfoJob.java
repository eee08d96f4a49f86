package kr.co.telvovo.vi.job.details;

import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.monitoring.SetVehicleInform;
import viewcar.protocol.monitoring.VehicleResolver;

/**
 * 차량 스펙 설정 작업
 */
public class SetVehicleInfoJob extends AbstractJob {
	int limit = 0;
	VehicleResolver resolver;
	
	/**
	 * 생성자
	 * @param mgr - VI 작업 관리자 객체
	 * @param contextJobID - 컨텍스트 작업 아이디
	 * @param client - 클라이언트 아이디 
	 * @param limit
	 * @param args - 객체 목록
	 */
	public SetVehicleInfoJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		resolver = (VehicleResolver) args[0];
	}
	
	/**
	 * 기능 : 차량 스펙 패킷을 만들어 기기에 전송하고 결과를 알린다.
	 */
	@Override
	public int doRun() {
		JobResult.SetVehicleInfoJobResult resultMsg =
				(JobResult.SetVehicleInfoJobResult)JobResult.makeJobResult(7002, mClient, true);
		int returnCode = 0;
		
		byte[] specPacket = resolver.makePacket();
		SetVehicleInform cmd = new SetVehicleInform(specPacket);
		mJobManager.postOBDCommand(cmd);
		
		mJobManager.onJobResult(this, resultMsg);
		return returnCode;
	}

	@Override
	public void receive(VehicleMessage value) {
	}
	
	@Override
	public int getID() {
		return 7034;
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
		return "SetUseDoorJob";
	}

	@Override
	public int stopNow() {
		return 0;
	}

}
