/*
 * A request for command id 00 51 on target 0x90, with reply handling. The no-argument constructor
 * builds the 4-byte command. getFormattedResult checks the 7-byte reply header, logs id mismatches
 * and returns the payload whose length is given in bytes 5 and 6.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetGValue extends ObdCommand
{


	public final static byte targetID = (byte) 0x90;
	public final static byte[] CommandID =
		{ (byte) 0x00, (byte) 0x51 };
	
	public GetGValue ()
	{
		super( targetID, "".getBytes() );
		// The command holds the two CommandID bytes and two zero bytes.
		byte[] command = new byte[ 4 ];
		System.arraycopy( CommandID, 0, command, 0, 2 );
		command[ 2 ] = 0;
		command[ 3 ] = 0;
		setCommand( command );
	}
	
	public GetGValue ( byte[] command )
	{
		super( targetID, command );
	}
	
	@Override
	public byte[] getFormattedResult()
	{
		byte[] resPb = getResult();
		byte[] dest = null;
				
		//check data validation
		if( resPb == null || resPb.length < 7 )
		{
			return dest;
		}

		if( resPb[ 3 ] != CommandID[ 0 ] )
		{
			FileLog.error( "Invalid Respones: Invalid Command id" );
		}

		if( resPb[ 4 ] != CommandID[ 1 ] )
		{
			FileLog.error( "Invalid Respones: Invalid sub Command id" );
		}

		byte[] bLength = { resPb[5], resPb[6] };
		// A negative length returns null; otherwise an array of that length is always returned.
		int nLength = byteArrayToshortBigEndian( bLength );
		if( nLength < 0 )
		{
			return dest;
		}
		dest = new byte[nLength]; 
		// The copy happens only when the whole payload is present; otherwise the zero-filled array
		// is returned as it is.
		if( nLength+7 <= resPb.length ) System.arraycopy( resPb, 7, dest, 0, nLength );
		FileLog.debug( this.getName( ) + " Good Respones:  pure reposne byte "+HexDump.tohex( dest ) );
		return dest;
	}
	
	@Override
	public String getName ()
	{
		return "GetGValue";
	}

	@Override
	public byte[] getResultForDebug ()
	{
		// Fixed debug reply given as a hex string.
		String str =
			"02 12 90 00 51 00 26 7D 22 DC 07 7D 22 11 11 2C 18 D0 B3 59 3E AC 1C DA BE 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 C7 03 AC 0D ";
		return byteStringToByteArray( str );
	}

}
