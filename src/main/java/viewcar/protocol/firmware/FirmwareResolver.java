/*
 * Packs a firmware file into one upload buffer: a 32-byte header holding the name, the
 * little-endian size and fixed reserved bytes, then the data, then a two-byte little-endian
 * checksum of the data alone. The buffers are static, so each call replaces the arrays that
 * earlier calls returned through those fields.
 */
package viewcar.protocol.firmware;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class FirmwareResolver {

	/**
	 * The full packet, fileSize + 34 bytes, which is the value returned.
	 */
	static byte[] result;

	/**
	 * The header plus data, without the trailing checksum.
	 */
	static byte[] resultWithoutCSC;

	public byte[] makePacket( String fileName, int fileSize, byte[] data ) {

		resultWithoutCSC = new byte[ fileSize + 32 ];
		result = new byte[ resultWithoutCSC.length + 2 ];

		byte[] fureFileName = fileName.getBytes();
		
		// The name occupies bytes 0 to 15, since the size field starts at byte 16.
		System.arraycopy( fureFileName, 0, resultWithoutCSC, 0,
				fureFileName.length );

		System.arraycopy( ObdCommand.intToByteArrayLittleEndian( fileSize ), 0,
				resultWithoutCSC, 16, 4 );

		FileLog.debug( "" + fileSize );

		byte[] reserved = new byte[] { (byte) 0x6E, 0x00, 0x00, 0x00,
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00,
				0x00, 0x00 };

		System.arraycopy( reserved, 0, resultWithoutCSC, 20, reserved.length );
		// The data must be no longer than fileSize, or arraycopy throws.
		System.arraycopy( data, 0, resultWithoutCSC, 32, data.length );
		
		short checkSum = makeCheckSum( data );
		FileLog.debug( "Little checkSum : "
				+ HexDump.tohex( ObdCommand.shortToByteArrayLittleEndian(checkSum)));
		System.arraycopy( resultWithoutCSC, 0, result, 0,
				resultWithoutCSC.length );
		// The checksum goes at the end, so the total length is fileSize + 34.
		System.arraycopy( ObdCommand.shortToByteArrayLittleEndian(checkSum), 0, result,
				resultWithoutCSC.length, 2 );

		return result;
	}

	public short makeCheckSum( byte[] data ) {
		short checksum = 0;
		
		
		for (int i = 0; i < data.length; i++) {
			// This sums unsigned byte values and wraps modulo 65536 through the short; for
			// example, data {0xFF, 0x02} gives 0x0101.
			checksum += ( data[i] & 0xff );
		}

		FileLog.debug( "" + Integer.toHexString( checksum ) );
		return checksum;
	}

}
