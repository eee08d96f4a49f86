/*
 * Callback through which a setup fragment reports that the whole setup is finished.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

public interface IApplicationSetup {
	public void onCompleteSetup();
	
}
