package kr.co.telvovo.viewcar.webservice;

/**
 * 에러 케이스별 상수 정의 <br>
 */
public class MobileServiceExcpetion {

	/** 값 에러 */
	public static int WSERROR_INPUT_ERROR = -10000;

	/** VehicleId 등록되지 않음 에러 */
	public static int WSERROR_VID_NOT_FOUND = -1;

	/**
	 * Holds only error-code constants. It is not a Throwable.
	 */
	public MobileServiceExcpetion() {

	}

}
