/*
 * Integer result codes for device operations such as connecting, firmware and database download
 * and update, door and BCM commands: 0 means success and every failure or timeout is negative.
 */
package kr.co.telvovo.viewcar;

/**
 *	Exception Code 관련 정보
 *
 */
public class OBDExceptionCode {
	
	public static final int EXCODE_DRREQUEST_FAIL 			= -20;
	
	/**
	 * Unlike EXCODE_DRREQUEST_FAIL, these fields aren't final, so they aren't compile-time
	 * constants: they can't be used as switch case labels, and any code can reassign them.
	 */
	public static int EXCODE_SUCCESS 						= 0;
	public static int EXCODE_CONNECT_FAIL					= -1;
	public static int EXCODE_CONNECT_TIMEOUT				= -2;	
	public static int EXCODE_CHECK_ALIVE					= -3;
	public static int EXCODE_CHECK_TIMEOUT					= -4;
	public static int EXCODE_DOWNLOADFW_FAIL				= -5;
	public static int EXCODE_DOWNLOADFW_TIMEOUT				= -6;
	public static int EXCODE_DOWNLOADDB_FAIL				= -7;
	public static int EXCODE_DOWNLOADDB_TIMEOUT				= -8;
	public static int EXCODE_DISCONNECT_FAIL				= -9;
	public static int EXCODE_DISCONNECT_TIMEOUT				= -10;
	public static int EXCODE_DOOROPEN_FAIL					= -10;
	public static int EXCODE_DOOROPEN_TIMEOUT				= -11;
	public static int EXCODE_BCMOPEN_FAIL					= -11;
	public static int EXCODE_BCMOPEN_TIMEOUT				= -12;
	public static int EXCODE_BCMCLSOE_FAIL					= -12;
	public static int EXCODE_BCMCLOSE_TIMEOUT				= -13;
	public static int EXCODE_DOORCLOSE_FAIL					= -14;
	public static int EXCODE_DOORCLOSE_TIMEOUT				= -15;
	public static int EXCODE_UPDATEDB_FAIL					= -16;
	public static int EXCODE_UPDATEDB_TIMEOUT				= -17;
	public static int EXCODE_UPDATEFW_FAIL					= -17;
	public static int EXCODE_UPDATEFW_TIMEOUT				= -18;
	public static int EXCODE_SNSSUPPORT_FAIL				= -19;

}
