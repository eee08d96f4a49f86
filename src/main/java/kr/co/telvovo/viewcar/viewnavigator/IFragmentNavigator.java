package kr.co.telvovo.viewcar.viewnavigator;

import android.support.v4.app.Fragment;

/**
 * FragmentNavigator는 This interface must implement FragmentNavigator to push/pop Fragment.
 */
public interface IFragmentNavigator {
	 void pushFragment(Fragment frag, boolean animation);
	 /**
	  * Returns true only if at least one page was popped.
	  */
	 boolean popFragment(boolean animation);
	 boolean popAllFragment(boolean animation);
}
