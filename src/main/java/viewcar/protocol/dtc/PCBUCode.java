package viewcar.protocol.dtc;

import viewcar.util.FileLog;

/**
 * PCBUcode 형태의 generic model 만들기.
 */
public class PCBUCode {
	byte FirstOrder;	 
	String FirstCode = "P";
	
	byte[] reserved = new byte[2];
	
	String time = "";
	
	// P0, P1, P2, P3, 
	byte  SecondOrder;
	byte  ThirdOrder;
	byte  ForthOrder;
	
	/**
	 * Needs at least 2 input bytes; any further bytes are ignored.
	 */
	public PCBUCode(byte[] input) {
		// P code 일경우 0, C 일경우 1, B 일경우 2, U 일경우 3, 
		// byte 값을 넘겨 벋아서 해석한다.
		// The local variable picks the letter; the field FirstOrder takes the first digit below.
		byte FirstOrder = (byte)(input[0] & 0xC0);
		// Example: input 0x51 0x23 gives FirstCode "C", FirstOrder 1, SecondOrder 1, ThirdOrder 2
		// and ForthOrder 3, so toString gives "C1123".
		if (FirstOrder ==  0x00 ) {
			FirstCode = "P";
		}
		if (FirstOrder ==  0x40 ) {
			FirstCode = "C";
		}
		if (FirstOrder ==  (byte) 0x80) {
			FirstCode = "B";
		}
		if (FirstOrder == (byte)  0xC0) {
			FirstCode = "U";
		}
		
		// P0, P1, P2, P3, 
		byte b;
		b = (byte) ((input[0] & 0x30) >> 4);
		this.FirstOrder = b;
		SecondOrder = (byte)(input[0] & 0x0F);
		
		ThirdOrder = (byte) ((input[1] & 0xf0) >> 4);
		ForthOrder = (byte)(input[1] & 0x0F);
		
		FileLog.debug(" FirstCode "  + FirstCode);
		FileLog.debug(toString());
	}
	
	public String toString() {
		return FirstCode + FirstOrder + SecondOrder + ThirdOrder + ForthOrder;
	}
	
	public String GetSimpleCode(){
		return (FirstCode + FirstOrder + SecondOrder + ThirdOrder + ForthOrder).toUpperCase();
	}

	
	/**
	 * Keeps the caller's array itself, so later setOneByte or setPairByte calls write into it.
	 */
	public void setTwoByte(byte[] twoByte) {
		reserved  = twoByte;
	}
	
	public void setOneByte(byte oneByte) {
		reserved[0]   = oneByte;
		reserved[1]   = 0;		
	}
	
	public void setPairByte(byte symptom, byte status) {
		reserved[0]   = symptom;
		reserved[1]   = status;	
	}
	
	public void setTime(String checkTime) {
		time = checkTime;		
	}

	public String getTime() {
		return time;
	}
	
}
