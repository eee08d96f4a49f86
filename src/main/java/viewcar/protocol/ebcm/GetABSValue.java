/*
 * Sends target 0x90 a request for values, either with no ids or with a caller-supplied list of
 * request ids as payload. It then unpacks the reply frame: the ids are checked at indexes 3 and 4,
 * the big-endian length sits at 5 and 6, and the payload starts at 7.
 */
package viewcar.protocol.ebcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetABSValue extends ObdCommand {

	public static final byte targetID = ( byte ) 0x90;
	public static final byte[] CommandID = {targetID, (byte) 0x10 };
	public static String Name= "GetABSValue" ;
	
	public GetABSValue() {
		super( targetID, "".getBytes() );
		byte[] command = new byte[ 2 + 1 + 1 ];
		System.arraycopy( CommandID , 0, command, 0, 2);
		command[2] = 0x00;
		command[3] = 0x00;
		setCommand( command );
	}
	
	/**
	 * 
	 * @param size = not used; the length is taken from listOfRequest
	 * @param listOfRequest = byte array of request ids
	 */
	public GetABSValue(int size, byte[] listOfRequest) {
		super( targetID, "".getBytes() );
		// Header of four bytes plus one byte per requested id.
		byte[] command = new byte[ 2 + 1 + 1  + listOfRequest.length ];
		System.arraycopy( CommandID , 0, command, 0, 2);
		command[2] = 0x00;
		// Only this low length byte carries the count, with byte 2 fixed at zero, so a list longer
		// than 255 ids would not be counted correctly.
		command[3] = (byte) listOfRequest.length;
		System.arraycopy( listOfRequest , 0, command, 4, listOfRequest.length);
		setCommand( command );
	}
	
	public GetABSValue( byte[] command) {
		super( targetID, command );
	}


	@Override
	public String getName() {
		return Name;
	}

	@Override
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;

		// A null result, or a frame shorter than 7 bytes, yields null.
		if ( resPb != null && resPb.length >= 7) {
			
		   
			// A wrong id is logged but does not stop parsing.
			if ( resPb[ 3 ] != CommandID[ 0 ] ) {
				FileLog.error( "Invalid Respones: Invalid Command id" );
			}

			if ( resPb[ 4 ] != CommandID[ 1 ]  ) {
				FileLog.error( "Invalid Respones: Invalid sub Command id" );
			}

			byte[] bLength = new byte[ 2 ];
			bLength[0] = resPb[5];
			bLength[1] = resPb[6];
			
			// Example: length bytes 0x00 0x03 give 3, so resPb[7..9] are copied; a frame of only 9
			// bytes fails the size check and dest stays three zero bytes.
			int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
			 dest = new byte[nLength ];
			 if ( (nLength + 7) <= resPb.length ) {
				 System.arraycopy( resPb, 7, dest, 0, nLength );
			 }
			FileLog.debug( getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest) );
		}
		
		return dest;

	}

	@Override
	public byte[] getResultForDebug() {
		  return null ;
		  
	}

}
