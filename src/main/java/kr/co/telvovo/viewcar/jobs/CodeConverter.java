/*
 * Turns vehicle codes into the integer settings for door-open style, auto-close type and initial
 * BCM type, plus a yes/no check on whether door open is offered. Each String method starts from a
 * default and runs a series of independent startsWith checks on the code's leading four
 * characters. A matching group overwrites the result, and an unmatched code keeps the default. No
 * state is kept, so calls can come in any order, but every String method throws
 * NullPointerException on a null code.
 */
package kr.co.telvovo.viewcar.jobs;

import kr.co.telvovo.vi.job.details.DoorOpenJob;

public class CodeConverter {
	
	/////////////////////////////////////////////////////////////////////
	//
	// VID, HMC Code Convert
	//
	/////////////////////////////////////////////////////////////////////

	// Auto Close Type
	static final int AUTO_CLOSE_TYPE_DOOR_CLOSE = 0;
	static final int AUTO_CLOSE_TYPE_DOOR_CLOSE_BCM_CLOSE = 1;
	static final int AUTO_CLOSE_TYPE_DOOR_CLOSE_BCM_CLOSE_OPEN = 2;
	static final int AUTO_CLOSE_TYPE_DOOR_CLOSE_BCM_CYCLE = 3;
	/**
	 * Only the disable value is public; the rest are package-visible.
	 * getAutoCloseTypeFromJastekCode returns only 0, 1, 3, 5 and 7 of these.
	 */
	public static final int AUTO_CLOSE_TYPE_DISABLE = 4;
	static final int AUTO_CLOSE_TYPE_DOOR_CLOSE_BCM_CLOSE_BCM_SW = 5;
	static final int AUTO_CLOSE_TYPE_DOOR_CLOSE_ECM_BCM_SW = 6;
	static final int AUTO_CLOSE_TYPE_ECU_CLOSE_DOOR_CLOSE_ECU_OPEN = 7;

	// BCM Type
	static final int INIT_BCM_TYPE_CLOSE = 0;
	/**
	 * getInitBCMTypeFromJastekCode returns 1 by default and 0, 2 or 4 for matched prefixes; 3 is
	 * never returned by it.
	 */
	static final int INIT_BCM_TYPE_OPEN = 1;
	static final int INIT_BCM_TYPE_SWITCH = 2;
	static final int INIT_ECM_BCM_TYPE_SWITCH = 3;
	static final int INIT_BCM_TYPE_CYCLE=		4;
	
	
	/**
	 * Returns 1 only when TypeCode equals 0x25F1 and 0 for every other int, negatives included.
	 */
	public static int getBCMopenTypeFromTypeCode(int TypeCode)
	{
		int nRet;
		
		if(TypeCode == 0x25F1){
			nRet = 1;
		}
		else{
			nRet = 0;
		}
		return nRet;
	}
	
	/**
	 * Default is BCM_OPEN_TYPE_SIMPLE. The prefix groups below do not overlap, so at most one
	 * block assigns and reordering the checks would not change the result.
	 */
	public static int getBCMopenTypeFromJastekCode(String code)
	{
		int nRet = DoorOpenJob.BCM_OPEN_TYPE_SIMPLE;	// 0보다 큰 값

		//GDE
		if(code.startsWith("H021") || code.startsWith("H022") || code.startsWith("H023"))
			nRet = DoorOpenJob.BCM_OPEN_TYPE_GRANDEUR_STYLE;
		//K7
		if(code.startsWith("K091") || code.startsWith("K092") )
			nRet =  DoorOpenJob.BCM_OPEN_TYPE_GRANDEUR_STYLE;
		//SM5
		if(code.startsWith("R011") || code.startsWith("R021") ||code.startsWith("R022") )
		{
			// Reads characters 8 and 9 as a two-digit number, so a matching code must be at least
			// 10 characters long with digits there, or substring or parseInt throws. Example: R021
			// with "12" gives 12 > 10 and BCM_OPEN_TYPE_SIMPLE; R021 with "10", or R011 or R022
			// with any digits, gives BCM_OPEN_TYPE_SM5_STYLE.
			String year = code.substring(8, 10);
			if(Integer.parseInt(year) > 10  && code.startsWith("R021") ) 	//R021, 11년식 이상 : SIMPLE (그랜져 스타일)
				nRet = DoorOpenJob.BCM_OPEN_TYPE_SIMPLE;
			else 																	//그 외 : SM5 스타일 
				nRet =  DoorOpenJob.BCM_OPEN_TYPE_SM5_STYLE;
		}
		//NFSONATA
		if(code.startsWith("H041") || code.startsWith("H042") )
			nRet =  DoorOpenJob.BCM_OPEN_TYPE_NFSONATA_STYLE;
		//K5
		if(code.startsWith("H052") )
			nRet =  DoorOpenJob.BCM_OPEN_TYPE_NFSONATA_STYLE;
		//Lotze
		if(code.startsWith("K041") || code.startsWith("K042") )
			nRet =  DoorOpenJob.BCM_OPEN_TYPE_LOTZE_STYLE;
		//K3
		if(code.startsWith("K031") )
			nRet =  DoorOpenJob.BCM_OPEN_TYPE_NFSONATA_STYLE;
		
		return nRet;
	}
	
	/**
	 * Default is AUTO_CLOSE_TYPE_DOOR_CLOSE (0). Each matched prefix group picks one fixed type,
	 * e.g. a code starting K041 yields 7.
	 */
	public static int getAutoCloseTypeFromJastekCode(String code)
	{
		int nRet = 	AUTO_CLOSE_TYPE_DOOR_CLOSE;
		
		//SM5
		if(code.startsWith("R011") || code.startsWith("R021") ||code.startsWith("R022") )
			nRet =  AUTO_CLOSE_TYPE_DOOR_CLOSE_BCM_CLOSE_BCM_SW;
		
		//NFSONATA
		if(code.startsWith("H041") || code.startsWith("H042") )
			nRet =   AUTO_CLOSE_TYPE_DOOR_CLOSE_BCM_CLOSE;
		
		//GDE
		if(code.startsWith("H021") || code.startsWith("H022") || code.startsWith("H023"))
			nRet = 	AUTO_CLOSE_TYPE_DOOR_CLOSE_BCM_CYCLE;
		//K7
		if(code.startsWith("K091") || code.startsWith("K092") )
			nRet = 	AUTO_CLOSE_TYPE_DOOR_CLOSE_BCM_CYCLE;
		
		//K5
		if(code.startsWith("H052") )
			nRet =   AUTO_CLOSE_TYPE_DOOR_CLOSE_BCM_CLOSE;
		
		//Lotze
		if(code.startsWith("K041") || code.startsWith("K042") )
			nRet = 	AUTO_CLOSE_TYPE_ECU_CLOSE_DOOR_CLOSE_ECU_OPEN;
		//K3
		if(code.startsWith("K031") )
			nRet =   AUTO_CLOSE_TYPE_DOOR_CLOSE_BCM_CLOSE;
		
		return nRet;
	}
	
	/**
	 * Default is INIT_BCM_TYPE_OPEN (1). The same prefix groups as the other mapping methods map
	 * to SWITCH, CYCLE or CLOSE, e.g. H052 gives INIT_BCM_TYPE_CLOSE (0).
	 */
	public static int getInitBCMTypeFromJastekCode(String code)
	{
		int nRet = INIT_BCM_TYPE_OPEN;
		
		//SM5
		if(code.startsWith("R011") || code.startsWith("R021") ||code.startsWith("R022") )
			nRet =  INIT_BCM_TYPE_SWITCH;
		
		//GDE
		if(code.startsWith("H021") || code.startsWith("H022") || code.startsWith("H023"))
			nRet = 	INIT_BCM_TYPE_CYCLE;
		//K7
		if(code.startsWith("K091") || code.startsWith("K092") )
			nRet = 	INIT_BCM_TYPE_CYCLE;
		
		//K5
		if(code.startsWith("H052") )
			nRet =   INIT_BCM_TYPE_CLOSE;
		//NFSONATA
		if(code.startsWith("H041") || code.startsWith("H042") )
			nRet =   INIT_BCM_TYPE_CLOSE;
		//Lotze
		if(code.startsWith("K041") || code.startsWith("K042") )
			nRet = 	INIT_BCM_TYPE_CLOSE;
		//K3
		if(code.startsWith("K031") )
			nRet =   INIT_BCM_TYPE_CLOSE;
		
		return nRet;
	}
	
	/**
	 * Returns false for the listed prefixes and true otherwise. This list differs from the mapping
	 * methods: H024, H053, H054 and H061 to H063 return false here, while H052, K031, K041 and
	 * K042 return true.
	 */
	public static boolean isPossibleVehicleToDoorOpenFromJastekCode(String code){
		boolean bReturn = true;
		
		//NFSONATA
		if(code.startsWith("H041") || code.startsWith("H042") )
			bReturn = false;
		//SM5
		if(code.startsWith("R011") || code.startsWith("R021") ||code.startsWith("R022") )
			bReturn = false;
		//GDE
		if(code.startsWith("H021") || code.startsWith("H022") || code.startsWith("H023") || code.startsWith("H024"))
			bReturn = false;
		//K5
		if(code.startsWith("H061") || code.startsWith("H062") ||code.startsWith("H063"))
			bReturn = false;			//HF
		if(code.startsWith("H053") || code.startsWith("H054"))
			bReturn = false;			//MS, Hev
		if(code.startsWith("K091") || code.startsWith("K092"))
			bReturn = false;			//K7
		
		return bReturn;
	}
	
}
