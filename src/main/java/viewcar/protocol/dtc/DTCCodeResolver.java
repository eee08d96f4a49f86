/*
 * Turns a raw block of fault records into a list of PCBUCode objects. The 16-bit type word is
 * split in two. Its top four bits give a maker value that is only logged and kept in MakerType,
 * and its low twelve bits select a record layout of two, three or four bytes. Each record's first
 * two bytes become a PCBUCode, some layouts store further bytes on it, and every code gets the
 * same time string from RTCResolver.
 */
package viewcar.protocol.dtc;

import java.util.Vector;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.firmware.RTCResolver;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class DTCCodeResolver {
	/**
	 * Holds the top-nibble maker value, such as 0x1000, from the latest parsePacket call; each
	 * call overwrites it.
	 */
	short MakerType = 0;

	public Vector<PCBUCode> parsePacket(byte[] DTCType, byte fault_num, byte[] DTCCode, byte[] Time) {
		String checkTime;
		// first 4 bit 자동차 업체, DTC Code 포맷 정보
		short tempDTCType = ObdCommand.byteArrayToshort(DTCType);
		byte[] PCBU = new byte[2];
		
		// Widening keeps the sign, so a count byte of 0x80 or more becomes negative and no records
		// are read.
		short FaultNUM = fault_num;
		Vector<PCBUCode> PCBUArray = new Vector<PCBUCode>();

		RTCResolver theRTC = new RTCResolver();
		checkTime = theRTC.parsePacket(Time);

		short curDTCType;
		// For example, a type word of 0x2040 gives layout 0x0040 here and maker value 0x2000
		// below.
		curDTCType = (short) (tempDTCType & 0xfff);
		FileLog.debug(" curDTCType " +  HexDump.tohex((ObdCommand.shortToByteArray(curDTCType))));

		MakerType = (short) (tempDTCType & 0xf000);

		if (MakerType == 0x0000) {
			FileLog.debug(" 현대 기아  자동차   " + MakerType);
		}

		// 0x10#0#0이경우 대우 자동차
		if (MakerType == 0x1000) {
			FileLog.debug("대우 자동차 " + MakerType);
		}
		// 0x20#0#0 르노 삼성
		if (MakerType == 0x2000) {
			FileLog.debug("르노 삼성 자동차  " + MakerType);
		}

		// 0x30#0#0 쌍용
		if (MakerType == 0x3000) {
			FileLog.debug("쌍용 자동차  " + MakerType);
		}

		
		// Three-byte records, of which PCBUCode reads only bytes 0 and 1. Every loop stops at the
		// fault count or when the next whole record would run past DTCCode; 142 bytes hold at most
		// 47 such records.
		if (curDTCType == 0x0001 || curDTCType == 0x0004) {

			FileLog.debug("DTC Code   " + curDTCType);
			Vector<byte[]> FaultArray = new Vector<byte[]>();
			byte[] FaultCode = new byte[3];

			for (int i = 0; i < FaultNUM && (i + 1) * 3 <= DTCCode.length; i++) {
				System.arraycopy(DTCCode, i*3, FaultCode, 0, 3);
				FaultArray.add(FaultCode);
				
				PCBUCode p = new PCBUCode(FaultCode);
				p.setTime(checkTime);
				PCBUArray.add(p);
				if (FaultCode.length > 3) {
					p.setOneByte(FaultCode[3]);
					
					
					if ((FaultCode[3] & 0x60) != 0) {
						FileLog.debug("CurrentDtc ");
					}
					if ((FaultCode[3] & (byte) 0x80) != 0) {
						FileLog.debug("MilOnDtc ");
					}
					
				}
			}

		}

		// Four-byte records: bytes 0 and 1 form the code, and bytes 2 and 3 go to setTwoByte.
		if (curDTCType == 0x0002 || curDTCType == 0x0060 ) {

			FileLog.debug("DTC Code   " + (curDTCType));
			Vector<byte[]> FaultArray = new Vector<byte[]>();
			byte[] FaultCode = new byte[4];

			for (int i = 0; i < FaultNUM && (i + 1) * 4 <= DTCCode.length; i++) {
				System.arraycopy(DTCCode, i*4, FaultCode, 0, 4);
				
				FaultArray.add(FaultCode);
				System.arraycopy(FaultCode, 0, PCBU, 0, 2);
				
				PCBUCode p = new PCBUCode(PCBU);
				
				// Order matters here: the code must be built before PCBU is refilled with bytes 2
				// and 3.
				System.arraycopy(FaultCode, 2, PCBU, 0, 2);		
				
				p.setTwoByte(PCBU);
				p.setTime(checkTime);
				PCBUArray.add(p);
			}
		}

		// Two-byte records carry only the code; for example, a fault count of 3 consumes bytes 0
		// to 5.
		if (curDTCType == 0x0003 || curDTCType == 0x0020 || curDTCType == 0x0061 ) {
			FileLog.debug("Two byte parsing ");

			Vector<byte[]> FaultArray = new Vector<byte[]>();
			byte[] FaultCode = new byte[2];

			for (int i = 0; i < FaultNUM && (i + 1) * 2 <= DTCCode.length; i++) {
				System.arraycopy(DTCCode, i*2, FaultCode, 0, 2);
				 FaultArray.add(FaultCode);
				 
				 System.arraycopy(FaultCode, 0, PCBU, 0, 2);
				 
				 FileLog.debug("FaultCode " + ( HexDump.tohex(FaultCode)));
				 
				 PCBUCode p = new PCBUCode(PCBU);
					p.setTime(checkTime);
					PCBUArray.add(p);
			}

		}

		// Four-byte records in which bytes 0 and 1 give both the code and the pair passed to
		// setPairByte; bytes 2 and 3 are copied but not used.
		if (curDTCType == 0x0040) {
			FileLog.debug("DTC Code   " + curDTCType);
			Vector<byte[]> FaultArray = new Vector<byte[]>();
			byte[] FaultCode = new byte[4];

			for (int i = 0; i < FaultNUM && (i + 1) * 4 <= DTCCode.length; i++) {
				System.arraycopy(DTCCode, i*4, FaultCode, 0, 4);
				
				FaultArray.add(FaultCode);
				System.arraycopy(FaultCode, 0, PCBU, 0, 2);
				
				PCBUCode p = new PCBUCode(PCBU);

				 p.setPairByte(FaultCode[0] , FaultCode[1]);
				 p.setTime(checkTime);
				 
				PCBUArray.add(p);

			}
		}

		// A type value outside the listed ones returns an empty vector, not null.
		return PCBUArray;
	}
}
