package com.syrodor.syrodor.widget.viewhelper;

import android.view.View;

/**
 * Static access to a view's translation and scale, used by the parallax headers.
 */
public final class ViewHelper {

	private ViewHelper() {
	}

	public static float getTranslationY(View view) {
		return view.getTranslationY();
	}

	public static void setTranslationY(View view, float translationY) {
		view.setTranslationY(translationY);
	}

	public static void setTranslationX(View view, float translationX) {
		view.setTranslationX(translationX);
	}

	public static void setScaleX(View view, float scaleX) {
		view.setScaleX(scaleX);
	}

	public static void setScaleY(View view, float scaleY) {
		view.setScaleY(scaleY);
	}
}
