/*
 * A ListView with its vertical scrollbar turned off that forwards scroll events to one
 * CustomListViewListener: a near-bottom signal for loading more, the vertical scroll offset on
 * each scroll, and the idle state. setCustomListViewListener also registers this view as its own
 * OnScrollListener, which is what makes those callbacks fire. Separately, onScrollChanged follows
 * one middle child's top edge between scrolls and drops it once the list reuses that view for
 * another position.
 */
package com.cybevio.android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cybevio.android.utils.Logger;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface CustomListViewListener {
		/**
		 * scrollPos is equivalent to offset y
		 *
		 * @param scrollPos
		 */
		public void onScrollChange(int scrollPos);

		/**
		 * Called when the list view scrolls near its bottom.
		 */
		public void onBottomReached();

        public void onIdleState();
	}

	private View mTrackedChild;
	private int mTrackedChildPrevTop;
	private int mTrackedChildPrevPosition;
	/**
	 * Y of the latest touch event relative to this view; -1 until the first touch.
	 */
	float mLastY = -1;
	CustomListViewListener mCustomListViewListener;
	
	// ---constructors

	public CustomListView(Context context) {
		super(context);
        setVerticalScrollBarEnabled(false);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
        setVerticalScrollBarEnabled(false);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setVerticalScrollBarEnabled(false);
	}

	

	public void setCustomListViewListener(CustomListViewListener nsListener) {
		mCustomListViewListener = nsListener;
		setOnScrollListener(this);
	}



	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// adapter may be null when the list is cleared.
		Logger.log(TAG, "Adapter count " + (adapter != null ? adapter.getCount() : 0));
	}

	/**
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mLastY = ev.getY();
		return super.onTouchEvent(ev);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Any exception during tracking is caught and ignored, so a scroll never fails here.
		try {
			if (mTrackedChild == null) {
				if (getChildCount() > 0) {
					// With 5 children this picks index 2; its top and adapter position become the
					// baseline for later scrolls.
					mTrackedChild = getChildInTheMiddle();
					mTrackedChildPrevTop = mTrackedChild.getTop();
					mTrackedChildPrevPosition = getPositionForView(mTrackedChild);
				}
			} else {
				// The tracked view counts only while it is still attached here and still shows the
				// same adapter position; otherwise it was recycled, and the next scroll picks a
				// new middle child.
				boolean childIsSafeToTrack = mTrackedChild.getParent() == this
						&& getPositionForView(mTrackedChild) == mTrackedChildPrevPosition;

				if (childIsSafeToTrack) {
					final int top = mTrackedChild.getTop();
					if (mCustomListViewListener != null) {
						float scroll = top - mTrackedChildPrevTop;
						// scroll amount, so positive if scrolling up and
						// negative if scrolling down 
					}
					mTrackedChildPrevTop = top;
				} else {
					mTrackedChild = null;
				}
			}

		} catch (Exception e) {

			e.getMessage();
		}
	}

	private View getChildInTheMiddle() {
		int offset = getChildCount() / 2;
		return getChildAt(offset);
	}

	@SuppressLint("NewApi")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try {
			// One past the last visible index. With 80 first, 8 visible and 100 total, 88 >= 100 -
			// 12 fires onBottomReached, and it fires again on every scroll callback while that
			// holds.
			int lastItemInScreen = firstVisibleItem + visibleItemCount;
			if (totalItemCount > 0 && lastItemInScreen > 0
					&& lastItemInScreen >= totalItemCount - 12) {
				if (mCustomListViewListener != null)
					mCustomListViewListener.onBottomReached();
			}
			if (getChildCount() != 0) {
				if (mCustomListViewListener != null)
					mCustomListViewListener
							.onScrollChange(computeVerticalScrollOffset());
			}

		} catch (Exception e) {
			e.getMessage();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			try {
				mCustomListViewListener.onIdleState();
			} catch (Exception e) {
				e.getMessage();
			}
		}

	}

	static final String TAG = CustomListView.class.getSimpleName();
}
