package viewcar.notification;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class EcuConnectionNoti extends ObdCommand {
	public final static byte targetID = (byte)0x9f;
	public final static byte CommandID[] = {0x01,0x04};
	
	/**
	 * The request is the two command id bytes followed by two zero bytes, sent to target 0x9f.
	 */
	public EcuConnectionNoti() {
		super(targetID, "".getBytes());
        byte command[] = new byte[4];
        
        System.arraycopy(CommandID, 0, command, 0, 2);
        command[2] = 0x00;
        command[3] = 0x00;
        setCommand(command);
    }
    
    public EcuConnectionNoti(byte src[]) {
	        super(targetID, src);
    }
    
	@Override
	public byte[] getFormattedResult() {
        byte pureReposne[] = null; 
		final byte byteData[] = getResult();

		// Null is returned for a missing result, one shorter than 7 bytes, or one shorter than its declared length.
		if (byteData == null || byteData.length < 1){
			return pureReposne;
		}
		// the length field sits at bytes 5 and 6
		if(byteData.length < 7)
		{
			return pureReposne;
		}

		// Id mismatches are only logged, and parsing continues anyway.
		if( byteData[3]!= CommandID[0])
		{
			FileLog.error("Invalid Respones: Invalid Command id");
		}
		if( byteData[4]!= CommandID[1])
		{
			FileLog.error("Invalid Respones: Invalid sub Command id");
		}

		byte bLength[] = {byteData[5] , byteData[6]};
		int nLength  = byteArrayToshortBigEndian(bLength); 
		// The array is allocated before the bounds check. A declared length beyond the data gives
		// null.
		pureReposne = new byte[nLength];
		if( (7 + nLength) > byteData.length)	// length가 맞지 않으면 복사하지 않는다
		{
			FileLog.error("Invalid Respones: Invalid length");
			return null;
		}else {
			System.arraycopy(byteData, 7, pureReposne, 0, nLength);
		}

		FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(pureReposne) );

		return pureReposne;
	}

	@Override
	public String getName() {
		
		return "EcuConnectionNoti";
	}


	@Override
	public byte[] getResultForDebug() {
		String sResult = "02 12 90 80 03 00 00 27 0D";
		return byteStringToByteArray(sResult);
	}
}
