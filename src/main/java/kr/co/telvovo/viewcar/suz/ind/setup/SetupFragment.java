/*
 * Base class for setup screens that fails at attach time unless the host activity implements
 * IApplicationSetup.
 */
package kr.co.telvovo.viewcar.suz.ind.setup;

import android.app.Activity;

import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;

public class SetupFragment extends FragmentNavigatorChild{

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(!(activity instanceof IApplicationSetup)){
            throw new RuntimeException("Setup Fragments should be attached on IApplicationSetup");
        }
    }

    /**
     * The cast cannot fail while attached, because onAttach has already checked the activity's
     * type.
     */
    protected IApplicationSetup getIApplicationSetup(){
        return (IApplicationSetup) getActivity();
    }
}
