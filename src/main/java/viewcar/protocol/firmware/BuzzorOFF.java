/*
 * Builds the request that addresses target 0xa0 with command 0x80 0x10 and no payload. It parses
 * the reply with the same header layout as the other commands: ids at indexes 3 and 4, an unsigned
 * big-endian length at 5 and 6, and the payload from index 7.
 */
package viewcar.protocol.firmware;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class BuzzorOFF extends ObdCommand {

	public static final byte targetID = ( byte ) 0xa0;
	/**
	 * Unlike the ebcm commands, the first id byte here is not the target byte.
	 */
	public static final byte[] CommandID = {(byte) 0x80, (byte) 0x10 };
	public static String Name= "BuzzorOFF" ;

	public BuzzorOFF() {
		super( targetID, "".getBytes() );
		// Two id bytes, then a two-byte length of zero.
		byte[] command = new byte[ 2 + 1 + 1 ];
		System.arraycopy( CommandID , 0, command, 0, 2);
		command[2] = 0x00;
		command[3] = 0x00;
		setCommand( command );
	}
	
	public BuzzorOFF( byte[] command) {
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

		// Replies under 7 bytes, or none at all, return null.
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
			
			// Masking with 0xFFFF keeps the length in the range 0 to 65535.
			int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
			 dest = new byte[nLength ];
			 // Copies only when the whole declared payload is present; otherwise the zero-filled
			 // array of the declared size is returned.
			 if ( (nLength + 7) <= resPb.length ) {
				 System.arraycopy( resPb, 7, dest, 0, nLength );
			 }
			FileLog.debug( getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest) );
		}
		
		return dest;

	}

	@Override
	public byte[] getResultForDebug() {
		  // No canned reply exists for debug runs.
		  return null ;
		  
	}

}
