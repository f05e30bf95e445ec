package com.norlera.viperconnect.animation;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Watches the touches on the callback's ListView. A mostly horizontal move of at least
 * MIN_SWIPE_DISTANCE_DP that starts and ends on a row is a swipe of that row, reported with its
 * direction; a touch that hardly moves is a tap on the row. The ListView still gets every touch
 * (scrolling, clicks inside the rows), since the listener never consumes one.
 */
public class SwipeListView {

	/**
	 * The screen that owns the list.
	 */
	public interface SwipeListViewCallback {
		ListView getListView();

		/**
		 * @param isRight
		 *            true for a swipe to the right, false for one to the left
		 * @param position
		 *            adapter position of the swiped row
		 */
		void onSwipeItem(boolean isRight, int position);

		void onItemClickListener(ListAdapter adapter, int position);
	}

	private static final float MIN_SWIPE_DISTANCE_DP = 50f;

	private final SwipeListViewCallback mCallback;
	private final int mTouchSlop;
	private final float mMinSwipeDistance;

	public SwipeListView(Context context, SwipeListViewCallback callback) {
		mCallback = callback;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMinSwipeDistance = MIN_SWIPE_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Installs the touch listener on the callback's ListView.
	 */
	public void exec() {
		final ListView listView = mCallback.getListView();
		listView.setOnTouchListener(new View.OnTouchListener() {
			private float mDownX;
			private float mDownY;
			private int mDownPosition = AdapterView.INVALID_POSITION;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = event.getX();
					mDownY = event.getY();
					mDownPosition = listView.pointToPosition((int) mDownX, (int) mDownY);
					break;
				case MotionEvent.ACTION_UP:
					if (mDownPosition == AdapterView.INVALID_POSITION) {
						break;
					}
					float deltaX = event.getX() - mDownX;
					float deltaY = event.getY() - mDownY;
					int upPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
					if (Math.abs(deltaX) >= mMinSwipeDistance && Math.abs(deltaX) > Math.abs(deltaY)
							&& upPosition == mDownPosition) {
						mCallback.onSwipeItem(deltaX > 0, mDownPosition);
					} else if (Math.abs(deltaX) <= mTouchSlop && Math.abs(deltaY) <= mTouchSlop) {
						mCallback.onItemClickListener(listView.getAdapter(), mDownPosition);
					}
					mDownPosition = AdapterView.INVALID_POSITION;
					break;
				case MotionEvent.ACTION_CANCEL:
					mDownPosition = AdapterView.INVALID_POSITION;
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
}
