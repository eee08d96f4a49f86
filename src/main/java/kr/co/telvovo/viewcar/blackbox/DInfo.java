/*
 * Holds one driving sample: check time, rpm, brake state and throttle position; toString returns
 * strResult, which starts empty.
 */
package kr.co.telvovo.viewcar.blackbox;

import java.util.Date;

public class DInfo {
	public Date dCheckDate;
    String strResult="";
    public int rpm; 
    public int break_onoff;
    public int ThrottlePosition;
    
    @Override
    public String toString() {
    	return strResult;
    }
    Date getCheckDate() {
    	return dCheckDate;
    }
    
}
