/*
 * Builds the erase request for target 81, with command id 40 00 and a four-byte address, and
 * decodes the reply. getFormattedResult logs known flash status codes from byte 4. On
 * FLASH_COMPLETE it returns the payload whose length sits big-endian in bytes 5 and 6; otherwise
 * it returns null.
 */
package viewcar.protocol.memory;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class BlockEraseMemoryCommand extends ObdCommand{
/*
 *  D -> T : 02 12 81(R/L) 40 xx xx (ECUROM_ADDR) 
 *  T -> D : 00 00 00 07 00 (Check sum)
 */
	public static final byte targetID= (byte) 0X81;
	
	public static final byte[] CommandID = new byte[] {(byte) 0x40, (byte) 0x00};	
	
	
		// Flash memory manager defines
	static final byte FLASH_BUSY = 0x11;		// FLASH process busy
	static final byte FLASH_ERROR_PG = 0x12;	// FLASH progrsmming error
	static final byte FLASH_ERROR_WRP = 0x13;	// FLASH Write protection error
	static final byte FLASH_COMPLETE = 0x14;	// FLASH write complete
	static final byte FLASH_TIMEOUT = 0x15;		// time out error
	static final byte FLASH_NOT_ALLOW_AREA = 0x16;	// not allow area
			
	/**
	 * The command is always 8 bytes: id 40 00, a fixed length of 0 4, then the address as
	 * intToByteArray lays it out in bytes 4 to 7.
	 */
	public BlockEraseMemoryCommand(int iAddress) 
	{
		super(targetID,"".getBytes());

		/**
		 * data length 4byte (address)
		 */
		byte[] bCommand = new byte[4 + 2 + 2];
		System.arraycopy(CommandID, 0, bCommand, 0, 2);
		bCommand[2] = 0;
		bCommand[3] = 4;
		System.arraycopy(intToByteArray(iAddress), 0, bCommand, 4, 4);

		this.setCommand(bCommand);
	}
	
	@Override
	public byte[] getFormattedResult() {
		byte[] bFormattedResult = null;
		
		byte[] bResult = getResult();
		
		if (bResult != null && bResult.length >= 5)
		{
			// Only the first id byte is compared, and a mismatch is logged while parsing
			// continues.
			if (bResult[3] != CommandID[0])  {         
				FileLog.error("Invalid Respones: Invalid Command id");
			}
			
			if (bResult[4] ==  FLASH_BUSY) {         
				FileLog.error("Invalid Respones:  FLASH_BUSY ");
			} 
			
			if (bResult[4] ==  FLASH_ERROR_PG) {         
				FileLog.error("Invalid Respones:  FLASH_ERROR_PG ");
			} 
			
			if (bResult[4] ==  FLASH_TIMEOUT) {         
				FileLog.error("Invalid Respones:  FLASH_TIMEOUT ");
			} 
			
			if (bResult[4] ==  FLASH_NOT_ALLOW_AREA) {         
				FileLog.error("Invalid Respones:  FLASH_NOT_ALLOW_AREA ");
			} 
						
			byte[] bLength = new byte[2];
						
			if (bResult[4] == FLASH_COMPLETE && bResult.length >= 7) { 
				
				// bytes 5 ~ 6 hold the big-endian payload length
				bLength[0] = bResult[5]; 
				bLength[1] = bResult[6]; 
				
				// Masking to 16 bits keeps large lengths positive, so 80 00 yields 32768.
				int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;	
				bFormattedResult  = new byte[nLength];
				
				// payload starts at byte 7
				if (nLength + 7 <= bResult.length) {
					// If the frame is shorter than the declared payload, the array is returned
					// with its declared size but unfilled zeros.
					System.arraycopy(bResult, 7, bFormattedResult, 0, nLength);	
				}
				
				FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(bFormattedResult));
			}
		}	
		return bFormattedResult;
	}

	@Override
	public String getName() {
		return "BlockEraseMemory";
	}

	@Override
	public byte[] getResultForDebug() {
		// Read as a result, byte 4 of this frame equals FLASH_COMPLETE and bytes 5 and 6 are 00
		// 00, so getFormattedResult would return an empty array.
		String strResult = "02 12 81 40 14 00 00 E9 0D";	
		return byteStringToByteArray(strResult);
	}
}
