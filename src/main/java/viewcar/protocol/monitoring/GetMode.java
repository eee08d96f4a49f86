/*
 * Builds the command 00 10 for target 0x90 and strips the reply down to its payload.
 * getFormattedResult takes the bytes from getResult, returns null for a reply under 7 bytes or a
 * negative length, and otherwise returns the number of bytes named in bytes 5 and 6.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetMode extends ObdCommand
{


	public final static byte targetID = (byte) 0x90;
	public final static byte[] CommandID =
		{ (byte) 0x00, (byte) 0x10 };
	
	public GetMode()
	{
		super( targetID, "".getBytes() );
		// The two CommandID bytes are followed by two zero bytes.
		byte[] command = new byte[ 4 ];
		System.arraycopy( CommandID, 0, command, 0, 2 );
		command[ 2 ] = 0;
		command[ 3 ] = 0;
		setCommand( command );
	}
	
	public GetMode ( byte[] command )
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

		// An id mismatch is logged only; the method does not stop.
		if( resPb[ 3 ] != CommandID[ 0 ] )
		{
			FileLog.error( "Invalid Respones: Invalid Command id" );
		}

		if( resPb[ 4 ] != CommandID[ 1 ] )
		{
			FileLog.error( "Invalid Respones: Invalid sub Command id" );
		}

		byte[] bLength = { resPb[5], resPb[6] };
		int nLength = byteArrayToshortBigEndian( bLength );
		if( nLength < 0 )
		{
			return dest;
		}
		dest = new byte[nLength]; 
		// When the reply is too short for nLength bytes, the array is returned unfilled, as zeros.
		if( nLength+7 <= resPb.length ) System.arraycopy( resPb, 7, dest, 0, nLength );
		FileLog.debug( this.getName( ) + " Good Respones:  pure reposne byte "+HexDump.tohex( dest ) );
		return dest;
	}
	
	@Override
	public String getName ()
	{
		return "GetMode";
	}

	@Override
	public byte[] getResultForDebug ()
	{
		// Short fixed reply used for debug, given as hex text.
		String str =
			"02 12 90 00 10 00 01 11 C6 0D";
		return byteStringToByteArray( str );
	}

}
