/*
 * Supplies the pages of a tabbed search pager: page 0 is a product search fragment built from the
 * product list with the filter and list flags, and page 1 is a user search fragment built from the
 * same list. The page count and tab titles both come from the titles array. Each fragment created
 * is remembered by position so getFragment can return it, and setIsFilter followed by a pager
 * data-change notice pushes the new flag into the live product page through getItemPosition.
 */
package com.syrodor.syrodor.adapters;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.drawerpanel.SearchProductFragment;
import com.syrodor.syrodor.drawerpanel.SearchUserFragment;

import java.util.HashMap;
import java.util.List;

public class SearchTabSliderAdapter extends FragmentStatePagerAdapter {
	private CharSequence mTitle[];
	private final int TOTAL_SLIDER_COUNT;
	private List<ProductDetails> mListProductDetails;
	private boolean mIsFilter,isList;
	/**
	 * Keeps the first fragment created for each position; later getItem calls for that position do
	 * not replace it.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, BaseFragment> fragmentPage = new HashMap<Integer, BaseFragment>();

	public SearchTabSliderAdapter(FragmentManager fm, CharSequence titles[],
			List<ProductDetails> listProductDetails, boolean isFilter,
			boolean isListProper) {
		super(fm);
		this.mTitle = titles;
		this.mListProductDetails = listProductDetails;
		this.mIsFilter = isFilter;
		this.isList = isListProper;
		// The page count is fixed here from the titles array, so two titles give two pages.
		this.TOTAL_SLIDER_COUNT = titles.length;
	}

	@Override
	public Fragment getItem(int position) {

		BaseFragment fragment = null;
		if (position == 0) {
			fragment = SearchProductFragment.newInstance(mListProductDetails,
					mIsFilter, isList);
		} else if (position == 1) {
			fragment = SearchUserFragment.newInstance(mListProductDetails);
		}
		// Only a missing entry is filled, so if the pager calls getItem(0) twice, getFragment(0)
		// still returns the instance from the first call.
		if (fragmentPage.get(position) == null) {
			fragmentPage.put(position, fragment);
		}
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

	public BaseFragment getFragment(int position) {
		return fragmentPage.get(position);
	}

	/**
	 * Returning null gives the pager no saved fragment states from this adapter to restore.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public int getItemPosition(Object object) {
		// The pager calls this for each attached page when told its data changed; the product page
		// takes the current filter flag, and the inherited result keeps every page where it is.
		if (object instanceof SearchProductFragment) {
			((SearchProductFragment) object).updateFilter(mIsFilter);
		}
		return super.getItemPosition(object);
	}

	public void setIsFilter(boolean isFilter) {
		this.mIsFilter = isFilter;
	}
}
