/*
 * Turns bytes from the protocol queries into text labels, with a fallback label for any unmatched
 * value.
 */
package viewcar.protocol.monitoring;

public class ProtocolResolver {


	public String protocolNumberParsePacket(byte[] data) {
		String message = "";

		// Only index 0 is read; bytes are signed, so 0xA0 and 0xA1 need casts to match.
		if(data[0] ==  (byte) 0xA0)
			message = "OBD-II";
	    else if(data[0] ==  (byte) 0xA1)
			message = "iso-14230 slow initial type";
	    else 
			message = "Enhansed";

		return message;
	}

	public String protocolTypeParsePacket(byte[] data) {
		String message = "";
		// Reads index 3, so the array needs at least four bytes; the byte is widened to int for
		// each comparison.
		if(data[3] == 1)
			message = "ISO-14230";
	    else if(data[3] == 3)
			message = "ISO-9141";
	    else if(data[3] == 5)
			message = "DDL-2";
	    else if(data[3] == 8)
			message = "ISO 1850-PWM";
	    else if(data[3] == 9)
			message = "ISO 1850-VPWM";
	    else if(data[3] == 10)
			message = "ISO-15765";
	    else if(data[3] == 11)
			message = "Gender type";
	    else 
			message = "Enhansed type";

		return message;
	}

	
}
