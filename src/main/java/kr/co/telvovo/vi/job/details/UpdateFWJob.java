/*
 * Installs firmware on the device from a local file whose bare name is the new version number.
 * doRun reads the file and asks the device for its current firmware string, retrying once. It
 * applies initial-BCM-type settings on devices above 0.53, forces auto-close off, and records the
 * door on/off flag at 0x3A0000. When forced, or when the device version is lower than the file's,
 * it stops monitoring, erases four blocks from 0x20000 to 0x50000, wraps the file with
 * FirmwareResolver and writes the packet in 500-byte chunks through writeFlash, reporting progress
 * after each. Otherwise it reports a "latest_version" failure.
 */
package kr.co.telvovo.vi.job.details;

import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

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
import viewcar.protocol.bcm.BCMOpen;
import viewcar.protocol.bcm.InitBCMTypeResolver;
import viewcar.protocol.bcm.OpenBCMSwitch;
import viewcar.protocol.bcm.SetAutoCloseType;
import viewcar.protocol.bcm.SetInitBCMType;
import viewcar.protocol.firmware.FirmwareResolver;
import viewcar.protocol.firmware.HWReset;
import viewcar.protocol.firmware.ReadvonDVPFirmware;
import viewcar.protocol.memory.BlockEraseMemoryCommand;
import viewcar.protocol.memory.WriteMemoryCommand;
import viewcar.protocol.monitoring.StopMonitoring;
import viewcar.util.FileLog;

public class UpdateFWJob extends AbstractJob {
	int limit = 0;
	boolean isHWReset = true;
	boolean forceUpdate = false;
	
	private int nAutoClose = CodeConverter.AUTO_CLOSE_TYPE_DISABLE;
	private int nInitBCMType = InitBCMTypeResolver.INIT_BCM_TYPE_CLOSE;
	private int enableDoorOnOff = 0;
	
	/**
	 * Firmware file path from args[0]. Its bare file name is also parsed as the new version.
	 */
	private String reserved = "";
	
	/**
	 * args[0] is the path String. Later entries are optional and positional: Boolean reset flag,
	 * Boolean force flag, Integer auto-close type, Integer initial BCM type, Integer door flag.
	 * Each is cast directly.
	 */
	public UpdateFWJob(VIJobManager mgr, int contextJobID, int client, int limit, Object[] args) {
		mJobManager = mgr;
		mContextJobID = contextJobID;
		mClient = client;
		this.limit = limit;
		reserved = (String)args[0];
		if (args.length > 1) isHWReset = ((Boolean)args[1]).booleanValue();
		if (args.length > 2) forceUpdate = ((Boolean)args[2]).booleanValue();
		if (args.length > 3) nAutoClose = ((Integer)args[3]).intValue();
		if (args.length > 4) nInitBCMType = ((Integer)args[4]).intValue();
		if (args.length > 5) enableDoorOnOff = ((Integer)args[5]).intValue();
	}

	@Override
	public void receive(VehicleMessage value) {
		
	}
	
	//write한 data 보내는 곳, 보내는 내용 전체
	boolean writeFlash( ObdCommand cmd ) {
		
		// This becomes true only for a non-null reply with at least one byte. The content is not
		// checked, and the listener is unregistered in finally.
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
		JobResult.UpdateFWJobResult result = (JobResult.UpdateFWJobResult)JobResult.makeJobResult(IJob.JOB_UPDATE_FW, mClient, true);
		int nReturn = 0;
		
		String file = reserved;			//파일 버전, 파일 위치
		File currentFIle = new File(file);
		String fileName = currentFIle.getName();		//v1.xx
		byte[] buffer = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int size = in.available();
			buffer = new byte[size];
			in.read(buffer); 

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			buffer = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// buffer stays null when the file cannot be opened and is reset to null on a read error.
		// Both cases end the job with a failure result and -1.
		if (buffer == null) {
			result.success = false;
			mJobManager.onJobResult(this, result);
			return -1;
		}
		
		
		InitBCMTypeResolver MaInitBCMTypeResolver = new InitBCMTypeResolver();
		
		// 기기의 펌웨어 정보를 읽는다. 실패하면 한 번 더 시도한다.
		byte[] firmwareInfo = mJobManager.SendOBDSyncCommand(new ReadvonDVPFirmware());
		if (firmwareInfo == null) {
			Log.d("AAAAAA", "errorrrrrrrrrrrrrrrrrr");
			firmwareInfo = mJobManager.SendOBDSyncCommand(new ReadvonDVPFirmware());
			if (firmwareInfo == null) {
				result.success = false;
				mJobManager.onJobResult(this, result);
				return -1;
			}
		}
		
		// The firmware string is split on 'v' or '_' and the third piece is parsed as the device
		// version. Too few pieces, or a non-numeric piece, throws out of doRun, since no handler
		// surrounds this.
		float fDeviceVersion = 0;
		fDeviceVersion = Float.valueOf(new String(firmwareInfo).split("v|_")[2]);
		// The whole file name must parse as a float; a file named "1.05" gives 1.05, and any other
		// name throws NumberFormatException here.
		float fNewVersion = Float.valueOf(fileName);
		
		// BCM initial-type commands are only sent to devices reporting a version above 0.53.
		if (fDeviceVersion > 0.53f) {
			if(nInitBCMType==InitBCMTypeResolver.INIT_BCM_TYPE_CLOSE){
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
		}
		
		// Any enabled auto-close type is replaced with the disabled type before flashing.
		if(nAutoClose!= CodeConverter.AUTO_CLOSE_TYPE_DISABLE)
		{
			byte[] data = AutoCloseTypeResolver.makePacket(CodeConverter.AUTO_CLOSE_TYPE_DISABLE);
			VehicleMessage request = buildVehicleMessage(new SetAutoCloseType(data));
			mJobManager.send(request);
		}
		
		byte[] bData = new byte[]{(byte) enableDoorOnOff};
		// The door flag goes to 0x3A0000 by an erase and then a write. Both replies are ignored.
		mJobManager.SendOBDSyncCommand( new BlockEraseMemoryCommand(0x3A0000));
		mJobManager.SendOBDSyncCommand( new WriteMemoryCommand(0x3A0000, bData));
		
		String checkVersion = "vonBCMB00_v" + fileName;
		// Flashing runs when forced or when the device is older. Equal versions count as up to
		// date.
		if ( forceUpdate == true || (fDeviceVersion < fNewVersion) ) {
			mJobManager.SendOBDSyncCommand(new StopMonitoring());
			// The four erase results are ignored, so the write loop still runs if an erase fails.
			writeFlash(new BlockEraseMemoryCommand(0x20000));
			writeFlash(new BlockEraseMemoryCommand(0x30000));
			writeFlash(new BlockEraseMemoryCommand(0x40000));
			writeFlash(new BlockEraseMemoryCommand(0x50000));
			
			FirmwareResolver fResolver = new FirmwareResolver();
			// The version string and file length go into the packet along with the file, so
			// progress is counted against the packet length, not the file length.
			byte[] resultPacket = fResolver.makePacket(checkVersion, buffer.length, buffer);
			int byteWrote = 0;
			
			// This array is reused for every full 500-byte chunk. The tail chunk gets its own
			// exactly sized array.
			byte[] dividedArr = new byte[500];
					
			result.totalSize = resultPacket.length;
			mJobManager.onJobResult(this, result);

			// A 1234-byte packet goes out as 500, 500 and 234 bytes, at 0x20000, 0x20000 + 500 and
			// 0x20000 + 1000.
			for (int i=0; i*500<resultPacket.length; i++) {
				if (resultPacket.length > (i+1)*500) {
					System.arraycopy(resultPacket, i*500, dividedArr, 0, 500);				//arraycopy에 완성된 packet file을 dividedArr로 copy!
					WriteMemoryCommand cmd = new WriteMemoryCommand(0x20000 + (i*500), dividedArr);
					// A failed chunk aborts with -1 at once, skipping the reset and the final
					// result below.
					if (!writeFlash(cmd)) {
						LogMgt.error("update failed ");
						result.success = false;
						mJobManager.onJobResult(this, result);
						return -1;			
					}
					byteWrote += dividedArr.length;
					
				} else {
					byte[] lastArr = new byte[resultPacket.length - (i*500)];
					System.arraycopy(resultPacket, i*500, lastArr, 0, (lastArr.length));
					WriteMemoryCommand cmd = new WriteMemoryCommand(0x20000 + (i*500), lastArr);
					
					if (!writeFlash(cmd)) {
						LogMgt.error("update failed ");
						result.success = false;
						mJobManager.onJobResult(this, result);
						return -1;			
					}	
					byteWrote += lastArr.length;
				}
				result.progressSize = byteWrote;
				mJobManager.onJobResult(this, result);
				LogMgt.debug("AbtractJob", "sending count : " + byteWrote + ", file size" + resultPacket.length);
			}
			
			// The reset is posted rather than sent synchronously, after the last chunk.
			if (isHWReset) {
				mJobManager.postOBDCommand(new HWReset());
			} 
			result.endSize = byteWrote;
			// Success only means every packet byte got a non-empty reply. Nothing is read back.
			result.success = result.progressSize == result.totalSize;
			mJobManager.onJobResult(this, result);
		} else {
			// This branch is also reached when the versions are equal. The description marks this
			// case apart from write failures.
			result.success = false;
			result.description = "latest_version";
			mJobManager.onJobResult(this, result);
			FileLog.debug("");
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
		return "UpdateFWJob";
	}

	@Override
	public int getID() {
		return JOB_UPDATE_FW;
	}

}
