/*
 * Builds the fixed request for target 0xa0, command 0xf0 0x00, with no payload, and hands back the
 * reply frame unparsed.
 */
package viewcar.protocol.firmware;

import viewcar.protocol.ObdCommand;

public class HWReset extends ObdCommand {

	public static final byte targetID = ( byte ) 0xa0;
	public static final byte[] CommandID = {(byte) 0xf0, (byte) 0x00 };
	public static String Name= "HWReset" ;
	
	public HWReset() {
		super( targetID, "".getBytes() );
		
		// Two id bytes followed by a zero two-byte length.
		byte[] command = new byte[ 2 + 1 + 1  ] ;
		System.arraycopy( CommandID , 0, command, 0, 2);
		command[2] = 0x00;
		command[3] = 0x00;
		setCommand( command );
	}
	
	public HWReset( byte[] command) {
		super( targetID, command );
	}


	@Override
	public String getName() {
		return Name;
	}

	@Override
	public byte[] getFormattedResult() {
		// Unlike the other commands, the raw frame is returned without any header check or payload
		// extraction.
		byte[] resPb = getResult();
		
		return resPb;
		

	}

	@Override
	public byte[] getResultForDebug() {
		  // A canned nine-byte frame whose bytes at indexes 3 and 4 match CommandID.
		  byte[] debugFormat = new byte[]{ 0x02, 0x12, (byte)0xA0, (byte)0xF0, 0x00, 0x00, 0x00, 0x00, 0x0D};
		  
		  return debugFormat ;
		  
	}

}
