package com.syrodor.syrodor.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer: the page on the left slides as usual; the page on the right stays in place
 * under it, fading and shrinking the further it is off.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1 || position >= 1) {
			page.setAlpha(0);
		} else if (position <= 0) {
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			// The page on the right stays put under the moving page: undo the pager's offset.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setAlpha(1 - position);
			page.setTranslationX(page.getWidth() * -position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
