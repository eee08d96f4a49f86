/*
 * Maps a mode packet to a text label, and returns an empty string when no check matches.
 */
package viewcar.protocol.monitoring;

public class ModeResolver {

	/**
	 * A null array throws NullPointerException at the first index.
	 */
	public String parsePacket(byte[] data) {
		String message = "";

		if(data[0] ==  0x11)
			message = "Driving Mode";
	    else if(data[1] == 0x22)
			message = "Sensor Mode";
	    else if(data[1] == 0x33)
			message = "Bypass Mode";
	    else if(data[1] == 0x44)
			message = "Reserved";

		return message;
	}

}
