/*
 * Callback that receives a SetupFragment through onCreated.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

public interface IFragmentCreateListener {
	public void onCreated(SetupFragment fragment);
}
