/*
 * Animates with no timer of its own: each onDraw paints the three dots, the one at mActiveDot in
 * green and the rest in grey, then advances mActiveDot and asks for another draw after STEP_DELAY
 * milliseconds. The lit dot therefore cycles while the view keeps being drawn.
 */
package com.syrodor.syrodor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.syrodor.syrodor.R;

/**
 * Load-more footer: a row of dots, one of them lit in turn. Built in code, it fills the width it
 * is given and is as tall as a dot plus its padding.
 */
public class DotsProgressBar extends View {

	private static final int DOT_COUNT = 3;
	private static final long STEP_DELAY = 300;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final int mActiveColor;
	private int mActiveDot;

	public DotsProgressBar(Context context) {
		super(context);
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mActiveColor = getResources().getColor(R.color.slider_background_lighter_green);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) (DOT_COUNT * 4 * mRadius) + getPaddingLeft() + getPaddingRight()
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = 4 * mRadius;
		// Centres are 4 radii apart and the row is centred: radius 8 and width 200 give (200 - 64)
		// / 2 = 68, so centres at 68, 100, 132.
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (DOT_COUNT - 1) * step) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < DOT_COUNT; i++) {
			mPaint.setColor(i == mActiveDot ? mActiveColor : 0xFFBDBDBD);
			canvas.drawCircle(x + i * step, y, mRadius, mPaint);
		}
		// Wraps 0, 1, 2, 0 so the next draw lights the following dot.
		mActiveDot = (mActiveDot + 1) % DOT_COUNT;
		postInvalidateDelayed(STEP_DELAY);
	}
}
