/*
 * Renders a horizontal door slider: a stretched background, a centred track, open and close icons,
 * two text labels with a moving highlight, and a knob the user drags left or right. Every bitmap
 * is drawn at its own size times one factor, the view width over the back image's width, and
 * positions are fractions of the view size. onSizeChanged rebuilds the text masks and the
 * highlight gradient at the new size. A Handler task every 50 ms turns them into fresh label
 * bitmaps and invalidates. onTouchEvent moves the knob, fades the labels and calls the
 * OnDoorListener at most once per touch-down when the drag passes 31% of the width.
 */
package kr.co.telvovo.viewcar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kr.co.telvovo.viewcar.R;

public class V2DoorSlider extends View {

	/**
	 * Label font height as a fraction of view height; at a height of 250 px the masks are rebuilt
	 * with font size 47.
	 */
	private static final float TEXT_HEIGHT = 0.188f;
	/**
	 * Shift of each label toward the view centre, as a fraction of width.
	 */
	private static final float TEXT_HORIZONTAL_ADJUST = 0.05f;

	/**
	 * Icon top-left corners as fractions of width and height; the open icon sits at the left edge,
	 * the close icon 75% across, both at the same height.
	 */
	private static final float ICON_DOOR_OPEN_OFFSET_X = 0.02f;
	private static final float ICON_DOOR_OPEN_OFFSET_Y = 0.24f;

	private static final float ICON_DOOR_CLOSE_OFFSET_X = 0.75f;
	private static final float ICON_DOOR_CLOSE_OFFSET_Y = ICON_DOOR_OPEN_OFFSET_Y;

	/**
	 * Furthest the knob may travel from centre and also the drag distance that fires the listener;
	 * at a width of 500 px that is 155 px either way.
	 */
	private static final float SLIDE_BUTTON_HORIZONTAL_RANGE = 0.31f;
	/**
	 * Half-width of the zone where a touch-down is accepted, 0.20 of the width; at 500 px only x
	 * from 150 to 350 starts a slide.
	 */
	private static final float SLIDE_BUTTON_TOUCH_HORIZONTAL_RANGE = SLIDE_BUTTON_HORIZONTAL_RANGE - 0.11f;
	/**
	 * Small rightward nudge added to the knob position.
	 */
	private static final float SLIDE_BUTTON_HORIZONTAL_ADJUST = 0.004f;
	private static final float SLIDE_BUTTON_OFFSET_Y = 0.23f;

	/**
	 * background back image bitmap
	 */
	Bitmap mBackgroundBack;

	/**
	 * background slide image bitmap
	 */
	Bitmap mBackgroundSlide;

	Bitmap mBackgroundRolling;

	/**
	 * background slider button image bitmap
	 */
	Bitmap mSliderButton;

	/**
	 * Knob images used while dragged left or right; either may be null, and then mSliderButton is
	 * drawn instead.
	 */
	Bitmap mSliderButtonLeft;
	Bitmap mSliderButtonRight;

	Bitmap mIconDoorOpen;
	Bitmap mIconDoorClose;

	String mDoorOpen;
	String mDoorClose;

	/**
	 * this instance's width/height arrived from android.view.View
	 */

	int viewHeight ;
	int viewWidth ;
	float mTextSize ;
	boolean isDoorSlideButtonEanble = true;
	/**
	 * used for drawing
	 */
	Rect mRect;
	/**
	 * Set in onSizeChanged; a 1000 px wide back image in a 500 px view gives 0.5, so every bitmap
	 * is drawn at half its size.
	 */
	float scalef;
	/**
	 * x where the current touch went down; touchMoveX is the signed drag distance from it, zero
	 * when no drag is in progress, and onDraw clamps it.
	 */
	float touchDownX ;
	float touchMoveX ;
	/**
	 * Paint instance that used for drawing bitmap
	 */
	Paint mPaint;

	Paint mTextPaint;


	/**
	 * DST_IN keeps the pixels already drawn only where the text mask has alpha.
	 */
	Paint mMaskPaint;

	/**
	 * Paint for both labels; its alpha follows the drag distance through getAlphaOnMove.
	 */
	Paint mAlphaPaint;

	/**
	 * Black text on transparent, so only its alpha matters; a mask exists only when the matching
	 * string attribute was given.
	 */
	Bitmap mTextMaskDoorOpen;

	Bitmap mTextMaskDoorClose;


	/**
	 * Current animated labels, replaced and recycled on every tick.
	 */
	Bitmap mTextBitmapDoorOpen;
	Bitmap mTextBitmapDoorClose;

	/**
	 * Highlight source, sized in onSizeChanged to the scaled track width and the label height.
	 */
	Bitmap mGradientBitmap;

	private OnDoorListener mListener;
	/**
	 * Tick interval in milliseconds for the label animation.
	 */
	private static final int DELAY = 50;


	/**
	 * Receives CLOSE for a rightward drag and OPEN for a leftward one, at most once per
	 * touch-down.
	 */
	public interface OnDoorListener {

		public static class DoorEvent {

			public static final int OPEN = 1;

			public static final int CLOSE = 2;

			private final int mAction;

			public DoorEvent(final int action) {
				mAction = action;
			}

			public int getAction() {
				return mAction;
			}
		}

		public void onDoorAction(DoorEvent event);
	}

	public V2DoorSlider(final  Context context, final  AttributeSet attrs) {
		super(context, attrs);

		//read resources
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,R.styleable.V2DoorSlider, 0, 0);

		try {
				// Indices are positions in the V2DoorSlider styleable array; a missing attribute
				// gives a null bitmap, and onDraw expects the back, slide, both icons and
				// mSliderButton to be present.
				mBackgroundBack = getBitmapByResRef(typedArray, 0);
				mBackgroundSlide = getBitmapByResRef(typedArray, 1);
				mBackgroundRolling = getBitmapByResRef(typedArray, 2);
				mSliderButton = getBitmapByResRef(typedArray, 3);
				mSliderButtonLeft = getBitmapByResRef(typedArray, 4);
				mSliderButtonRight = getBitmapByResRef(typedArray, 5);
				mIconDoorOpen = getBitmapByResRef(typedArray, 6);
				mIconDoorClose = getBitmapByResRef(typedArray, 7);

				// Either label may be null; then no mask is made and that label is never drawn.
				mDoorOpen = typedArray.getString(8);
				mDoorClose = typedArray.getString(9);

				} finally {
		           // Recycling in finally releases the TypedArray even if a decode throws.
		           typedArray.recycle();
		}

		//create objects to reuse
		mRect = new Rect();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setXfermode(null);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setFilterBitmap(true);
		mTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/yun_330_0.ttf"));
		mTextPaint.setTextSize(20);
		mTextPaint.setColor(Color.BLACK);

		mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMaskPaint.setAntiAlias(true);
		mMaskPaint.setFilterBitmap(true);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mAlphaPaint.setAntiAlias(true);
		mAlphaPaint.setFilterBitmap(true);
		mAlphaPaint.setXfermode(null);

		if(mDoorOpen != null)
		{
			// 10 px placeholder masks; onSizeChanged rebuilds only masks that exist, so these
			// decide which labels appear.
			mTextMaskDoorOpen = makeSimpleTextBitmap(mDoorOpen, 10);
		}

		if(mDoorClose != null)
		{
			mTextMaskDoorClose = makeSimpleTextBitmap(mDoorClose, 10);
		}

		// Placeholder so ticks before the first layout still have a gradient with a nonzero
		// period.
		mGradientBitmap = makeGradient(10, 10);

		// First tick; onAttachedToWindow removes and re-posts it, so only one chain keeps running.
		mTextAnimationTickHandler.postDelayed(mUpdateTimeTask, DELAY);

		mShouldFireEvent = true;

	}



	public void setOnDoorListener(final OnDoorListener listener) {
		 mListener = listener;
	}

	/**
	 * helper method for reading resources.
	 */
	private Bitmap getBitmapByResRef(final  TypedArray typedArray, final  int resRef) {
		// Resource id 0 means the attribute is absent or not a reference.
		final int resID = typedArray.getResourceId(resRef, 0);
		return resID != 0 ? BitmapFactory.decodeResource(getResources(), resID) : null;
	}

	@Override
	public boolean onTouchEvent(final  MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
		{
			// Ending a gesture returns the knob to centre, restores full label alpha
			// (getAlphaOnMove(0) is 255) and lets the parent intercept again.
			if(isDoorSlideButtonEanble)
			{
			touchDownX = 0;
			touchMoveX = 0;

			mAlphaPaint.setAlpha(getAlphaOnMove(touchMoveX));

			this.getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			if (isDoorSlideButtonEanble) {
				// only touches near the slider button start a slide
				if (Math.abs(event.getX() - viewWidth / 2) > Math
						.abs(viewWidth * SLIDE_BUTTON_TOUCH_HORIZONTAL_RANGE)) {
					// Returning false declines the gesture, so its later MOVE and UP events are
					// not delivered here.
					return false;
				}
				// Re-arms the listener so each new slide can fire once.
				mShouldFireEvent = true;

				touchDownX = event.getX();

				// Keeps a scrolling parent from taking over the horizontal drag.
				this.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (isDoorSlideButtonEanble) {
				// Raw finger distance, negative when dragging left; it is not clamped here, so the
				// threshold below compares the real distance.
				touchMoveX = event.getX() - touchDownX;
				mAlphaPaint.setAlpha(getAlphaOnMove(touchMoveX));

				// The first MOVE reaching width × 0.31 fires and clears the flag, so further
				// movement fires nothing until the next touch-down; the sign picks CLOSE or OPEN.
				if (mShouldFireEvent
						&& Math.abs(touchMoveX) >= viewWidth
								* SLIDE_BUTTON_HORIZONTAL_RANGE) {
					mShouldFireEvent = false;
					if (null != this.mListener) {
						if (touchMoveX > 0f)
							this.mListener
									.onDoorAction(new OnDoorListener.DoorEvent(
											OnDoorListener.DoorEvent.CLOSE));
						else
							this.mListener
									.onDoorAction(new OnDoorListener.DoorEvent(
											OnDoorListener.DoorEvent.OPEN));
					}
				}
			}
		}
		}

		// Every event is consumed and redrawn, including those ignored while the slider is
		// disabled.
		this.invalidate();
		return true;
	}

	/**
	 * Draws the background, the door icons, the animated texts and the slider button.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The back image is stretched to the whole view.
		mRect.set(0, 0, viewWidth, viewHeight);
		canvas.drawBitmap(mBackgroundBack, null, mRect, mPaint);


		// The track is centred at its scaled size.
		int offset_x = (int)((viewWidth - mBackgroundSlide.getWidth()*scalef)/2f);
		int offset_y = (int)((viewHeight - mBackgroundSlide.getHeight()*scalef)/2f);
		int right = (int)(offset_x + mBackgroundSlide.getWidth()*scalef);
		int bottom = (int)(offset_y + mBackgroundSlide.getHeight()*scalef);
		mRect.set(offset_x, offset_y, right, bottom);
		canvas.drawBitmap(mBackgroundSlide, null, mRect, mPaint);


		//draw open icon

		offset_x = (int)(viewWidth * ICON_DOOR_OPEN_OFFSET_X);
		offset_y = (int)(viewHeight * ICON_DOOR_OPEN_OFFSET_Y);
		right = (int)(offset_x + mIconDoorOpen.getWidth() * scalef);
		bottom = (int)(offset_y + mIconDoorOpen.getHeight() * scalef);

		mRect.set(offset_x, offset_y, right,bottom);
		canvas.drawBitmap(mIconDoorOpen, null, mRect, mPaint);

		//draw close icon

		offset_x = (int)(viewWidth * ICON_DOOR_CLOSE_OFFSET_X);
		offset_y = (int)(viewHeight * ICON_DOOR_CLOSE_OFFSET_Y);
		right = (int)(offset_x + mIconDoorClose.getWidth() * scalef);
		bottom = (int)(offset_y + mIconDoorClose.getHeight()* scalef);

		mRect.set(offset_x, offset_y, right, bottom);
		canvas.drawBitmap(mIconDoorClose, null, mRect, mPaint);


		//draw door open text
		if(mTextBitmapDoorOpen != null)
		{
			// Centred on the first quarter and moved right by 5%; at width 1000 with a 200 px
			// scaled label, x = 250 − 100 + 50 = 200. The close label mirrors this at three
			// quarters.
			offset_x = (int)(viewWidth/4 - mTextBitmapDoorOpen.getWidth()*scalef/2f + viewWidth*TEXT_HORIZONTAL_ADJUST);
			offset_y = (int)(viewHeight/2 - mTextBitmapDoorOpen.getHeight()*scalef/2f );
			right = (int)(offset_x + mTextBitmapDoorOpen.getWidth() * scalef);
			bottom = (int)(offset_y + mTextBitmapDoorOpen.getHeight() * scalef);

			mRect.set(offset_x, offset_y, right, bottom);
			canvas.drawBitmap(mTextBitmapDoorOpen, null, mRect, mAlphaPaint);
		}

		//draw door close text
		if(mTextBitmapDoorClose != null)
		{
			offset_x = (int)(viewWidth/4*3 - mTextBitmapDoorClose.getWidth()*scalef/2f -viewWidth*TEXT_HORIZONTAL_ADJUST);
			offset_y = (int)(viewHeight/2 - mTextBitmapDoorClose.getHeight()*scalef/2f);
			right = (int)(offset_x + mTextBitmapDoorClose.getWidth() * scalef);
			bottom = (int)(offset_y + mTextBitmapDoorClose.getHeight() * scalef);

			mRect.set(offset_x, offset_y, right, bottom);
			canvas.drawBitmap(mTextBitmapDoorClose, null, mRect, mAlphaPaint);
		}


		// The knob is centred horizontally with its top at 23% of the height.
		offset_x = (int)((viewWidth - mSliderButton.getWidth()*scalef)/2);
		offset_y = (int)(viewHeight * SLIDE_BUTTON_OFFSET_Y);
		right = (int)(offset_x + mSliderButton.getWidth()*scalef);
		bottom = (int)(offset_y + mSliderButton.getHeight()*scalef);

		// clamp the slide distance to the allowed range
		touchMoveX = Math.signum(touchMoveX) * Math.min(Math.abs(touchMoveX), viewWidth * SLIDE_BUTTON_HORIZONTAL_RANGE);

		// Both edges shift by the clamped drag plus the nudge; at width 500 a drag of −200 is
		// clamped to −155, plus 2, so the knob moves 153 px left.
		offset_x = (int) (offset_x + (touchMoveX + (viewWidth * SLIDE_BUTTON_HORIZONTAL_ADJUST)));
		right = (int) (right + (touchMoveX + (viewWidth * SLIDE_BUTTON_HORIZONTAL_ADJUST)));

		mRect.set(offset_x, offset_y, right, bottom);
		// The directional image shows only while the drag is nonzero and that image exists.
		if(touchMoveX < 0 && mSliderButtonLeft != null){
		canvas.drawBitmap(mSliderButtonLeft, null, mRect, mPaint);
		} else if (touchMoveX > 0 && mSliderButtonRight != null) {
			canvas.drawBitmap(mSliderButtonRight, null, mRect, mPaint);
		} else {

			canvas.drawBitmap(mSliderButton, null, mRect, mPaint);
		}
	}

	@Override
	protected void onSizeChanged(final int w, final  int h, final  int oldw, final  int oldh) {
		viewWidth = w;
		viewHeight = h;


		// scalef stays at its last value, initially 0, when there is no back image.
		if(mBackgroundBack != null)
		scalef = viewWidth/(mBackgroundBack.getWidth()*1f);

		// Masks that exist are recycled and redrawn at font height viewHeight × TEXT_HEIGHT.
		if(mTextMaskDoorOpen != null)
			mTextMaskDoorOpen.recycle();

		if(mTextMaskDoorClose != null)
			mTextMaskDoorClose.recycle();

		if(mTextMaskDoorOpen != null)
		{
			mTextMaskDoorOpen = makeSimpleTextBitmap(mDoorOpen, (int)(viewHeight*TEXT_HEIGHT));
		}

		if(mTextMaskDoorClose != null)
		{
			mTextMaskDoorClose = makeSimpleTextBitmap(mDoorClose, (int)(viewHeight*TEXT_HEIGHT));
		}

		if(mGradientBitmap != null)
			mGradientBitmap.recycle();

		// Expects mBackgroundSlide to be present; the gradient spans the scaled track width.
		mGradientBitmap = makeGradient((int)(mBackgroundSlide.getWidth()*scalef),(int)(viewHeight * TEXT_HEIGHT ));
	}

	@Override
	protected void onMeasure(final  int widthMeasureSpec, final int heightMeasureSpec) {
		int minw = this.getSuggestedMinimumWidth();
		final int w = resolveSize(minw, widthMeasureSpec);
		// A view 1000 px wide over an 800×200 back image gets height 1000 / 4 = 250; without the
		// image the ratio is 2.
		float aspectRatio = 2f;

		if(mBackgroundBack != null)
		aspectRatio = mBackgroundBack.getWidth() / (mBackgroundBack.getHeight() * 1.0f);

		final int h = (int) (w / aspectRatio);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a re-attach from starting a second chain beside the constructor's.
		mTextAnimationTickHandler.removeCallbacks(mUpdateTimeTask);
		mTextAnimationTickHandler.postDelayed(mUpdateTimeTask, DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ticking stops while detached and resumes on the next attach.
		mTextAnimationTickHandler.removeCallbacks(mUpdateTimeTask);
		super.onDetachedFromWindow();
	}

	private Handler mTextAnimationTickHandler = new Handler();
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			final int offset = (int) (SystemClock.uptimeMillis() / 10); // animation offset in 10ms steps

			// The previous labels are recycled before being replaced, so onDraw only ever sees the
			// latest pair.
			if(mTextBitmapDoorOpen != null)
				mTextBitmapDoorOpen.recycle();
			if(mTextBitmapDoorClose != null)
				mTextBitmapDoorClose.recycle();

			if(mTextMaskDoorOpen != null)
			{
				// The open label's highlight sweeps one way, the close label's the opposite way.
				mTextBitmapDoorOpen = makeTextBitmap(mTextMaskDoorOpen, offset, false);
			}
			if(mTextMaskDoorClose != null)
				mTextBitmapDoorClose = makeTextBitmap(mTextMaskDoorClose, offset, true);

			V2DoorSlider.this.invalidate();

			// Reschedules itself until onDetachedFromWindow removes it.
			mTextAnimationTickHandler.postDelayed(this, DELAY);
		}
	};

	private Bitmap makeTextBitmap(final  Bitmap mask, final int offset, final  boolean reverse) {
		// The period is two thirds of the gradient width, which must be at least 2; at width 300
		// the period is 200, offset 12345 gives 145, reversed 55.
		final int hoffset = offset % (mGradientBitmap.getWidth() * 2 / 3);
		final int foffset = reverse ? (mGradientBitmap.getWidth() * 2 / 3 - hoffset) : hoffset;

		final Bitmap bitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);

		// The gradient is drawn shifted left, then the DST_IN mask keeps it only inside the
		// glyphs; the result has the mask's size.
		canvas.drawBitmap(mGradientBitmap, -foffset, 0, null);
		canvas.drawBitmap(mask, 0, 0, mMaskPaint);

		return bitmap;
	}

	private Bitmap makeSimpleTextBitmap(String text, int fontHeight)
	{
		// Changes the shared mTextPaint size; each call sets its own size before measuring.
		mTextPaint.setTextSize(fontHeight);
		int w = (int) mTextPaint.measureText(text);

		// Height runs from ascent to descent, and drawing the baseline at |ascent| puts the glyph
		// tops at row 0.
		int h = (int) (mTextPaint.descent() - mTextPaint.ascent());

		final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);

		canvas.drawText(text, 0f, Math.abs(mTextPaint.ascent()), mTextPaint);

		return bitmap;
	}

	private Bitmap makeGradient(int width, int height) {

		// White at the centre fading to gray at width/6, gray beyond through CLAMP; the disk has
		// radius width/2, so the corners stay transparent. At width 300 the fade ends 50 px out.
		final RadialGradient gradient = new RadialGradient(
				width/2, height/2, width/6,
				Color.WHITE, Color.GRAY,
				Shader.TileMode.CLAMP);

		final Paint paint = new Paint();
		paint.setDither(true);
		paint.setShader(gradient);

		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);

		canvas.drawCircle(width/2, height/2, width / 2, paint);

		return bitmap;
	}

	/**
	 * True from touch-down until the listener fires.
	 */
	private boolean mShouldFireEvent ;

	/**
	 * Full alpha at rest, fading to 0 at a fifth of the width; at width 500 a 50 px drag gives
	 * (100 − 50) / 100 × 255 = 127.
	 */
	private int getAlphaOnMove(float move) {
		return Math
				.max(Math.min(
						(int) (((viewWidth / 5) - Math.abs(move))
								/ (viewWidth / 5) * 255f), 255), 0);
	}

	public void setViewEnable(){
		if(this != null) {

			// onTouchEvent reads this flag; while false, touches are still consumed but the knob
			// and labels do not move.
			isDoorSlideButtonEanble =true;
			}
	}

	public void setViewDisable(){
		if(this != null) {

			isDoorSlideButtonEanble =false;
		}
	}
}
