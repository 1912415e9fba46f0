/*
 * onTouchEvent records the scroll at finger down and sets the first-scroll and dragging flags.
 * onScrollChanged reports each new Y with those flags and clears first-scroll after the first
 * report. On up or cancel, the Y is compared with the down Y to give a ScrollState. fling reports
 * a start, then polls every 50 ms until Y stops changing and reports a stop. Callbacks fire only
 * when set, and all touches still go on to ScrollView.
 */
package com.syrodor.syrodor.widget.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll and touches to ObservableScrollViewCallbacks, and the start
 * and end of a fling to OnFlingListener.
 */
public class ObservableScrollViewWithFling extends ScrollView {

	public interface OnFlingListener {
		public void onFlingStarted();

		public void onFlingStopped();
	}

	private static final long FLING_CHECK_DELAY = 50;

	private ObservableScrollViewCallbacks mCallbacks;
	private OnFlingListener mFlingListener;
	private boolean mFirstScroll;
	private boolean mDragging;
	private int mDownScrollY;
	/**
	 * Y seen by the last fling poll.
	 */
	private int mLastFlingScrollY;

	private final Runnable mFlingChecker = new Runnable() {
		@Override
		public void run() {
			// The fling counts as stopped when two polls 50 ms apart give the same Y; this runs
			// only from posts made in fling while a listener was set.
			if (getScrollY() == mLastFlingScrollY) {
				mFlingListener.onFlingStopped();
			} else {
				mLastFlingScrollY = getScrollY();
				postDelayed(this, FLING_CHECK_DELAY);
			}
		}
	};

	public ObservableScrollViewWithFling(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	public void setOnFlingListener(OnFlingListener flingListener) {
		mFlingListener = flingListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mCallbacks != null) {
			mCallbacks.onScrollChanged(t, mFirstScroll, mDragging);
			// So only the first scroll after a finger down is flagged as first.
			mFirstScroll = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCallbacks != null) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mFirstScroll = mDragging = true;
					mDownScrollY = getScrollY();
					mCallbacks.onDownMotionEvent();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mDragging = false;
					int scrollY = getScrollY();
					// A larger Y means the content moved up: down at 100 and up at 250 give UP,
					// and an equal Y gives STOP.
					mCallbacks.onUpOrCancelMotionEvent(scrollY > mDownScrollY ? ScrollState.UP
							: scrollY < mDownScrollY ? ScrollState.DOWN : ScrollState.STOP);
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		if (mFlingListener != null) {
			mFlingListener.onFlingStarted();
			// Baseline for the first poll 50 ms later.
			mLastFlingScrollY = getScrollY();
			// Drops a pending poll from an earlier fling, so only one chain of checks runs.
			removeCallbacks(mFlingChecker);
			postDelayed(mFlingChecker, FLING_CHECK_DELAY);
		}
	}
}
