/*
 * setViewPager builds one TextView per adapter page inside TabStrip, a LinearLayout held by this
 * scroll view, and registers a PageListener. As the pager scrolls, PageListener stores position
 * and offset on the strip, which draws the indicator between the current and next tab, and it
 * scrolls the bar to keep the current tab centred. Every pager event is also passed to the
 * optional listener. Indicator colours come from a TabColorizer; until one is set, no indicator is
 * drawn.
 */
package com.syrodor.syrodor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab bar for a ViewPager: one tab per page titled by the adapter's page title. A tap on a tab
 * opens its page, and a coloured bar under the tabs follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		public int getIndicatorColor(int position);
	}

	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mPageChangeListener;
	/**
	 * Read only while setViewPager builds the tabs, so it must be set before that call.
	 */
	private boolean mDistributeEvenly;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to at least the view's width, which lets evenly distributed tabs
		// share the whole bar.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabStrip.mColorizer = tabColorizer;
		mTabStrip.invalidate();
	}

	public void setSelectedIndicatorColors(final int... colors) {
		setCustomTabColorizer(new TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				// Colours cycle by page: with two colours, page 3 gets colors[1].
				return colors[position % colors.length];
			}
		});
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	/** Also tells the given listener the pager's page changes. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mPageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(new PageListener());
		mTabStrip.removeAllViews();
		// The pager must already have its adapter; its count and titles are read only here.
		PagerAdapter adapter = viewPager.getAdapter();
		// 16 dp of padding on each side; at density 2 that is 32 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setAllCaps(true);
			tab.setPadding(padding, padding, padding, padding);
			// Width 0 with weight 1 splits the strip equally among the tabs; otherwise each tab is
			// as wide as its title.
			LinearLayout.LayoutParams params = mDistributeEvenly
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			// A final copy for the click listener, which opens this tab's page.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tab, params);
		}
		// Sets the initial fade before any page event arrives.
		selectTab(mViewPager.getCurrentItem());
	}

	/** The selected tab's title is shown full, the others faded. */
	private void selectTab(int position) {
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			mTabStrip.getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The strip draws from these on its next onDraw: position is the left page of the
			// visible pair, and positionOffset is how far the swipe has gone towards the next
			// page.
			mTabStrip.mPosition = position;
			mTabStrip.mOffset = positionOffset;
			mTabStrip.invalidate();
			View tab = mTabStrip.getChildAt(position);
			// Example: tab left 300, width 100, offset 0.5, bar width 400 give 300 + 50 - 150 =
			// 200.
			if (tab != null) {
				// Keeps the current tab in the middle of a bar wider than the screen.
				scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
			}
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Fading changes only on selection, not while dragging.
			selectTab(position);
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** The row of tabs; draws the indicator under the selected one. */
	private static class TabStrip extends LinearLayout {

		private final Paint mPaint = new Paint();
		private final int mIndicatorHeight;
		private TabColorizer mColorizer;
		private int mPosition;
		private float mOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; without this line the indicator would never be
			// drawn.
			setWillNotDraw(false);
			// Indicator height is 3 dp.
			mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			View tab = getChildAt(mPosition);
			// With no colorizer set, or a position past the last tab, no indicator is drawn.
			if (tab == null || mColorizer == null) {
				return;
			}
			float left = tab.getLeft();
			float right = tab.getRight();
			View next = getChildAt(mPosition + 1);
			if (next != null) {
				// Left and right edges move linearly towards the next tab: current 0–100, next
				// 100–250, offset 0.4 give 40–160.
				left += mOffset * (next.getLeft() - left);
				right += mOffset * (next.getRight() - right);
			}
			// The colour follows mPosition, the left page, so it changes in one step when the
			// position changes rather than blending.
			mPaint.setColor(mColorizer.getIndicatorColor(mPosition));
			canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
		}
	}
}
