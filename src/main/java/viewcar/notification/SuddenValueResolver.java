/*
 * Decodes a payload into a SuddenValueModel: the mark byte first, then three four-byte floats.
 * Null or fewer than 13 bytes yields null.
 */
package viewcar.notification;

import viewcar.protocol.ObdCommand;

public class SuddenValueResolver {
	public SuddenValueModel parsePacket(byte[] b) {
		// mark (1) + current speed (4) + previous speed (4) + accel (4)
		if ( b== null || b.length < 13) {

			return null;
		}

		SuddenValueModel theValue = new SuddenValueModel();
		
		byte sudden_mark = b[0];
		byte bCurSpeed[] = new byte[4];
		byte bPreSpeed[] = new byte[4];
		byte bAccelValue[] = new byte[4];
		
		// Offsets 1, 5 and 9 follow that layout, and bytes after index 12 are ignored.
		System.arraycopy(b, 1, bCurSpeed, 0, 4);	
		System.arraycopy(b, 5, bPreSpeed, 0, 4);	
		System.arraycopy(b, 9, bAccelValue, 0, 4);	
		theValue.sudden_mark = sudden_mark;
		theValue.fAccelValue = ObdCommand.byteArrayTofloat(bAccelValue);
		theValue.fCurSpeed = ObdCommand.byteArrayTofloat(bCurSpeed);
		theValue.fPreSpeed = ObdCommand.byteArrayTofloat(bPreSpeed);
		return theValue;
	}
	
}
