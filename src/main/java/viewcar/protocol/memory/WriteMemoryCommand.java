/*
 * Builds memory-write requests for target 81 with id 20 00, a length field, a four-byte address
 * and the data block. The three constructors differ only in how the address and the data extent
 * are given. getFormattedResult logs known flash status codes found in byte 4, including
 * FLASH_WRITE_FAIL at debug level. It returns the length-prefixed payload only on FLASH_COMPLETE,
 * and null otherwise.
 */
package viewcar.protocol.memory;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class WriteMemoryCommand extends ObdCommand{
/*
 *  D -> T :  02 12 81(R/L) 20 xx xx (ECUROM_ADDR) (block data)
 *  T -> D :  00 00 00 34 35 30 31 31 43 ...99E
 */	
	public static final byte targetID= (byte) 0X81;
	
	static final byte FLASH_WRITE_FAIL = 0x07; 
		
	// Flash memory manager defines
	static final byte FLASH_BUSY = 0x11;		// FLASH process busy
	static final byte FLASH_ERROR_PG = 0x12;	// FLASH progrsmming error
	static final byte FLASH_ERROR_WRP = 0x13;	// FLASH Write protection error
	static final byte FLASH_COMPLETE = 0x14;	// FLASH write complete
	static final byte FLASH_TIMEOUT = 0x15;		// time out error
	static final byte FLASH_NOT_ALLOW_AREA = 0x16;	// not allow area
	
	public static final byte[] CommandID = new byte[] {(byte) 0x20, (byte) 0x00};
	
	/**
	 * The length field counts the address as well as the data, so a 16-byte block gives length 20
	 * and a 24-byte command.
	 */
	public WriteMemoryCommand(int iAddress, byte[] bWriteMemory) 
	{
		super(targetID,"".getBytes());
		byte[] bCommand = new byte[bWriteMemory.length + 4 + 2 + 2];
		System.arraycopy(CommandID, 0, bCommand, 0, 2);
		System.arraycopy(shortToByteArray((short)(4 + bWriteMemory.length)), 0, bCommand, 2, 2);
		System.arraycopy(intToByteArray(iAddress), 0, bCommand, 4, 4);
		System.arraycopy(bWriteMemory, 0, bCommand, 8, bWriteMemory.length);

		this.setCommand(bCommand);
	}
	
	/**
	 * Masking with 0xFF zero-extends the byte, so (byte)0x90 becomes address 0x90 instead of a
	 * negative int.
	 */
	public WriteMemoryCommand(byte bAddress, byte[] bWriteMemory) 
	{
		super(targetID,"".getBytes());
		byte[] bCommand = new byte[bWriteMemory.length + 4 + 2 + 2];
		System.arraycopy(CommandID, 0, bCommand, 0, 2);
		System.arraycopy(shortToByteArray((short)(4 + bWriteMemory.length)), 0, bCommand, 2, 2);
		System.arraycopy(intToByteArray(bAddress & 0xFF), 0, bCommand, 4, 4);
		System.arraycopy(bWriteMemory, 0, bCommand, 8, bWriteMemory.length);

		this.setCommand(bCommand);
	}

	
	/**
	 * Only the first nSize bytes of bWriteMemory are sent. bWriteMemory must hold at least nSize
	 * bytes, or arraycopy throws IndexOutOfBoundsException. The debug line logs iAddress in
	 * decimal.
	 */
	public WriteMemoryCommand(int iAddress, byte[] bWriteMemory, int nSize) 
	{
		super(targetID,"".getBytes());
		FileLog.debug("WriteMemCommand : " + iAddress +"," +HexDump.tohex(bWriteMemory) + "," + nSize);
		byte[] bCommand = new byte[nSize + 4 + 2 + 2];
		System.arraycopy(CommandID, 0, bCommand, 0, 2);
		// As in the first constructor, the length field counts the 4 address bytes too.
		System.arraycopy(shortToByteArray((short)(4 + nSize)), 0, bCommand, 2, 2);
		System.arraycopy(intToByteArray(iAddress), 0, bCommand, 4, 4);
		System.arraycopy(bWriteMemory, 0, bCommand, 8, nSize);

		this.setCommand(bCommand);
	}
	
	@Override
	public byte[] getFormattedResult() {
		byte[] bFormattedResult = null;
		
		byte[] bResult = getResult();
		
		if (bResult != null && bResult.length >= 5)
		{
			// Only the first id byte is checked, and a mismatch is only logged.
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
						
			
			if (bResult[4] ==  FLASH_WRITE_FAIL) {         
				FileLog.debug("Invalid Respones:  FLASH_WRITE_FAIL ");
			} 
			
			byte[] bLength = new byte[2];
						
			if (bResult[4] == FLASH_COMPLETE && bResult.length >= 7) { 
				
				// bytes 5 ~ 6 hold the big-endian payload length
				bLength[0] = bResult[5]; 
				bLength[1] = bResult[6]; 
				
				// The mask keeps lengths of 0x8000 and up positive, e.g. 80 00 gives 32768.
				int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;	
				bFormattedResult  = new byte[nLength];
				
				// payload starts at byte 7
				if (nLength + 7 <= bResult.length) {
					// A frame shorter than 7 plus nLength leaves the returned array at its
					// declared size but all zeros.
					System.arraycopy(bResult, 7, bFormattedResult, 0, nLength);	
				}
				
				FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(bFormattedResult));
			}
		}	
		return bFormattedResult;
	}

	@Override
	public String getName() {
		return "WriteMemory";
	}
	
	@Override
	public byte[] getResultForDebug() {

		// Read as a result, byte 4 equals FLASH_COMPLETE and bytes 5 and 6 are 00 00, so
		// getFormattedResult would return an empty array.
		String strResult = "02 12 81 20 14 00 00 C9 0D";	
	
		return byteStringToByteArray(strResult);
	}
}
