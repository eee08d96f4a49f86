/*
 * Walks a fixed-layout report and copies each section into a field: start byte, system id, system
 * name, time, count byte, type, size, record count, a 142-byte code area and an end byte. It then
 * passes type, record count, codes and time to DTCCodeResolver. The fields are instance state
 * reused across calls.
 */
package viewcar.protocol.dtc;

import java.util.Vector;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class DTCResolver {
	// 1 byte
	byte STX = '\2';
	 byte[] SystemID  = new byte[50];
	 byte[] SystemName = new byte[50];
	 byte[] Time = new byte[50];
	 //처리되지 않는거여서 냅두장
	 //DtcStructTotNum
	 byte[] Reserved = new byte[1];
	// 2byte
	 byte[] DTCType = new byte[2];
	// 1byte
	 byte[] DTCSize = new byte[1];
	// 1byte
	 byte[] DTCNo = new byte[1];
	 byte[] DTCCode = new byte[142];
	// 1byte
	 byte ETX = '\3';

	public Vector<PCBUCode> parsePacket(byte[] b) {
		int index = 0;

		// Reports shorter than 100 bytes return null; a complete report is 256 bytes.
		if (b == null || b.length < 100) {
			return null;
		}

		// The start and end bytes are only checked and logged, so a mismatch does not stop
		// parsing.
		if (b[0] != STX) {
			FileLog.debug("invlaid stx " + (b[0]));
		}
		index = index + 1;

		// Each section is copied only when more bytes remain than its size, and index advances
		// only then. So b.length > index always holds and the end-byte read stays in bounds. A
		// skipped section keeps the bytes from an earlier call.
		if (b.length > index + 50) {
			System.arraycopy(b, index, SystemID, 0, 50);

			FileLog.debug("SystemID  " + new String(SystemID));
			index += 50;
		}

		if (b.length > index + 50) {
			System.arraycopy(b, index, SystemName, 0, 50);
			FileLog.debug("SystemName  " + new String(SystemName));
			index += 50;
		}

		if (b.length > index + 7) {
			// Only seven bytes of the 50-byte Time buffer are filled, but the whole buffer is
			// passed on.
			System.arraycopy(b, index, Time, 0, 7);
			FileLog.debug("Time  " + new String(Time));
			index += 7;
		}

		if (b.length > index + 1) {
			System.arraycopy(b, index, Reserved, 0, 1);
			FileLog.debug("DtcStructTotNum  " + Reserved[0]);
			index += 1;
		}

		if (b.length > index + 2) {
			System.arraycopy(b, index, DTCType, 0, 2);
			FileLog.debug("DTC type  " + (ObdCommand.byteArrayToshort(DTCType)));
			index += 2;
		}

		if (b.length > index + 1) {
			System.arraycopy(b, index, DTCSize, 0, 1);
			FileLog.debug("DTCSize   " + DTCSize[0]);
			index += 1;
		}

		if (b.length > index + 1) {
			System.arraycopy(b, index, DTCNo, 0, 1);
			FileLog.debug("DTCNo   " + DTCNo[0]);
			index += 1;
		}

		// For example, a 150-byte report reaches this point with index 113. The code area is
		// skipped and b[113] is tested as the end byte.
		if (b.length > index + 142) {
			
			System.arraycopy(b, index, DTCCode, 0, 142);
			FileLog.debug("DTC Code   " + HexDump.tohex(DTCCode));
			index += 142;
		}

		if (b[index] != ETX) {
			FileLog.debug("invlaid etx " + (b[index]));
		}

		// DTCCode 뽑아내서.
		DTCCodeResolver theCodeReslover = new DTCCodeResolver();
		return theCodeReslover.parsePacket(DTCType, DTCNo[0], DTCCode, Time);

	}
	
	
}
