/*
 * Builds a request for target 0xa0, command 0x80 0x00, whose payload is a duration turned into
 * four bytes by HexDump.intToByteArray. Replies are unpacked the usual way: ids at indexes 3 and
 * 4, a big-endian length at 5 and 6, and the payload from 7.
 */
package viewcar.protocol.firmware;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class BuzzorON extends ObdCommand {

	public static final byte targetID = ( byte ) 0xa0;
	public static final byte[] CommandID = {(byte) 0x80, (byte) 0x00 };
	public static String Name= "BuzzorON" ;
	
	public BuzzorON(int duration ) {
		super( targetID, "".getBytes() );
		// Header of four bytes plus the four duration bytes.
		byte[] command = new byte[ 2 + 1 + 1  + 4 ];
		System.arraycopy( CommandID , 0, command, 0, 2);
		command[2] = 0x00;
		// Length field: byte 2 is zero and byte 3 is 4, matching the duration's size.
		command[3] = 4;
		byte[] buffer = HexDump.intToByteArray( duration );
		// Exactly four bytes are copied, so the helper's output must be at least that long.
		System.arraycopy(buffer , 0, command, 4, 4);
		setCommand( command );
	}
	
	public BuzzorON( byte[] command) {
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

		// Null or short frames under 7 bytes return null.
		if ( resPb != null && resPb.length >= 7) {
			
		   
			if ( resPb[ 3 ] != CommandID[ 0 ] ) {
				FileLog.error( "Invalid Respones: Invalid Command id" );
			}

			if ( resPb[ 4 ] != CommandID[ 1 ]  ) {
				FileLog.error( "Invalid Respones: Invalid sub Command id" );
			}

			byte[] bLength = new byte[ 2 ];
			bLength[0] = resPb[5];
			bLength[1] = resPb[6];
			
			// The declared payload length, read unsigned.
			int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
			 dest = new byte[nLength ];
			 // A frame truncated below 7 plus nLength keeps dest zero-filled.
			 if ( (nLength + 7) <= resPb.length ) {
				 System.arraycopy( resPb, 7, dest, 0, nLength );
			 }
			FileLog.debug( getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest) );
		}
		
		return dest;

	}

	@Override
	public byte[] getResultForDebug() {
		  // No debug frame is provided.
		  return null ;
		  
	}

}
