package com.syrodor.syrodor.temp;

import android.support.v4.util.SparseArrayCompat;

import com.syrodor.syrodor.common.BaseFragment;

/**
 * Base of the profile screen and its tabs: a tab reports its scroll to mScrollTabHolder, and the
 * holder passes it on to the other tabs.
 */
public abstract class ScrollTabHolderFragment extends BaseFragment {

	protected ScrollTabHolder mScrollTabHolder;

	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
		mScrollTabHolder = scrollTabHolder;
	}

	/**
	 * Hands the scroll to every tab but the one at currentItem, which made it.
	 */
	protected void callOthers(SparseArrayCompat<ScrollTabHolder> holders, int scrollY, int currentItem, int listPosition) {
		for (int i = 0; i < holders.size(); i++) {
			if (holders.keyAt(i) != currentItem) {
				holders.valueAt(i).scrollY(scrollY, listPosition);
			}
		}
	}
}
