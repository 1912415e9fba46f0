/*
 * Draws a centred row of circles in the page colour, then one fill-colour circle on top at the
 * pager's position plus its scroll offset, so the fill slides between circles during a swipe.
 * setViewPager registers this view as the pager's page listener: onPageScrolled stores the page
 * and offset and redraws, and onPageSelected passes the new page on to the slider listener. The
 * page count is read from the pager's adapter on each measure and draw, so nothing is drawn until
 * a pager with an adapter is set.
 */
package com.syrodor.syrodor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;

/**
 * A row of circles, one per page of a ViewPager; the filled one follows the pager. It tells the
 * OnSliderChangeListener each page that gets selected.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius is 4 dp; at density 2 that is 8 px, and circle centres sit 3 radii (24 px) apart.
	 */
	private final float mRadius;
	private ViewPager mViewPager;
	private BaseListener.OnSliderChangeListener mSliderChangeListener;
	private int mCurrentPage;
	private float mPageOffset;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mFillPaint.setColor(getResources().getColor(R.color.default_circle_indicator_fill_color));
		mPagePaint.setColor(getResources().getColor(R.color.default_circle_indicator_page_color));
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// Takes the pager's current item so the fill starts on the right circle before any scroll.
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	public void setSliderChangeListener(BaseListener.OnSliderChangeListener sliderChangeListener) {
		mSliderChangeListener = sliderChangeListener;
	}

	public void setFillColor(int fillColor) {
		mFillPaint.setColor(fillColor);
		invalidate();
	}

	public void setPageColor(int pageColor) {
		mPagePaint.setColor(pageColor);
		invalidate();
	}

	/**
	 * Colours for an indicator laid over photos: the app's green on white.
	 */
	public void setPageFillColor(Resources resources) {
		setFillColor(resources.getColor(R.color.slider_background_lighter_green));
		setPageColor(resources.getColor(R.color.text_white));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only an unspecified width is computed: 4 pages at radius 8 give 96 px plus padding.
		// Exact and at-most specs both take the offered size.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) (getPageCount() * 3 * mRadius) + getPaddingLeft() + getPaddingRight()
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float step = 3 * mRadius;
		// Centre of the first circle, so the span of count - 1 steps sits in the middle of the
		// padded width: width 200, no padding, 4 pages, step 24 give (200 - 72) / 2 = 64, and
		// centres at 64, 88, 112, 136.
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * step) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, y, mRadius, mPagePaint);
		}
		// Drawn after the page circles so it covers them; halfway from page 1 to page 2 (offset
		// 0.5) its centre is 64 + 1.5 * 24 = 100.
		canvas.drawCircle(x + (mCurrentPage + mPageOffset) * step, y, mRadius, mFillPaint);
	}

	private int getPageCount() {
		// A missing pager or adapter counts as zero pages, so onDraw returns early and onMeasure
		// leaves only the padding.
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page on the left of the pair being shown, and positionOffset is the
		// fraction of the way towards the next page.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		if (mSliderChangeListener != null) {
			mSliderChangeListener.onSliderPositionChanged(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
