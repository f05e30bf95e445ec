package com.library.directed.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.library.directed.android.R;

/**
 * Horizontal pager of the More tab springboard. Every child is one screen as wide as this view;
 * the screens are laid out side by side and a horizontal drag or fling snaps to the next or
 * previous screen. The screen shown first comes from the default_screen attribute.
 */
public class DragableSpace extends ViewGroup {

	/**
	 * Called with the new screen index whenever the space snaps to a screen.
	 */
	public interface PageMove {
		void pageMoved(int page);
	}

	private static final int SNAP_VELOCITY = 1000;

	private static final int TOUCH_STATE_REST = 0;

	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Index of the screen shown now. Static, so MoreTab can read it without the view; each new
	 * DragableSpace resets it to its default_screen.
	 */
	public static int mCurrentScreen = 0;

	/**
	 * When true the last screen is left out of paging.
	 */
	public boolean shouldHide = false;

	private Scroller mScroller;

	private VelocityTracker mVelocityTracker;

	private int mTouchState = TOUCH_STATE_REST;

	private int mTouchSlop;

	private float mLastMotionX;

	private PageMove mPageMove;

	public DragableSpace(Context context) {
		super(context);
		init();
	}

	public DragableSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DragableSpace);
		mCurrentScreen = a.getInteger(R.styleable.DragableSpace_default_screen, 0);
		a.recycle();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mCurrentScreen = 0;
	}

	public void setPageMove(PageMove pageMove) {
		mPageMove = pageMove;
	}

	/**
	 * Number of screens that can be paged to.
	 */
	private int getScreenCount() {
		int count = getChildCount();
		if (shouldHide && count > 1) {
			count--;
		}
		return count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int childLeft = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(childLeft, 0, childLeft + width,
						child.getMeasuredHeight());
			}
			childLeft += width;
		}
		// Keeps the current screen in view after a size change.
		if (mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if ((int) Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int scrollX = getScrollX();
			if (deltaX < 0) {
				if (scrollX > 0) {
					scrollBy(Math.max(-scrollX, deltaX), 0);
				}
			} else if (deltaX > 0) {
				int available = (getScreenCount() - 1) * getWidth() - scrollX;
				if (available > 0) {
					scrollBy(Math.min(available, deltaX), 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurrentScreen < getScreenCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	/**
	 * Snaps to the screen that covers more than half of the view.
	 */
	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		snapToScreen((getScrollX() + width / 2) / width);
	}

	/**
	 * Scrolls to the given screen, kept within the pageable screens, and reports it to the
	 * PageMove listener.
	 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getScreenCount() - 1));
		mCurrentScreen = whichScreen;
		int newX = whichScreen * getWidth();
		int delta = newX - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		if (mPageMove != null) {
			mPageMove.pageMoved(whichScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
