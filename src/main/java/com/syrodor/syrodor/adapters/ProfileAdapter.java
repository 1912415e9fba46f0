package com.syrodor.syrodor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;

import com.syrodor.syrodor.profile.ProfileInfoTabFragment;
import com.syrodor.syrodor.profile.ProfileProductsFragment;
import com.syrodor.syrodor.profile.ProfileReviewsFragment;
import com.syrodor.syrodor.temp.ScrollTabHolder;
import com.syrodor.syrodor.temp.ScrollTabHolderFragment;

/**
 * Pager for the profile tabs. Own profile (type 1): info and reviews. Other user's profile
 * (type 2): products and reviews. Each tab reports its scroll to the holder set here, and is
 * kept by position so the holder can move the other tabs along.
 */
public class ProfileAdapter extends FragmentStatePagerAdapter {

	private CharSequence mTitle[];
	private final int TOTAL_SLIDER_COUNT;
	private int mProfileType;
	private String mUserId, mUserName;
	private ScrollTabHolder mListener;
	private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();

	public ProfileAdapter(FragmentManager fm, CharSequence titles[], int profileType,
			String userId, String userName) {
		super(fm);
		mTitle = titles;
		mProfileType = profileType;
		mUserId = userId;
		mUserName = userName;
		TOTAL_SLIDER_COUNT = titles.length;
	}

	public void setTabHolderScrollingContent(ScrollTabHolder listener) {
		mListener = listener;
	}

	public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
		return mScrollTabHolders;
	}

	@Override
	public Fragment getItem(int position) {
		ScrollTabHolderFragment fragment;
		if (position == 0) {
			// 2 = the listed user's products (get_list_deal), shown as another user's profile
			fragment = mProfileType == 1 ? ProfileInfoTabFragment.newInstance()
					: ProfileProductsFragment.newInstance(2, mProfileType, mUserId, mUserName);
		} else {
			fragment = ProfileReviewsFragment.newInstance(mProfileType, mUserId);
		}
		mScrollTabHolders.put(position, (ScrollTabHolder) fragment);
		fragment.setScrollTabHolder(mListener);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitle[position];
	}

	@Override
	public int getCount() {
		return TOTAL_SLIDER_COUNT;
	}
}
