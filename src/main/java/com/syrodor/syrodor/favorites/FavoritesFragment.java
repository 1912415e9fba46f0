/*
 * Builds the Favorites drawer item: a two-tab pager (products, then users) whose pages come from
 * FavoriteTabSliderAdapter, given the signed-in user's id, with the sliding tab strip bound to the
 * pager.
 */
package com.syrodor.syrodor.favorites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.FavoriteTabSliderAdapter;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.widget.SlidingTabLayout;

/**
 * Drawer item "Favorites": the favourite products and the favourite users in two tabs.
 */
public class FavoritesFragment extends BaseFragment {

	public static FavoritesFragment newInstance() {
		return new FavoritesFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabs, container, false);

		SlidingTabLayout slidingTabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);

		CharSequence[] titles = {getString(R.string.products_tab_title), getString(R.string.users_tab_title)};
		// The child fragment manager owns the tab pages, since they live inside this fragment; the
		// user id is "" when none is saved.
		pager.setAdapter(new FavoriteTabSliderAdapter(getChildFragmentManager(), titles,
				mPreferences.getString("UserId")));

		slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.slider_background_lighter_green));
		// Splits the strip's width equally between the two tabs.
		slidingTabs.setDistributeEvenly(true);
		slidingTabs.setViewPager(pager);

		return view;
	}
}
