/*
 * An EditText whose typeface and fake-bold flag are chosen from XML attributes. The constructor
 * reads the FontTextView styleable and picks one of four asset fonts by an integer value,
 * defaulting to 0. It loads each font lazily into a static field shared by every instance of this
 * class. If a font fails to load, the view keeps its default typeface.
 */
package kr.co.telvovo.viewcar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import kr.co.telvovo.viewcar.R;

public class FontInputTextView extends EditText {
    /**
     * These constants are indexes into the TypedArray built from R.styleable.FontTextView. Only
     * index 0 (read as an int font choice) and index 1 (read as a boolean fake-bold switch) are
     * read.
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
     * Static cache filled on first use. A failed load leaves the field null, so the next
     * constructed view tries the asset again.
     */
    private static Typeface mTFYun330;
    private static Typeface mTFNanum;
    private static Typeface mTFNanumBarunGothic;
    private static Typeface mTFNanumBarunGothicBold;


    public FontInputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int typeFaceName = 0;
        Typeface curFont = null;
        // Reading the FontTextView styleable means this input view and FontTextView accept the
        // same XML attributes.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);

        if (attributes.hasValue(ATTR_NANUM)) {
            if (attributes.getBoolean(ATTR_NANUM, false)) {
                // Fake bold is a paint flag drawn over whatever typeface ends up selected, so it
                // combines with any of the four fonts.
                setPaintFlags(getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            }
        }

        if (attributes.hasValue(ATTR_YUN_330)) {
            // With the attribute absent the value stays 0, which selects the yun_330 asset.
            typeFaceName = attributes.getInt(ATTR_YUN_330, 0);
        }
        // The TypedArray is recycled only after the last read from it.
        attributes.recycle();


        // Values 0 to 3 map to the four assets; any other value leaves curFont null.
        switch (typeFaceName) {
            //yun 330
            case 0:
                if(mTFYun330 == null) {
                    // Exceptions are swallowed here; a missing or unreadable asset only leaves the
                    // cache field null.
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

        // When nothing was loaded, setTypeface is skipped and the typeface from super's attribute
        // handling remains.
        if (curFont != null) {
            setTypeface(curFont);
        }
    }

}
