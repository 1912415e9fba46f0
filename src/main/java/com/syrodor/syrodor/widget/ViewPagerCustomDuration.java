package com.syrodor.syrodor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page change animation lasts setScrollDurationFactor times its usual duration.
 * ViewPager keeps its Scroller private, so a stretching one is put in its place.
 */
public class ViewPagerCustomDuration extends ViewPager {

	private DurationScroller mScroller;

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new DurationScroller(context);
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setScrollDurationFactor(double scrollFactor) {
		mScroller.mFactor = scrollFactor;
	}

	private static class DurationScroller extends Scroller {

		private double mFactor = 1;

		DurationScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
		}
	}
}
