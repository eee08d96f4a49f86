/*
 * Maps BCM lock, trunk, hazard-lamp and horn requests between public boolean flags and a six-byte
 * frame. Callers either set flags and call makePacket to encode them, or pass a received frame to
 * parsePacket, which sets the matching flags. Both methods share the same fields, so flags left
 * over from a parse carry into the next makePacket on that instance.
 */
package viewcar.protocol.bcm;

import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class BCMResolver {
	/*
	 * BCM Lock, Unlock handler 
	 */
	public boolean DoorLock = false;
	public boolean SecondDoorLock = false;
	public boolean DoorUnlock = false;
	public boolean SecondDoorunlock = false;
	public boolean TrunkOpen = false;
	public boolean TrunkClose = false;
	
	public boolean EmergencyLampOnOff1st = false;
	public boolean EmergencyLampOnOff2nd = false;
	
	public boolean HornOnOff1st = false;
	public boolean HornOnOff2nd = false;
	
	//Makes packet for sending. 
	public byte[] makePacket()
	{		
		// Frame layout: STX 0x02, three bit-field bytes, byte 4 always zero, and ETX 0x03 at index
		// 5.
		byte[] bReturn = new byte[6];
		
		bReturn[0] = 0x02;
		
		if(DoorLock)
		{
			// Byte 1 bits are DoorLock 0x80, SecondDoorLock 0x40, DoorUnlock 0x20,
			// SecondDoorunlock 0x10, TrunkOpen 0x08 and TrunkClose 0x04. For example, DoorLock
			// plus TrunkOpen gives 0x88.
			bReturn[1] = (byte) (bReturn[1] | (byte) 0x80);
			FileLog.debug("DoorLock "+HexDump.tohex(bReturn[1], 8));
		}
		if(DoorUnlock)
		{
			bReturn[1] = (byte) (bReturn[1] | (byte) 0x20);
			FileLog.debug("DoorUnlock "+bReturn[1]);
		}
		if(SecondDoorLock)
		{
			bReturn[1] = (byte) (bReturn[1] | (byte) 0x40);
			FileLog.debug("SecondDoorLock "+bReturn[1]);
		}
		if(SecondDoorunlock)
		{
			bReturn[1] = (byte) (bReturn[1] | (byte) 0x10);
			FileLog.debug("SecondDoorunlock "+bReturn[1]);
		}
		if(TrunkOpen)
		{
			bReturn[1] = (byte) (bReturn[1] | (byte) 0x08);
			FileLog.debug("TrunkOpen "+bReturn[1]);
		}
		if(TrunkClose)
		{
			bReturn[1] = (byte) (bReturn[1] | (byte) 0x04);
			FileLog.debug("TrunkClose "+bReturn[1]);
		}
		
		FileLog.debug("First byte "+HexDump.tohex(bReturn[1],2));
/////////////////////////////////////////////////////////////////////////////////////////
		if(EmergencyLampOnOff1st)
		{
			// Byte 2 holds only the two hazard-lamp bits, 0x80 and 0x40; its low six bits stay
			// zero.
			bReturn[2] = (byte) (bReturn[2] | (byte) 0x80);
			FileLog.debug("EmergencyLampOnOff1st "+bReturn[2]);
		}
		if(EmergencyLampOnOff2nd)
		{
			bReturn[2] = (byte) (bReturn[2] | (byte) 0x40);
			FileLog.debug("EmergencyLampOnOff2nd "+bReturn[2]);
		}
		
		FileLog.debug("second byte "+bReturn[2]);
///////////////////////////////////////////////////////////////////////////////////////////
		
		if(HornOnOff1st)
		{
			// Byte 3 uses the same two high bits for the horn flags.
			bReturn[3] = (byte) (bReturn[3] | (byte) 0x80);
			FileLog.debug("HornOnOff1st "+bReturn[3]);
		}
		if(HornOnOff2nd)
		{
			bReturn[3] = (byte) (bReturn[3] | (byte) 0x40);
			FileLog.debug("HornOnOff2nd "+bReturn[3]);
		}
		
		FileLog.debug("third  byte "+bReturn[3]);
///////////////////////////////////////////////////////////////////////////////////////////		
		bReturn[5] = 0x03;
		
		return bReturn;
	}
	
	/**
	 * This method only ever sets flags to true and never clears them, so a zero bit leaves an
	 * earlier true in place. Reset the fields or use a new instance for each frame. A null packet
	 * is ignored; a non-null one needs at least six bytes.
	 */
	public void parsePacket(byte[] packet)
	{		
		if(packet != null)
		{
			// A wrong STX or ETX is only logged; the bits are still decoded.
			if(packet[0] != 0x02)
				FileLog.debug("invlaid stx "+packet[0]);
			// 스마트키 도어 잠금
			if( (packet[1] & (byte) 0x80) !=0)
			{
				DoorLock = true;
				FileLog.debug("DoorLock "+DoorLock);
				}
			// 블루링크 도어 잠금
			if( (packet[1] & (byte) 0x40) !=0)
			{
				SecondDoorLock = true;
				FileLog.debug("SecondDoorLock "+SecondDoorLock);
				}
			// 스마트키 도어 열림
			if( (packet[1] & (byte) 0x20) !=0)
			{
				DoorUnlock = true;
				FileLog.debug("DoorUnlock "+DoorUnlock);
				}
			// 블루링크 도어 열림
			if( (packet[1] & (byte) 0x10) !=0)
			{
				SecondDoorunlock = true;
				FileLog.debug("SecondDoorunlock "+SecondDoorunlock);
				}
			// trunk open
			if( (packet[1] & (byte) 0x08) !=0)
			{
				TrunkOpen = true;
				FileLog.debug("TrunkOpen "+TrunkOpen);
				}
			// trunk close
			if( (packet[1] & (byte) 0x04) !=0)
			{
				TrunkClose = true;
				FileLog.debug("TrunkClose "+TrunkClose);
			}
			 // 스마트키 비상등 ON ,OFF
			if( (packet[2] & (byte) 0x80) !=0)
			{
				EmergencyLampOnOff1st = true;
				FileLog.debug("EmergencyLampOnOff1st "+EmergencyLampOnOff1st);
				}
			 // 블루링크 비상등 ON ,OFF
			if( (packet[2] & (byte) 0x40) !=0)
			{
				EmergencyLampOnOff2nd = true;
				FileLog.debug("EmergencyLampOnOff2nd "+EmergencyLampOnOff2nd);
				}
			// 스마트키 경적 ON ,OFF
			if( (packet[3] & (byte) 0x80) !=0)
			{
				HornOnOff1st = true;
				FileLog.debug("HornOnOff1st "+HornOnOff1st);
				}
			// 블루링크 경적 ON ,OFF
			if( (packet[3] & (byte) 0x40) !=0)
			{
				HornOnOff2nd = true;
				FileLog.debug("HornOnOff2nd "+HornOnOff2nd);
			}
			if(packet[5] != 0x03)
				FileLog.debug("invlaid etx "+packet[5]);
		}
	}
}
