/*
 * Slides five attachment option buttons out of the attachment button and back into it.
 * calculateOffset waits for layout, measures how far each option sits above the attachment button,
 * and parks each option at that distance through translationY. expandFab animates every option
 * from its stored offset back to its laid-out place, and collapseFab animates it from that place
 * back to the offset. Both swap the attachment icon and then start it if it animates. Subclasses
 * must assign the views before calculateOffset runs, and expand or collapse need that measurement
 * first, or every offset stays 0.
 */
package com.syrodor.syrodor.chat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.common.BaseFragment;

/***
 * ChatAnimationFragment.java
 */
public class ChatAnimationFragment extends BaseFragment {

	private static final String TRANSLATION_Y = "translationY";

	private float mOffsetBankShare;
	private float mOffsetLocation;
	private float mOffsetCamera;
	private float mOffsetGallery;
	private float mOffsetCall;


	protected ViewGroup fabContainer;
	protected ImageButton ibAttachment;

	protected View ibCall;
	protected View ibGallery;
	protected View ibCamera;
	protected View ibLocation;
	protected View ibBankShare;

	protected boolean expanded = false;

	/**
	 * The positions are read in a pre-draw callback because getY is only reliable after layout.
	 * Example: if the attachment button is at y=900 and the camera button at y=600, the offset is
	 * 300, so the camera is drawn 300px lower, on top of the attachment button.
	 */
	protected void calculateOffset() {
		fabContainer.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The listener removes itself so the offsets are measured and applied only
						// once, not on every frame.
						fabContainer.getViewTreeObserver().removeOnPreDrawListener(this);
						mOffsetBankShare = ibAttachment.getY() - ibBankShare.getY();
						ibBankShare.setTranslationY(mOffsetBankShare);
						mOffsetLocation = ibAttachment.getY() - ibLocation.getY();
						ibLocation.setTranslationY(mOffsetLocation);
						mOffsetCamera = ibAttachment.getY() - ibCamera.getY();
						ibCamera.setTranslationY(mOffsetCamera);
						mOffsetGallery = ibAttachment.getY() - ibGallery.getY();
						ibGallery.setTranslationY(mOffsetGallery);
						mOffsetCall = ibAttachment.getY() - ibCall.getY();
						ibCall.setTranslationY(mOffsetCall);
						// Returning true lets this frame draw with the new translations already
						// applied.
						return true;
					}
				});

	}

	protected void collapseFab() {
		// On Lollipop and later an animated drawable is set and then started by animateFab; older
		// versions get a static icon.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			ibAttachment.setImageResource(R.drawable.animated_minus);
		} else {
			ibAttachment.setImageResource(R.drawable.plus);
		}
		AnimatorSet animatorSet = new AnimatorSet();

		animatorSet.playTogether(createCollapseAnimator(ibBankShare, mOffsetBankShare),
				createCollapseAnimator(ibCall, mOffsetCall),
				createCollapseAnimator(ibLocation, mOffsetLocation),
				createCollapseAnimator(ibCamera, mOffsetCamera),
				createCollapseAnimator(ibGallery, mOffsetGallery));

		animatorSet.start();
		animateFab();

	}

	protected void expandFab() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			ibAttachment.setImageResource(R.drawable.animated_plus);
		} else {
			ibAttachment.setImageResource(R.drawable.minus);
		}
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(createExpandAnimator(ibBankShare, mOffsetBankShare),
				createExpandAnimator(ibCall, mOffsetCall),
				createExpandAnimator(ibLocation, mOffsetLocation),
				createExpandAnimator(ibCamera, mOffsetCamera),
				createExpandAnimator(ibGallery, mOffsetGallery));

		animatorSet.start();
		animateFab();
	}

	/**
	 * Moves the view from its laid-out place (0) to the offset, hiding it behind the attachment
	 * button, over the platform's medium animation time.
	 */
	private Animator createCollapseAnimator(View view, float offset) {
		return ObjectAnimator.ofFloat(view, TRANSLATION_Y, 0f, offset).setDuration(getResources()
				.getInteger(android.R.integer.config_mediumAnimTime));
	}

	private Animator createExpandAnimator(View view, float offset) {
		return ObjectAnimator.ofFloat(view, TRANSLATION_Y, offset, 0f).setDuration(getResources()
				.getInteger(android.R.integer.config_mediumAnimTime));
	}

	/**
	 * Static icons are not Animatable, so on older versions this does nothing.
	 */
	private void animateFab() {
		Drawable drawable = ibAttachment.getDrawable();
		if (drawable instanceof Animatable) {
			((Animatable) drawable).start();
		}
	}


}
