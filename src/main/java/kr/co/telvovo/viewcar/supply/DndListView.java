package kr.co.telvovo.viewcar.supply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import kr.co.telvovo.viewcar.R;

/**
 * ListView whose rows can be moved by dragging. While a drag or drop listener is set, touching a
 * row's drag handle (R.id.button_drag, or the whole row when it has none) picks the row up; a copy
 * of it follows the finger, drag(from, to) is called each time it passes over another row, and
 * drop(from, to) on release. The listeners reorder the data; the list itself only reports.
 */
public class DndListView extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	private DragListener mDragListener;
	private DropListener mDropListener;

	/** The picked-up row's picture; null when no drag is under way. */
	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();
	private int mDragFrom;
	private int mDragTo;
	private int mDragY;
	/** Distance from the picked row's top to the touch point, kept while dragging. */
	private int mDragOffset;

	public DndListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragPaint.setAlpha(160);
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && (mDragListener != null || mDropListener != null)) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.button_drag);
				if (handle == null || handle.getVisibility() != VISIBLE) {
					handle = row;
				}
				Rect rect = new Rect();
				handle.getDrawingRect(rect);
				offsetDescendantRectToMyCoords(handle, rect);
				if (rect.contains(x, y)) {
					startDrag(row, position, y);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void startDrag(View row, int position, int y) {
		mDragBitmap = Bitmap.createBitmap(Math.max(row.getWidth(), 1), Math.max(row.getHeight(), 1), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragBitmap));
		mDragFrom = position;
		mDragTo = position;
		mDragY = y;
		mDragOffset = y - row.getTop();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = (int) ev.getY();
			int to = pointToPosition(getWidth() / 2, mDragY);
			if (to == INVALID_POSITION && getChildCount() > 0) {
				// Above the first row or below the last one: the nearest end of the shown rows.
				to = mDragY < getChildAt(0).getTop() ? getFirstVisiblePosition()
						: mDragY >= getChildAt(getChildCount() - 1).getBottom() ? getLastVisiblePosition() : mDragTo;
			}
			if (to != INVALID_POSITION && to != mDragTo) {
				mDragTo = to;
				if (mDragListener != null) {
					mDragListener.drag(mDragFrom, mDragTo);
				}
			}
			// Near the top or bottom edge the list scrolls so rows out of sight can be reached.
			int edge = getHeight() / 8;
			if (mDragY < edge) {
				smoothScrollBy(-edge / 2, 50);
			} else if (mDragY > getHeight() - edge) {
				smoothScrollBy(edge / 2, 50);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragBitmap.recycle();
			mDragBitmap = null;
			invalidate();
			if (ev.getAction() == MotionEvent.ACTION_UP && mDropListener != null && mDragTo != mDragFrom) {
				mDropListener.drop(mDragFrom, mDragTo);
			}
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffset, mDragPaint);
		}
	}
}
