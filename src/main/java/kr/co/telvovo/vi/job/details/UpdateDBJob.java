/*
 * Uploads a data file from local storage into device flash and reports progress through the job
 * manager. The constructor captures the file path and optional BCM settings. doRun reads the whole
 * file, then sends beep, close-timeout, auto-close and initial-BCM-type settings, and records the
 * door on/off flag at 0x3A0000. It then stops monitoring, erases the region at 0x60000 and writes
 * the file there in 500-byte chunks through writeFlash. Finally it reads back the last chunk to
 * confirm the write, optionally resets the device, and sends a final result whose success needs
 * both the read-back match and every byte written.
 */
package kr.co.telvovo.vi.job.details;

import android.os.RemoteException;

import java.io.FileInputStream;

import kr.co.telvovo.service.JastekBlockingMessageListener;
import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.jobs.CodeConverter;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.bcm.AutoCloseTypeResolver;
import viewcar.protocol.bcm.BCMClose;
import viewcar.protocol.bcm.BCMIntervalResolver;
import viewcar.protocol.bcm.BCMOpen;
import viewcar.protocol.bcm.CountOfBeepResolver;
import viewcar.protocol.bcm.InitBCMTypeResolver;
import viewcar.protocol.bcm.OpenBCMSwitch;
import viewcar.protocol.bcm.SetAutoCloseType;
import viewcar.protocol.bcm.SetBCMCloseTimeout;
import viewcar.protocol.bcm.SetCountOfBeep;
import viewcar.protocol.bcm.SetInitBCMType;
import viewcar.protocol.firmware.HWReset;
import viewcar.protocol.memory.BlockEraseMemoryCommand;
import viewcar.protocol.memory.ReadMemoryCommand;
import viewcar.protocol.memory.WriteMemoryCommand;
import viewcar.protocol.monitoring.StopMonitoring;

public class UpdateDBJob extends AbstractJob {
	
	int limit = 0;
	boolean isHWReset = true;
	
	/**
	 * Path of the file to upload, taken from args[0].
	 */
	private String reserved = "";
	private int nAutoClose = CodeConverter.AUTO_CLOSE_TYPE_DISABLE;
	private int nInitBCMType = InitBCMTypeResolver.INIT_BCM_TYPE_CLOSE;
	private int enableDoorOnOff = 0;
	/**
	 * Close timeout in text form. It is parsed in doRun, so a non-numeric value lands in doRun's
	 * catch and is reported as a failure.
	 */
	String strBCMCloseTimeOut = "24";
	
	/**
	 * args[0] must be the path String. Later entries are optional and positional: Boolean reset
	 * flag, Integer auto-close type, Integer initial BCM type, Integer door flag, String close
	 * timeout. Each is cast directly, so a wrong type throws ClassCastException here.
	 */
	public UpdateDBJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		reserved = (String)args[0];
		if (args.length > 1) isHWReset = ((Boolean)args[1]).booleanValue();
		if (args.length > 2) nAutoClose = ((Integer)args[2]).intValue();
		if (args.length > 3) nInitBCMType = ((Integer)args[3]).intValue();
		if (args.length > 4) enableDoorOnOff = ((Integer)args[4]).intValue();
		if (args.length > 5) strBCMCloseTimeOut = (String)args[5];
	}

	@Override
	public void receive(VehicleMessage value) {

	}

	/**
	 * Sends one command synchronously and counts any non-empty reply as success without looking at
	 * its content. A null reply or a RemoteException gives false. The listener is unregistered in
	 * finally, so it never outlives the call.
	 */
	boolean writeFlash( ObdCommand cmd ) {
		
		boolean written = false;
		
		VehicleMessage request = buildVehicleMessage(cmd);
		JastekBlockingMessageListener listener = new JastekBlockingMessageListener(request);
		
		try {
			VehicleMessage reply = mJobManager.sendSync(request, listener);
			if (reply != null) {
				byte returnBytes[]  = reply.mBuffer.toByteArray();
				if (returnBytes != null && returnBytes.length > 0) {
					written = true;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			mJobManager.unresiterVIVMessageListener(listener);
		}
		
		return written;
	}
	
	@Override
	public int doRun() {
		JobResult.UpdateDBJobResult result = (JobResult.UpdateDBJobResult)JobResult.makeJobResult(IJob.JOB_UPDATE_DB, mClient, true);
		int nReturn = 0;
		
		try {
			FileInputStream in;
			in = new FileInputStream(reserved);
			byte[] buffer;
			try {
				// The buffer is sized from available() and filled by one read call. The stream is
				// closed in finally even when reading throws.
				int size = in.available();
				buffer = new byte[size];
				in.read(buffer); 
			} finally {
				in.close();
			}

			// The total size is published before any device command, so a listener can show
			// progress from the start.
			result.totalSize = buffer.length;
			mJobManager.onJobResult(this, result);


			VehicleMessage request = buildVehicleMessage(new SetCountOfBeep(CountOfBeepResolver.makePacket(2)));
			mJobManager.send(request);
			
			// The value is clamped to at least 2: "1" or "0" becomes 2, while the default "24"
			// passes unchanged.
			int time_out = Integer.parseInt(strBCMCloseTimeOut);
			if( time_out < 2 ) time_out = 2;
			byte[] ba = BCMIntervalResolver.makePacketBCMCloseTime(time_out);
			request = buildVehicleMessage(new SetBCMCloseTimeout(ba));
			mJobManager.send(request);
			
			if(nAutoClose == CodeConverter.AUTO_CLOSE_TYPE_DISABLE)
			{
				byte[] data = AutoCloseTypeResolver.makePacket(CodeConverter.AUTO_CLOSE_TYPE_DISABLE);
				request = buildVehicleMessage(new SetAutoCloseType(data));
				mJobManager.send(request);
			}
			
			InitBCMTypeResolver MaInitBCMTypeResolver = new InitBCMTypeResolver();
			// At most one of these three commands is posted, depending on which constant matches.
			// SetInitBCMType below is posted for any type.
			if(nInitBCMType == InitBCMTypeResolver.INIT_BCM_TYPE_CLOSE){
				mJobManager.postOBDCommand(new BCMClose());
			}
			if (nInitBCMType == InitBCMTypeResolver.INIT_BCM_TYPE_OPEN) {
				mJobManager.postOBDCommand(new BCMOpen());
			}
			if (nInitBCMType == InitBCMTypeResolver.INIT_BCM_TYPE_SWITCH) {
				mJobManager.postOBDCommand(new OpenBCMSwitch());
			}

			byte[] bBCMType = InitBCMTypeResolver.makePacket(nInitBCMType);	
			mJobManager.postOBDCommand(new SetInitBCMType(bBCMType));

			// 도어 On/Off 설정값을 메모리에 기록한다.
			byte[] bData = new byte[]{(byte) enableDoorOnOff};
			// Both writeFlash results are ignored, so a failed door-flag write does not stop the
			// upload.
			BlockEraseMemoryCommand block_earese = new BlockEraseMemoryCommand(0x3A0000);
			WriteMemoryCommand wCmdEnableDoorOnOff = new WriteMemoryCommand(0x3A0000, bData);
			
			writeFlash(block_earese);
			writeFlash(wCmdEnableDoorOnOff);
			
			// Monitoring is stopped before the data region is erased and rewritten.
			request = buildVehicleMessage(new StopMonitoring());
			mJobManager.send(request);			
			
			// erase initial sector
			block_earese = new BlockEraseMemoryCommand(0x60000);
			// Chunks are only written when this erase reports success. Otherwise byteWrote stays 0
			// and the final result fails.
			boolean erased = writeFlash(block_earese);

			int byteWrote = 0;
			
			// The last chunk is worked out up front for the read-back. A 1234-byte file gives
			// last_size 234 at offset 1000. A 1000-byte file gives 0, which is raised to 500 at
			// offset 500. An empty file keeps 0 and writes nothing.
			short last_size = (short) (buffer.length % 500);
			if (last_size == 0 && buffer.length > 0) last_size = 500;
			int last_start_address = (buffer.length - last_size);
			byte[] last_byte = new byte[last_size];
			System.arraycopy(buffer, last_start_address, last_byte, 0, last_size);
			for(int i=0; erased && i*500 < buffer.length; i++) {
				byte[] dividedArr;
				// Full chunks are 500 bytes and the tail holds only what remains, so a 1234-byte
				// file is written as 500, 500 and 234 bytes.
				if (buffer.length > (i+1)*500) {
					dividedArr = new byte[500];
					System.arraycopy(buffer, i*500, dividedArr, 0, 500);
				} else {
					dividedArr = new byte[buffer.length - i*500];
					System.arraycopy(buffer, i*500, dividedArr, 0, buffer.length-i*500);	
				}

				// Chunk i lands at 0x60000 + i*500; for example, the third chunk goes to 0x60000 +
				// 1000.
				WriteMemoryCommand cmd = new WriteMemoryCommand(0x60000 + (i*500), dividedArr);

				// The first failed chunk ends the loop, leaving progressSize at the bytes
				// confirmed so far.
				if (!writeFlash(cmd)) break;
				
				byteWrote += dividedArr.length;
				result.progressSize = byteWrote;
				mJobManager.onJobResult(this, result);
				LogMgt.debug("AbtractJob", "sending count : " + byteWrote + ", file size" + buffer.length);
			}
			
			// This stays false unless every byte of the reply matches last_byte. An empty
			// formatted result also leaves it false.
			boolean written = false;
			
			// 마지막 조각을 다시 읽어 기록된 내용과 비교한다.
			ReadMemoryCommand readCommand = new ReadMemoryCommand(0x60000 + last_start_address, last_size);
			VehicleMessage readRequest = buildVehicleMessage(readCommand);
			JastekBlockingMessageListener listener = new JastekBlockingMessageListener(readRequest);
			
			try {
				VehicleMessage reply = mJobManager.sendSync(readRequest, listener);
				if (reply != null) {
					byte returnBytes[]  = reply.mBuffer.toByteArray();
					readCommand.resultList.add(returnBytes);
					byte[] formatted = readCommand.getFormattedResult();
					
					for(int k=0; k<formatted.length; k++)
					{
						if(last_byte[k] != formatted[k])
						{
							written = false;
							System.out.println("False");
							break;
						}
						written = true;
						System.out.println("true");
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				mJobManager.unresiterVIVMessageListener(listener);
			}

			// A failed check reports an interim failure with the bytes written, then clears
			// endSize. The job carries on, so the settings and reset below are still sent.
			if (written == false) {
				result.endSize = byteWrote;
				result.success = false;
				mJobManager.onJobResult(this, result);
				result.endSize = 0;
			}
			
			
			if(nAutoClose == CodeConverter.AUTO_CLOSE_TYPE_DISABLE)
			{
				byte[] data = AutoCloseTypeResolver.makePacket(nAutoClose);
				readRequest = buildVehicleMessage(new SetAutoCloseType(data));
				mJobManager.send(readRequest);
			}
			
			// The reset is sent whether or not verification passed.
			if (isHWReset) {
				readRequest = buildVehicleMessage(new HWReset());
				mJobManager.send(readRequest);
			}

			result.endSize = byteWrote;
			// Success needs both the read-back match and progress equal to the file size, so a
			// partial write fails even if the compared bytes matched.
			result.success = written && result.progressSize == result.totalSize;
			mJobManager.onJobResult(this, result);
			
		} catch (Exception e) {
			result.success = false;
			mJobManager.onJobResult(this, result);
			e.printStackTrace();
		}
		return nReturn;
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
	public int clearInputStream() {
		return 0;
	}

	@Override
	public int termiante() {
		return 0;
	}
	
	@Override
	public String getName() {
		return "UpdateDBJob";
	}

	@Override
	public int getID() {
		return JOB_UPDATE_DB;
	}
}
