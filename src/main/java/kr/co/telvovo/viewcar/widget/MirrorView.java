package kr.co.telvovo.viewcar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout 개체를 Vertical 반전 및 수정 시키기 위한 Class
 */
public class MirrorView extends FrameLayout {

    public MirrorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // 수직축 flip mode enabled
    private boolean mVerticalMirror = false;

    /**
     * 수직축 flip mode 설정
     */
    public void setVerticalMirrorMode(boolean mode) {
        // invalidate makes the new mode apply on the next draw.
        mVerticalMirror = mode;
        invalidate();
    }

    /**
     * 수직축을 flip 시킴.
     */
    public void toggleVerticalMirror() {
        mVerticalMirror = !mVerticalMirror;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) { 
        // Translating by the height and then scaling Y by -1 maps a child point y to getHeight() -
        // y. For example, with height 100, y=0 draws at 100. Children are drawn upside down.
        if (mVerticalMirror) {
            // set new origin to bottom left and flip Y axis
            canvas.translate(0, getHeight());
            canvas.scale(1, -1);
        } 
         
        super.dispatchDraw(canvas); 
    }
}
