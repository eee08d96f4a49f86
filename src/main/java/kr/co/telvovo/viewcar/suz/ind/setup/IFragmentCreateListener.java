/*
 * Callback that receives a SetupFragment once it has been created.
 */
package kr.co.telvovo.viewcar.suz.ind.setup;

public interface IFragmentCreateListener {
    public void onCreated(SetupFragment newFragMent);
}
