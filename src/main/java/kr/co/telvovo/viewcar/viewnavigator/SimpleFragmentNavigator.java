/*
 * Fragment that keeps a stack of pages in its own child fragment manager, all shown in
 * R.id.fragment_container. On the first view creation it turns the tag in its arguments into a
 * root page and pushes it under the back-stack name "INIT". Later pushes replace the container and
 * add an unnamed back-stack entry. Pops stop when one entry remains, so this class never removes
 * the root page. For a pop without animation it raises FragmentNavigatorChild's static animation
 * flag around popBackStackImmediate, so children skip their transitions.
 */
package kr.co.telvovo.viewcar.viewnavigator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.blackbox.BlackBoxMain;
import kr.co.telvovo.viewcar.clinic.V2ClinicMain;
import kr.co.telvovo.viewcar.drivinginfo.V2DrivingInfoMain;
import kr.co.telvovo.viewcar.healthcheck.V2HealthCheckMain;
import kr.co.telvovo.viewcar.parking.V2ParkingMain;
import kr.co.telvovo.viewcar.supply.V2_SupplyMain;

public class SimpleFragmentNavigator extends Fragment implements
		IFragmentNavigator {
	
	public static final String dTAG = "SIMPLE_FRAGMENT_NAVIGATOR";
	public static final String KEY_NAVIGATOR_CHILD_TAG = "FRAGMENT_TAG";
	/**
	 * Last tag passed to makeChild; it stays null until onCreateView builds the root page.
	 */
	private String childTag = null;
	
	public static SimpleFragmentNavigator newInstance() {
		return new SimpleFragmentNavigator();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.viewnavigator_simple_fragment_navigator, container, false);
		Bundle b = getArguments();
		// 백스택이 비어 있으면 인자로 받은 태그로 루트 페이지를 만들어 push한다.
		if(b != null){
			FragmentManager fm = getChildFragmentManager();
			// The child manager keeps its back stack when the view is recreated. Pushing the root
			// only when the stack is empty avoids a second INIT entry.
			if(fm.getBackStackEntryCount() == 0){
				Log.d("SimpleFragment", "onCreateView " + b.getString(KEY_NAVIGATOR_CHILD_TAG));
				pushFragment(makeChild(b.getString(KEY_NAVIGATOR_CHILD_TAG)), false, true);
			}
		}

		return view;
	}
	
	public String getChildTag(){
		return childTag;
	}
	
	private FragmentNavigatorChild makeChild(String childTag){
		this.childTag = childTag;
		Log.d("SimpleFragment", "FragmentNavigatorChild childTag : " + childTag);
		// Each known tag maps to one page's newInstance, and any other tag yields null. The tag
		// must be non-null, because equals is called on it.
		return (childTag.equals("DRIVING_INFO_MAIN")) ? V2DrivingInfoMain.newInstance() : 
			(childTag.equals("PARKING_MAIN")) ? V2ParkingMain.newInstance() :
			(childTag.equals("HEALTH_CHECK_MAIN")) ? V2HealthCheckMain.newInstance() : 
			(childTag.equals("CLINIC_MAIN")) ? V2ClinicMain.newInstance() : 
			(childTag.equals("SUPPLY_MAIN")) ? V2_SupplyMain.newInstance() : 
			(childTag.equals("BLACKBOX_MAIN")) ? BlackBoxMain.newInstance() : null;
	}
	/**
	 * Fragment 간의 View Push 작업 수행
	 * 
	 * @param fragment
	 *            : 현재 Stack에 저장할 Fragment
	 * @param animation
	 *            : 애니메이션 여부 파라미터
	 * @param isInitial
	 *            : 루트 Fragment 여부 ("INIT" 태그로 저장)
	 */
	private void pushFragment(Fragment fragment, boolean animation, boolean isInitial) {
		//다른 fragment를 로드할 때마다 back stack에 push한다.
		
		FragmentTransaction ft = getChildFragmentManager()
				.beginTransaction();
		if (animation) {
			// The order is enter, exit, pop-enter, pop-exit. A pushed page zooms in while the old
			// one fades out; on a pop the old page fades back in while the top page zooms out.
			ft.setCustomAnimations(
					R.anim.zoom_appear, android.R.anim.fade_out,
					android.R.anim.fade_in, R.anim.zoom_disappear
					);
		}
		
		if(isInitial){
			Log.d("SimpleFragment", "pushFragment INIT");
			// replace removes whatever page is in the container, and addToBackStack lets a pop
			// restore it. The root is recorded too, so it counts as one back-stack entry.
			ft.replace(R.id.fragment_container, fragment, "INIT");
			ft.addToBackStack("INIT");
		}else{
			Log.d("SimpleFragment", "pushFragment fragment");
			ft.replace(R.id.fragment_container, fragment);
			ft.addToBackStack(null);
		}
		
		// Commits even after the host state has been saved, at the cost that this transaction can
		// be lost when that state is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Implements IFragmentNavigator Interface method to push fragment
	 */
	@Override
	public void pushFragment(Fragment fragment,boolean animation) {
		Log.d("SimpleFragment", "pushFragment animation : " + animation);
		// Pushes made through the interface never create a root entry.
		pushFragment(fragment, animation, false);
	}
	

	/**
	 * Implements IFragmentNavigator Interface method to pop Fragment
	 */
	@Override
	public boolean popFragment(boolean animation) {
		Log.d("SimpleFragment", "popFragment animation : " + animation);
		boolean didPop = false;
		FragmentManager fm = getChildFragmentManager();
		
		// At least two entries are needed so the INIT root stays. With one or zero entries nothing
		// happens and false is returned.
		if (fm.getBackStackEntryCount() > 1) {
			if (animation) {
				FragmentNavigatorChild.FragmentUtils.sDisableFragmentAnimations = false;
				// popBackStack only queues the pop, so the back-stack count does not drop until
				// the queue runs.
				fm.popBackStack();
				FragmentNavigatorChild.FragmentUtils.sDisableFragmentAnimations = false;
			} else {
				// popBackStackImmediate runs the pop synchronously, so children read the flag as
				// true in onCreateAnimation and return a zero-length animation. The flag is reset
				// right after.
				FragmentNavigatorChild.FragmentUtils.sDisableFragmentAnimations = true;
				fm.popBackStackImmediate();
				FragmentNavigatorChild.FragmentUtils.sDisableFragmentAnimations = false;
			}
			didPop = true;
		}
		
		return didPop;
	}

	/**
	 * Implements IFragmentNavigator Interface method to pop All Fragment
	 */
	@Override
	public boolean popAllFragment(boolean animation) {
		Log.d("SimpleFragment", "popAllFragment animation : " + animation);
		FragmentManager fm = getChildFragmentManager();
		// Example: entries INIT, A and B give 3 - 1 = 2 pops, leaving INIT. An empty stack gives
		// -1, so the loop does not run and false is returned.
		int numFragment = fm.getBackStackEntryCount()-1; // backstack count에는 INIT Fragment도 포함되므로 -1
		// The count is fixed before the loop because animated pops are only queued and would not
		// lower getBackStackEntryCount during the loop.
		for (int i = 0; i < numFragment; i++) {
			popFragment(animation);
		}
		return (numFragment > 0);
	}
}
