/*
 * Shows the logged-in user's email, address and bank details, read from stored preferences, in a
 * scroll view inside the profile pager. Its own scrolling moves the body block at half speed and
 * reports the offset to the registered scroll holder. The holder in turn calls scrollY to slide
 * the same block up by at most the minimum header height.
 */
package com.syrodor.syrodor.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.temp.ScrollTabHolder;
import com.syrodor.syrodor.temp.ScrollTabHolderFragment;
import com.syrodor.syrodor.widget.observablescrollview.ObservableScrollViewCallbacks;
import com.syrodor.syrodor.widget.observablescrollview.ObservableScrollViewWithFling;
import com.syrodor.syrodor.widget.observablescrollview.ScrollState;
import com.syrodor.syrodor.widget.viewhelper.ViewHelper;

public class ProfileInfoTabFragment extends ScrollTabHolderFragment implements ScrollTabHolder, ObservableScrollViewCallbacks {

	private View mHeader;
	
	private ObservableScrollViewWithFling mScrollView;
	
	private TextView tvEmail, tvLocation, tvBankDetails;
	
	/**
	 * The negative of min_header_height, for example -200 for 200 px; scrollY never moves the
	 * block above it.
	 */
	private int mMinHeaderTranslation;
	
	public static ProfileInfoTabFragment newInstance() {
		return new ProfileInfoTabFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_profile_info_tab, container, false);
		initControls(view);
		// The values are set once per view creation, so later preference changes show only after
		// the view is rebuilt.
		setValueToViews();
		mScrollView = (ObservableScrollViewWithFling) view.findViewById(R.id.observable_sv);
        mScrollView.setScrollViewCallbacks(this);
        mScrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		return view;
	}
	
	private void initControls(View view) {
		mHeader = view.findViewById(R.id.body_layout);
		tvEmail = (TextView) view.findViewById(R.id.tvEmail);
		tvLocation = (TextView) view.findViewById(R.id.tvLocation);
		tvBankDetails = (TextView) view.findViewById(R.id.tvBankDetails);
		tvEmail.setTypeface(App.getInstance().getFontNormal());
		tvLocation.setTypeface(App.getInstance().getFontNormal());
		tvBankDetails.setTypeface(App.getInstance().getFontNormal());
	}
	
	private void setValueToViews() {
		tvEmail.setText(mPreferences.getString("EmailId"));
		tvLocation.setText(mPreferences.getString("Address"));
		tvBankDetails.setText(mPreferences.getString("BankInfo"));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		mMinHeaderTranslation = -minHeaderHeight;
	}
	
	@Override
	public void scrollY(int scrollY, int listPosition) {
		if (ViewHelper.getTranslationY(mHeader) >= mMinHeaderTranslation) {
			// scrollY 80 gives -80; scrollY 500 stops at the limit.
			ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
		}
	}
	
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		// Half the scroll offset, with integer division (5 gives 2); this replaces whatever
		// translation scrollY set.
		ViewHelper.setTranslationY(mHeader, scrollY / 2);
        // Nothing is reported until a holder is registered; -1 is passed as the list position.
        if (mScrollTabHolder != null) {
            mScrollTabHolder.scrollY(scrollY, -1);
        }
	}

	@Override
	public void onDownMotionEvent() {
		
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		
	}
}
