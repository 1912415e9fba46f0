package com.syrodor.syrodor.widget.observablescrollview;

/**
 * Scroll and touch events of an observable scrolling view.
 */
public interface ObservableScrollViewCallbacks {

	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

	public void onDownMotionEvent();

	public void onUpOrCancelMotionEvent(ScrollState scrollState);
}
