/*
 * Base class for setup screens: attaching one to an activity that does not implement
 * IApplicationSetup throws at once, so the cast in getIApplicationSetup holds while attached.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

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
	
	protected IApplicationSetup getIApplicationSetup(){
		return (IApplicationSetup) getActivity();
	}
}
