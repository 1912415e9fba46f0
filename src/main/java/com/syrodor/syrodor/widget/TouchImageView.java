/*
 * Holds all geometry in the image matrix, with mScale tracking zoom relative to the fitted photo.
 * fitImage resets to a centred fit whenever the drawable or view size changes. Pinch and double
 * tap go through zoomBy, which clamps the scale and zooms around a focus point. Both zooming and
 * dragging end in applyMatrix, which centres or pins the photo. canScrollHorizontally tells a
 * parent pager whether a zoomed photo can still pan.
 */
package com.syrodor.syrodor.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for a full-screen photo: pinch or double tap to zoom, drag to pan a zoomed photo.
 * A fling on the unzoomed photo is reported to the swipe listener by its direction, and the end
 * of a double-tap zoom as onAnimationCompleted.
 */
public class TouchImageView extends ImageView {

	public interface TouchImageViewSwipeListener {
		public void onBottomToTopSwipe();

		public void onTopToBottomSwipe();

		public void onRightToLeftSwipe();

		public void onLeftToRightSwipe();

		public void onAnimationCompleted();
	}

	/**
	 * Limits relative to the fitted photo, which is scale 1.
	 */
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2.5f;

	private TouchImageViewSwipeListener mSwipeListener;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	/** Zoom over the fitted photo: 1 shows the whole photo. */
	private float mScale = 1f;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Needed so the matrices set by setImageMatrix are used for drawing.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report scroll, fling and
				// double tap.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScale > 1f) {
					Matrix matrix = new Matrix(getImageMatrix());
					matrix.postTranslate(-distanceX, -distanceY);
					applyMatrix(matrix);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Swipes are reported only at fit scale. The direction comes from the overall
				// finger movement: dx -120 with dy 40 is right to left. When |dx| equals |dy|, the
				// swipe counts as horizontal.
				if (mScale > 1f || mSwipeListener == null || e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dy) > Math.abs(dx)) {
					if (dy < 0) {
						mSwipeListener.onBottomToTopSwipe();
					} else {
						mSwipeListener.onTopToBottomSwipe();
					}
				} else if (dx < 0) {
					mSwipeListener.onRightToLeftSwipe();
				} else {
					mSwipeListener.onLeftToRightSwipe();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(final MotionEvent e) {
				// Any zoom above fit goes back to 1; at fit it zooms to 2.5.
				final float target = mScale > 1f ? 1f : DOUBLE_TAP_SCALE;
				ValueAnimator animator = ValueAnimator.ofFloat(mScale, target);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// The animated value is an absolute scale, and dividing by mScale gives
						// the step zoomBy expects: mScale 1.5 and value 1.8 give a factor of 1.2,
						// centred on the tap.
						zoomBy((Float) animation.getAnimatedValue() / mScale, e.getX(), e.getY());
					}
				});
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (mSwipeListener != null) {
							mSwipeListener.onAnimationCompleted();
						}
					}
				});
				animator.start();
				return true;
			}
		});
	}

	public void setSwipeListener(TouchImageViewSwipeListener swipeListener) {
		mSwipeListener = swipeListener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new photo always starts fitted.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// here.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/** A zoomed photo pans before the pager may turn the page. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		// At fit the parent may always scroll, so a pager turns the page.
		if (mScale <= 1f) {
			return false;
		}
		RectF bounds = getImageBounds(getImageMatrix());
		// A negative direction asks about content hidden on the left, which exists when the
		// photo's left edge is past 0.
		return direction < 0 ? bounds.left < 0 : bounds.right > getWidth();
	}

	/** Shows the whole photo centred in the view. */
	private void fitImage() {
		mScale = 1f;
		// mScale is reset even when there is no photo or no size yet; the matrix is set later,
		// once both exist.
		if (!hasImage() || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Drawable drawable = getDrawable();
		Matrix matrix = new Matrix();
		// CENTER keeps the aspect ratio: a 1000 × 500 photo in a 400 × 800 view is scaled 0.4 to
		// 400 × 200 and moved down 300.
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (!hasImage()) {
			return;
		}
		// Clamps the total zoom to 1..4: mScale 3.5 with factor 1.5 becomes 4, so the matrix is
		// scaled by 4 / 3.5. A pinch inward at fit gives a ratio of 1 and no change.
		float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		Matrix matrix = new Matrix(getImageMatrix());
		// Scaling around the focus keeps the point under the fingers or tap where it is.
		matrix.postScale(scale / mScale, scale / mScale, focusX, focusY);
		mScale = scale;
		applyMatrix(matrix);
	}

	/** Keeps the photo over the view: centred where smaller than it, edge to edge otherwise. */
	private void applyMatrix(Matrix matrix) {
		// Each axis is corrected separately after scaling or translating.
		RectF bounds = getImageBounds(matrix);
		matrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
				correction(bounds.top, bounds.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float correction(float start, float end, int size) {
		if (end - start <= size) {
			// Smaller than the view: centre it. Start 10, end 210, size 400 give (400 - 210 - 10)
			// / 2 = 90, so the photo spans 100–300.
			return (size - end - start) / 2;
		}
		// Larger than the view: a gap at the start moves the photo back to 0, and a gap at the end
		// moves its end to the view's edge.
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	/** A photo with a size of its own; a plain colour placeholder has none and is not zoomed. */
	private boolean hasImage() {
		Drawable drawable = getDrawable();
		return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0;
	}

	private RectF getImageBounds(Matrix matrix) {
		Drawable drawable = getDrawable();
		// Reads the current drawable. In this class it is called after hasImage passes, or with
		// mScale above 1, which only zoomBy sets after that check.
		RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(bounds);
		return bounds;
	}
}
