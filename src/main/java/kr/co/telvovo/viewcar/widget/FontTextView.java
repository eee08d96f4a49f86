/*
 * A TextView whose typeface and fake-bold flag come from XML attributes in the FontTextView
 * styleable. An integer attribute picks one of four font assets, and a boolean attribute adds fake
 * bold. Each typeface is created lazily and stored in a static field shared by all FontTextView
 * instances. A font that fails to load is skipped silently.
 */
package kr.co.telvovo.viewcar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import kr.co.telvovo.viewcar.R;

/**
 * TextView의 Font를 XML에서 설정하기 위한 Class
 */
public class FontTextView extends TextView {
    /**
     * Indexes into the obtained TypedArray. Index 0 is read as the font number and index 1 as the
     * fake-bold boolean; indexes 2 and 3 are not read.
     */
    private static final int ATTR_YUN_330 = 0;
    private static final int ATTR_NANUM = 1;
    private static final int ATTR_NANUM_BARUN_GOTHIC = 2;
    private static final int ATTR_NANUM_BARUN_GOTHIC_BOLD = 3;

    private static final String ASSET_NAME_YUN_330 = "fonts/yun_330_0.ttf";
    private static final String ASSET_NAME_NANUM = "fonts/nanum_gothic.ttf";
    private static final String ASSET_NAME_NANUM_BARUN_GOTHIC = "fonts/NanumBarunGothic.ttf";
    private static final String ASSET_NAME_NANUM_BARUN_GOTHIC_BOLD = "fonts/NanumBarunGothicBold.ttf";
    /**
     * These statics live as long as the process and are separate from the identically named caches
     * in FontInputTextView, so each class loads its own copy.
     */
    private static Typeface mTFYun330;
    private static Typeface mTFNanum;
    private static Typeface mTFNanumBarunGothic;
    private static Typeface mTFNanumBarunGothicBold;


    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int typeFaceName = 0;
        Typeface curFont = null;
        // Default style attribute and style resource are both 0, so only the XML attributes and
        // the theme supply values.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);

        if (attributes.hasValue(ATTR_NANUM)) {
            if (attributes.getBoolean(ATTR_NANUM, false)) {
                // The paint flag is ORed into the existing flags, keeping any flags set by super.
                setPaintFlags(getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            }
        }

        if (attributes.hasValue(ATTR_YUN_330)) {
            // A missing attribute leaves typeFaceName at 0, meaning the yun_330 font.
            typeFaceName = attributes.getInt(ATTR_YUN_330, 0);
        }
        // Recycling must come after the final get call, because the array is returned to a pool.
        attributes.recycle();


        // Example: an attribute value of 2 loads NanumBarunGothic.ttf once, and later views reuse
        // the cached Typeface. A value of 7 matches no case and leaves curFont null.
        switch (typeFaceName) {
            //yun 330
            case 0:
                if(mTFYun330 == null) {
                    // Any exception from createFromAsset is ignored, leaving the cache null for a
                    // retry by the next view.
                    try {
                        mTFYun330 = Typeface.createFromAsset(context.getAssets(), ASSET_NAME_YUN_330);
                    } catch (Exception e) {
                    }
                }
                curFont = mTFYun330;
                break;

            //나눔체
            case 1:
                if(mTFNanum == null) {
                    try {
                        mTFNanum = Typeface.createFromAsset(context.getAssets(), ASSET_NAME_NANUM);
                    } catch (Exception e) {
                    }
                }
                curFont = mTFNanum;
                break;

            //나눔바른 고딕
            case 2:
                if(mTFNanumBarunGothic == null) {
                    try {
                        mTFNanumBarunGothic = Typeface.createFromAsset(context.getAssets(), ASSET_NAME_NANUM_BARUN_GOTHIC);
                    } catch (Exception e) {
                    }
                }
                curFont = mTFNanumBarunGothic;
                break;

            //나눔바른 고딕체 BOLD
            case 3:
                if(mTFNanumBarunGothicBold == null) {
                    try {
                        mTFNanumBarunGothicBold = Typeface.createFromAsset(context.getAssets(), ASSET_NAME_NANUM_BARUN_GOTHIC_BOLD);
                    } catch (Exception e) {
                    }
                }
                curFont = mTFNanumBarunGothicBold;
                break;
        }

        // Only a loaded typeface replaces the default.
        if (curFont != null) {
            setTypeface(curFont);
        }
    }

}
