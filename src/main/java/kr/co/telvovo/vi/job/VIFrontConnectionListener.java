/*
 * Callback pair invoked when the front connection opens or closes.
 */
package kr.co.telvovo.vi.job;

public interface VIFrontConnectionListener {
	abstract void onConnected();

	abstract void onDisconnected();
}
