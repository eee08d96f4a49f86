/*
 * A View that plays a frame animation by swapping its background drawable through a list of
 * resource ids. showAnimation stores the list and posts mUpdateTimeTask, which shows one frame and
 * reposts itself until the list runs out. It then calls the listener and clears isRunning.
 * clearAnimation cancels the pending tick and resets duration, position and list without calling
 * the listener.
 */
package kr.co.telvovo.viewcar.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class SimpleAnimationView extends View {

    /**
     * 50 ms per frame, about 20 frames per second.
     */
    private static final int DEFAULT_FRAME_DURATION = 50;
    private int mFrameDuration = DEFAULT_FRAME_DURATION;
    private List<Integer> mDrawableIDList = null;
    private int mCurrentFrame;
    private boolean isRunning;

    private Handler mAnimationTickHandler = new Handler();
    private OnAnimationListener mOnAnimationListener;

    public SimpleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Example: three ids at 50 ms show frames at 0, 50 and 100 ms. The tick at 150 ms
            // finds the index at 3, fires onAnimationEnd and stops.
            if (mCurrentFrame < mDrawableIDList.size()) {
                isRunning = true;
                int id = mDrawableIDList.get(mCurrentFrame);
                // An id of 0 keeps the previous background but still uses up one frame slot.
                if (id != 0) {
                    setBackgroundDrawable(getResources().getDrawable(id));
                    invalidate();
                }

                mCurrentFrame++;
                mAnimationTickHandler.postDelayed(this, mFrameDuration);
            }else {

                if(mOnAnimationListener != null){
                    mOnAnimationListener.onAnimationEnd();
                }
                isRunning = false;
            }
        }
    };

    public void showAnimation(List<Integer> idList, int frameDuration, OnAnimationListener onAnimationListener) {
        if (!isRunning) {
            // A duration of 10 ms or less is ignored, keeping the current value (50 ms unless set
            // earlier).
            if (frameDuration > 10) {
                mFrameDuration = frameDuration;
            }
            // A null or empty list starts nothing and does not store the listener.
            if (idList != null && idList.size() > 0) {
                mOnAnimationListener = onAnimationListener;
                mDrawableIDList = idList;
                mCurrentFrame = 0;
                mAnimationTickHandler.post(mUpdateTimeTask);
            }
        }
    }

    @Override
    public void clearAnimation() {
        // Removing the posted runnable stops playback before the end, so onAnimationEnd is never
        // called for a cleared animation.
        mAnimationTickHandler.removeCallbacks(mUpdateTimeTask);
        isRunning = false;
        mFrameDuration = DEFAULT_FRAME_DURATION;
        mCurrentFrame = 0;
        mDrawableIDList=null;
    }

    public interface OnAnimationListener {
        void onAnimationEnd();
    }

    public boolean getIsRunning() {
        return isRunning;
    }
}
