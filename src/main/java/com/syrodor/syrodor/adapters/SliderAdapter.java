/*
 * Feeds an intro pager of four pages: the first three are picture slides built from three parallel
 * resource arrays, and the last is a login page.
 */
package com.syrodor.syrodor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.slider.LoginSliderFragment;
import com.syrodor.syrodor.slider.SlidersFragment;

public class SliderAdapter extends FragmentPagerAdapter {
	
	private final int TOTAL_SLIDER_COUNT = 4;
	
	private final int SLIDER_IMAGES[] = new int[]{R.drawable.ic_slider_3, R.drawable.ic_slider_1, R.drawable.ic_slider_2};
	
	private final int SLIDER_HEADER[] = new int[]{R.string.slider_1_header, R.string.slider_2_header, R.string.slider_3_header};
	
	private final int SLIDER_DESC[] = new int[]{R.string.slider_1_desc, R.string.slider_2_desc, R.string.slider_3_desc};
	
	

	public SliderAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		// With a count of 4, position 3 is the login page and positions 0 to 2 index the image,
		// header and description arrays, so position 0 pairs ic_slider_3 with the first header and
		// description.
		if(position==TOTAL_SLIDER_COUNT-1)
		{
			return LoginSliderFragment.newInstance();
		}
		else
		{
			return SlidersFragment.newInstance(SLIDER_IMAGES[position], SLIDER_HEADER[position], SLIDER_DESC[position]);
		}
	}

	@Override
	public int getCount() {
		return TOTAL_SLIDER_COUNT;
	}

	

}
