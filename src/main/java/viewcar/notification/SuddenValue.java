/*
 * Command object for the sudden-value notification, addressed to target 0x90. The no-argument
 * constructor sets a four-byte command: CommandID followed by two zero bytes. getFormattedResult
 * extracts the payload from the raw result. In that frame, bytes 3 and 4 hold the command ids,
 * bytes 5 and 6 a big-endian length, and the payload starts at byte 7.
 */
package viewcar.notification;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SuddenValue  extends ObdCommand {
	public final static byte targetID = (byte)0x90;
	public final static byte CommandID[] = {0x01,0x03};
	
	public SuddenValue() {
		super(targetID, "".getBytes());
        byte command[] = new byte[4];
        
        System.arraycopy(CommandID, 0, command, 0, 2);
        command[2] = 0x00;
        command[3] = 0x00;
        setCommand(command);
    }
    
    public SuddenValue(byte src[]) {
	        super(targetID, src);
    }
    
	@Override
	public byte[] getFormattedResult() {
        byte pureReposne[] = null; 
		final byte byteData[] = getResult();

		if (byteData == null || byteData.length < 1){
			return pureReposne;
		}
		// the length field sits at bytes 5 and 6
		if(byteData.length < 7)
		{
			return pureReposne;
		}

		// An id mismatch is only logged, and parsing goes on with the frame.
		if( byteData[3]!= CommandID[0])
		{
			FileLog.error("Invalid Respones: Invalid Command id");
		}
		if( byteData[4]!= CommandID[1])
		{
			FileLog.error("Invalid Respones: Invalid sub Command id");
		}

		byte bLength[] = {byteData[5] , byteData[6]};
		// For example, length bytes 0x00 0x0D give 13, so the frame must hold at least 20 bytes
		// for the copy to happen.
		int nLength  = byteArrayToshortBigEndian(bLength); 
		// Allocated before the bounds check; a length that overruns the frame returns
		// null.
		pureReposne = new byte[nLength];
		if( (7 + nLength) > byteData.length)	// length가 맞지 않으면 복사하지 않는다
		{
			return null;
		}else {
			// Bytes past 7 + nLength are ignored.
			System.arraycopy(byteData, 7, pureReposne, 0, nLength);
		}

		FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(pureReposne) );

		return pureReposne;
	}

	@Override
	public String getName() {
		
		return "SuddenValue";
	}


	@Override
	public byte[] getResultForDebug() {
		// Canned frame used as the result when debugging.
		String sResult = "02 12 90 80 03 00 00 27 0D";
		return byteStringToByteArray(sResult);
	}
}
