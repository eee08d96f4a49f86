/*
 * Builds a request that sends a byte block to target A0 under command id 50 20, and turns the
 * target's reply into the payload it returns. The constructor frames the block once and passes it
 * to setCommand. Later, getFormattedResult reads whatever getResult holds and logs any flash
 * status code it recognises in byte 4. It extracts the length-prefixed payload only when that byte
 * is FLASH_COMPLETE; every other outcome returns null.
 */
package viewcar.protocol.firmware;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class WritevonDVPSerialNumber extends ObdCommand {
/*
 *  D -> T :  02 12 A0 50 20 00 (data length) (block data)
 *  T -> D :  00 00 00 34 35 30 31 31 43 ...99E
 */	
	public static final byte targetID= (byte) 0XA0;
	
	static final byte FLASH_WRITE_FAIL = 0x07; 
		
	// Flash memory manager definesx
	static final byte FLASH_BUSY = 0x11;		// FLASH process busy
	static final byte FLASH_ERROR_PG = 0x12;	// FLASH progrsmming error
	static final byte FLASH_ERROR_WRP = 0x13;	// FLASH Write protection error
	static final byte FLASH_COMPLETE = 0x14;	// FLASH write complete
	static final byte FLASH_TIMEOUT = 0x15;		// time out error
	static final byte FLASH_NOT_ALLOW_AREA = 0x16;	// not allow area
	
	public static final byte[] CommandID = new byte[] {(byte) 0x50, (byte) 0x20};
	
	/**
	 * The frame is two id bytes, a two-byte length, then the block. A 10-byte input gives a
	 * 14-byte command whose length field holds 10, with the block in bytes 4 to 13.
	 */
	public WritevonDVPSerialNumber(byte[] bWriteSerialNumber) 
	{
		// super receives an empty command; the real bytes are set at the end of this constructor.
		super(targetID,"".getBytes());
		byte[] bCommand = new byte[bWriteSerialNumber.length + 4];
		System.arraycopy(CommandID, 0, bCommand, 0, 2);
		System.arraycopy(shortToByteArray((short)bWriteSerialNumber.length), 0, bCommand, 2, 2);
		System.arraycopy(bWriteSerialNumber, 0, bCommand, 4, bWriteSerialNumber.length);

		this.setCommand(bCommand);
	}
	
	@Override
	public byte[] getFormattedResult() {
		byte[] bFormattedResult = null;
		
		byte[] bResult = getResult();

		// A null result or a frame shorter than 5 bytes returns null without logging. The status
		// checks below only log; none of them stops parsing.
		if (bResult != null && bResult.length >= 5)
		{
			if (bResult[3] != CommandID[0])  {         
				FileLog.error("Invalid Respones: Invalid Command id");
			}
			
			if (bResult[4] == FLASH_BUSY) {         
				FileLog.error("Invalid Respones:  FLASH_BUSY ");
			} 
			
			if (bResult[4] == FLASH_ERROR_PG) {         
				FileLog.error("Invalid Respones:  FLASH_ERROR_PG ");
			} 

			if (bResult[4] == FLASH_TIMEOUT) {         
				FileLog.error("Invalid Respones:  FLASH_TIMEOUT ");
			} 
			
			if (bResult[4] == FLASH_NOT_ALLOW_AREA) {         
				FileLog.error("Invalid Respones:  FLASH_NOT_ALLOW_AREA ");
			} 

			if (bResult[4] == FLASH_WRITE_FAIL) {         
				FileLog.debug("Invalid Respones:  FLASH_WRITE_FAIL ");
			} 
			
			byte[] bLength = new byte[2];
						
			// The extra length check guards the reads of bytes 5 and 6.
			if (bResult[4] == FLASH_COMPLETE && bResult.length >= 7) { 
				
				// bytes 5 ~ 6 hold the big-endian payload length
				bLength[0] = bResult[5]; 
				bLength[1] = bResult[6]; 
				
				// The mask keeps lengths of 0x8000 and up positive, so FF FF gives 65535 instead
				// of -1.
				int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;	
				bFormattedResult  = new byte[nLength];
				
				// payload starts at byte 7
				if (nLength + 7 <= bResult.length) {
					// When the frame holds fewer than 7 plus the declared length bytes, the
					// returned array keeps the declared size but stays all zeros.
					System.arraycopy(bResult, 7, bFormattedResult, 0, nLength);	
				}
				
				FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(bFormattedResult));
			}
		}	
		return bFormattedResult;
	}

	@Override
	public String getName() {
		return "WriteSerialNumber";
	}
	
	@Override
	public byte[] getResultForDebug() {

		String strResult = "02 12 A0 50 20 00 00 24 0D";	
	
		return byteStringToByteArray(strResult);
	}
}
