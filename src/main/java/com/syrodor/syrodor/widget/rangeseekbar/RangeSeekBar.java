package com.syrodor.syrodor.widget.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrodor.syrodor.R;

/**
 * A bar of stops with two thumbs the user drags to pick a range. The stops are the price or
 * distance values chosen by setRangeType; the selected values are stop indices, and
 * getPinValue gives the value at a stop. Each thumb shows its value above it.
 */
public class RangeSeekBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mThumbRadius;
	private final int mSelectedColor;
	private String[] mPinValues = new String[0];
	private int mMinIndex, mMaxIndex;
	/** True while the max thumb is dragged, false for the min thumb. */
	private boolean mDraggingMax;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mThumbRadius = 10 * density;
		mPaint.setTextSize(14 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mSelectedColor = getResources().getColor(R.color.slider_background_lighter_green);
	}

	/** "price" or "distance": takes that list of stops and selects all of it. */
	public void setRangeType(String rangeType) {
		mPinValues = getResources().getStringArray(
				"distance".equals(rangeType) ? R.array.widget_range_distance : R.array.widget_range_price);
		mMinIndex = 0;
		mMaxIndex = mPinValues.length - 1;
		invalidate();
	}

	public Number getSelectedMinValue() {
		return mMinIndex;
	}

	public Number getSelectedMaxValue() {
		return mMaxIndex;
	}

	public String getPinValue(int index) {
		return mPinValues[index];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (2 * mThumbRadius - mPaint.ascent() + mPaint.descent()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	private float getLineLeft() {
		return getPaddingLeft() + mThumbRadius;
	}

	private float getStepWidth() {
		return (getWidth() - getPaddingRight() - mThumbRadius - getLineLeft()) / Math.max(1, mPinValues.length - 1);
	}

	private float getThumbX(int index) {
		return getLineLeft() + index * getStepWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPinValues.length == 0) {
			return;
		}
		float lineY = getHeight() - getPaddingBottom() - mThumbRadius;
		float minX = getThumbX(mMinIndex);
		float maxX = getThumbX(mMaxIndex);
		mPaint.setStrokeWidth(mThumbRadius / 3);
		mPaint.setColor(0xFFBDBDBD);
		canvas.drawLine(getLineLeft(), lineY, getThumbX(mPinValues.length - 1), lineY, mPaint);
		mPaint.setColor(mSelectedColor);
		canvas.drawLine(minX, lineY, maxX, lineY, mPaint);
		canvas.drawCircle(minX, lineY, mThumbRadius, mPaint);
		canvas.drawCircle(maxX, lineY, mThumbRadius, mPaint);
		float textY = lineY - mThumbRadius - mPaint.descent();
		mPaint.setColor(0xFF424242);
		canvas.drawText(mPinValues[mMinIndex], minX, textY, mPaint);
		if (mMaxIndex != mMinIndex) {
			canvas.drawText(mPinValues[mMaxIndex], maxX, textY, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPinValues.length == 0) {
			return false;
		}
		int index = Math.round((event.getX() - getLineLeft()) / getStepWidth());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				// The nearer thumb is taken; on a tie, the one on the side of the touch.
				float toMin = Math.abs(event.getX() - getThumbX(mMinIndex));
				float toMax = Math.abs(event.getX() - getThumbX(mMaxIndex));
				mDraggingMax = toMax < toMin || (toMax == toMin && event.getX() > getThumbX(mMaxIndex));
				// fall through: a tap also moves the thumb
			case MotionEvent.ACTION_MOVE:
				if (mDraggingMax) {
					mMaxIndex = Math.max(mMinIndex, Math.min(mPinValues.length - 1, index));
				} else {
					mMinIndex = Math.min(mMaxIndex, Math.max(0, index));
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				return true;
		}
		return false;
	}
}
