package com.syrodor.syrodor.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.syrodor.syrodor.messages.MessageSwapsBidsFragment;

/**
 * <h1>Horizontal Screen Slider adapter</h1> To handle horizontal slider, It
 * uses a horizontal ViewPager for utilities. It passes various SliderItems (i.e
 * used as tabs) to ViewPager for displaying different form of tabs.
 * 
 * @see MessagesTabSliderAdapter
 */
public class MessagesTabSliderAdapter extends FragmentStatePagerAdapter {

	private CharSequence mTitle[];
	private final int TOTAL_SLIDER_COUNT;

	public MessagesTabSliderAdapter(FragmentManager fm, CharSequence titles[]) {
		super(fm);

		this.mTitle = titles;
		// The tab count is fixed by the titles given here.
		TOTAL_SLIDER_COUNT = titles.length;
	}

	/**
	 * This method is used to get the fragment item against the given index
	 */
	@Override
	public Fragment getItem(int position) {

		Fragment item = null;

		// Positions 0 and 1 map to fragment types 1 and 2; any other position yields null.
		if (position == 0) {
			item = MessageSwapsBidsFragment.newInstance(1);
		} else if (position == 1) {
			item = MessageSwapsBidsFragment.newInstance(2);
		}

		return item;
	}

	/**
	 * This method is used to get the tab title against particular index (tab
	 * index)
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		// Uses the same array whose length sets the count, so every valid position has a title.
		return mTitle[position];
	}

	/**
	 * This method is used to return the total number of screen inside the
	 * pager/slider
	 */
	@Override
	public int getCount() {
		return TOTAL_SLIDER_COUNT;
	}
	
	// Saved fragment state is intentionally not restored
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
}
