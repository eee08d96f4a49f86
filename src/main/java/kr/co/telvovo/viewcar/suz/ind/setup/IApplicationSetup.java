/*
 * Callback through which setup fragments tell their host activity that setup is finished.
 */
package kr.co.telvovo.viewcar.suz.ind.setup;

public interface IApplicationSetup {
    public void onCompleteSetup();
}
