/*
 * Builds the Messages screen as a pager of two tabs under a sliding tab strip.
 */
package com.syrodor.syrodor.messages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.MessagesTabSliderAdapter;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.widget.SlidingTabLayout;

/**
 * Drawer item "Messages": the swap and bid conversations in two tabs.
 */
public class MessagesFragment extends BaseFragment {

	public static MessagesFragment newInstance() {
		return new MessagesFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the system adds it to
		// the container.
		View view = inflater.inflate(R.layout.fragment_tabs, container, false);

		SlidingTabLayout slidingTabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);

		// The title order sets the tab order: swaps first, then bids.
		CharSequence[] titles = {getString(R.string.swaps_text), getString(R.string.bids_text)};
		// The child fragment manager is used because the tab pages are fragments nested in this
		// one, so they follow its lifecycle.
		pager.setAdapter(new MessagesTabSliderAdapter(getChildFragmentManager(), titles));

		slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.slider_background_lighter_green));
		// Evenly distributed tabs split the strip's width equally between the two titles.
		slidingTabs.setDistributeEvenly(true);
		slidingTabs.setViewPager(pager);

		return view;
	}
}
