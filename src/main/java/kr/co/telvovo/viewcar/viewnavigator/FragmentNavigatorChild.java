/*
 * Base fragment for pages that live inside a navigator. On attach it finds an IFragmentNavigator,
 * preferring the parent fragment over the host activity, and forwards push and pop requests to it.
 * A child pushed through pushFragmentUpdate gets a flag that makes each later resume post a
 * message to its own handler, which calls the overridable onUpdateView while the fragment is still
 * attached. Title and layout changes are sent as messages to parentHandler. The static
 * FragmentUtils flag, which the navigator raises around an immediate pop, makes onCreateAnimation
 * return an instant animation.
 */
package kr.co.telvovo.viewcar.viewnavigator;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.animation.Animation;

import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.QuitActivity;

public class FragmentNavigatorChild extends Fragment {

    String tag = "FragmentNavigatorChild";
    protected IFragmentNavigator navi;
    /**
     * Set to true on the pushed fragment by pushFragmentUpdate and never cleared here, so once it
     * is set every resume triggers onUpdateView.
     */
    public boolean onResumeUpated = false;
    public Handler parentHandler;

    /**
     * Fragment 생성을 위한 Static Constructor
     */
    public static FragmentNavigatorChild newInstance() {
        return new FragmentNavigatorChild();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(onResumeUpated){
            // Posting instead of calling directly runs onUpdateView after onResume has returned,
            // on the looper this handler was created on.
            onUpdateHandler.sendEmptyMessage(0);
        }

    }



    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler onUpdateHandler = new Handler(){
        public void handleMessage(Message msg) {
            // The message can arrive after the fragment has detached; this null check skips the
            // update in that case.
            if(getActivity() != null)
                onUpdateView();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Log.d(tag, "onAttach");

        // A navigator in the parent fragment wins over the activity, so nested children talk to
        // the nearest enclosing navigator.
        if(getParentFragment() instanceof IFragmentNavigator){
            navi = (IFragmentNavigator)getParentFragment();
            Log.d(tag, "onAttach getParentFragment()");
        }
        else if(activity instanceof IFragmentNavigator){
            Log.d(tag, "onAttach activity");
            navi = (IFragmentNavigator)activity;
        }
        else {
            // A host that is neither a navigator fragment nor a navigator activity fails here, at
            // attach time.
            throw new RuntimeException("FragmentNavigatorChild should be attached on IFragmentNavigator");
        }


        if(activity instanceof QuitActivity){
            Log.d(tag, "onAttach QuitActivity");

            parentHandler = ((AppMainActivity)activity).handler;
        }


    }

    public void setLayoutType(int res_title){
        Log.d(tag, "setLayoutType res_title" + getString(res_title));
        // parentHandler must already be set. The message carries LAYOUT_TITLE as what and the
        // resolved title string as obj.
        parentHandler.sendMessage(parentHandler.obtainMessage(AppMainActivity.LAYOUT_TITLE, getResources().getString(res_title)));
    }

    public void setLayoutType(int res_title, int layout_type){
        Log.d(tag, "setLayoutType res_title layout_type : " + layout_type);
        // Passing -1 as res_title sends a bare message with only layout_type as what. Any other
        // value attaches the title string as obj.
        if(res_title == -1)
            parentHandler.sendMessage(parentHandler.obtainMessage(layout_type));
        else
            parentHandler.sendMessage(parentHandler.obtainMessage(layout_type, getResources().getString(res_title)));
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Log.d(tag, "onCreateAnimation");

        // Static flag shared by all children and read on every child transition. It is true only
        // during a non-animated pop in SimpleFragmentNavigator.
        if (FragmentUtils.sDisableFragmentAnimations) {
            // An empty Animation with zero duration makes the transition finish at once with no
            // visible effect.
            Animation a = new Animation() {};
            a.setDuration(0);
            return a;
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public void pushFragment(Fragment frag, boolean animation) {
        Log.d(tag, "pushFragment animation" + animation);
        navi.pushFragment(frag, animation);
    }

    public void pushFragmentUpdate(FragmentNavigatorChild frag, boolean animation){
        navi.pushFragment(frag,animation);
        // With the navigator shown here the push is committed asynchronously, so the flag is set
        // before the new fragment reaches onResume.
        frag.onResumeUpated = true;
    }

    public void popFragment(boolean animation) {
        Log.d(tag, "pushFragment popFragment" + animation);
        navi.popFragment(animation);
    }

    /**
     * Hook for subclasses to override; the base version only logs.
     */
    public void onUpdateView() {
        Log.d(tag, "onUpdateView");
        LogMgt.debug("onUpdateView", "onUpdateView is called");
    }

    public void onDismissView() {
        Log.d(tag, "onDismissView");
        LogMgt.debug("onDismissView", "onDismissView is called");
    }

    /**
     * Holder for animation state that is shared across the whole process by all children.
     */
    static public class FragmentUtils {
        public static boolean sDisableFragmentAnimations = false;
    }
}
