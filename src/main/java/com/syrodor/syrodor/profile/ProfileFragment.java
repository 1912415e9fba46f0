/*
 * Hosts a profile screen with a header (photo, name, address) above a two-tab pager. It serves
 * either the logged-in user (type 1) or another user (type 2). Type 1 fills the header from stored
 * preferences and refills it on each resume. Type 2 fetches the other user's details from the
 * server and fills the header in the reply listener. The tab pages report their scrolling through
 * scrollY, which slides the header up by at most the minimum header height. It also eases the
 * inner header block toward a target rectangle by the same progress and passes the scroll on to
 * the other tabs. Tapping the photo opens it full screen.
 */
package com.syrodor.syrodor.profile;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrodor.syrodor.MixPanelUtil;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.ProfileAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.products.ImageFullScreenActivity;
import com.syrodor.syrodor.temp.ScrollTabHolder;
import com.syrodor.syrodor.temp.ScrollTabHolderFragment;
import com.syrodor.syrodor.widget.RoundedImageView;
import com.syrodor.syrodor.widget.SlidingTabLayout;
import com.syrodor.syrodor.widget.viewhelper.ViewHelper;

import java.util.ArrayList;

public class ProfileFragment extends ScrollTabHolderFragment implements ScrollTabHolder {
	
	private static final String PROFILE_TYPE = "PROFILE_TYPE";
	private static final String USER_ID = "USER_ID";
	private static final String USER_NAME = "USER_NAME";
	/**
	 * Shared by all instances; it turns the linear scroll progress into an eased value before the
	 * inner header block is scaled.
	 */
	private static AccelerateDecelerateInterpolator sSmoothInterpolator = new AccelerateDecelerateInterpolator();
	private LinearLayout llHeader;
	private RoundedImageView rivProfile;
	private TextView tvName;
	private TextView tvAddress;
	private View mHeader;
	
	private ViewPager mViewPager;
	private ProfileAdapter mPagerAdapter;
	
	private int mMinHeaderHeight;
	/**
	 * The negative of min_header_height, which is the furthest the header may move up; a 200 px
	 * dimension gives -200.
	 */
	private int mMinHeaderTranslation;
	
	private int mProfileType;
	private String mUserId, mUserName;
	/**
	 * Set only by a successful type 2 reply, so it is null for type 1 and until that reply
	 * arrives.
	 */
	private RegistrationRequesResponse mUserInfo;
	
	/**
	 * mRect1 receives the inner block's layout bounds on each scroll; mRect2 is the target
	 * rectangle that scale and translation move toward.
	 */
	private RectF mRect1 = new RectF();
	private RectF mRect2 = new RectF();
	
	public static BaseFragment newInstance(Toolbar toolbar, int profileType, String userId, String ... userNames) {
		ProfileFragment fragment = new ProfileFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(PROFILE_TYPE, profileType);
		bundle.putString(USER_ID, userId);
		// Only the first optional name is kept; with none, USER_NAME is absent and reads back as
		// null.
		if (userNames.length > 0) {
			bundle.putString(USER_NAME, userNames[0]);
		}
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		mMinHeaderTranslation = -mMinHeaderHeight;
		// Applies to the whole host activity window: it pans instead of resizing when the soft
		// keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
		Bundle bundle = getArguments();
		// Without arguments the type stays 0, so no titles, header values or analytics screen are
		// set.
		if (bundle != null) {
			mProfileType = bundle.getInt(PROFILE_TYPE);
			mUserId = bundle.getString(USER_ID);
			mUserName = bundle.getString(USER_NAME);
		}
		initControls(view);
		// Must follow initControls, because it writes into the header views.
		setValueToViews();
		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.slider_background_lighter_green));
		slidingTabLayout.setDistributeEvenly(true);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		// Keeps up to four pages on each side of the current one alive, so a tab keeps its state
		// and its scroll reporting while another is shown.
		mViewPager.setOffscreenPageLimit(4);
		// Only types 1 and 2 fill the titles; for any other type both entries stay null.
		String titles[] = new String[2];
		if (mProfileType == 1) {
			titles[0] = getString(R.string.info_text);
			titles[1] = getString(R.string.reviews_text);
		} else if (mProfileType == 2) {
			titles[0] = getString(R.string.products_tab_title);
			titles[1] = getString(R.string.reviews_text);
		}
		mPagerAdapter = new ProfileAdapter(getChildFragmentManager(), titles,
				mProfileType, mUserId, mUserName);
		// Registers this fragment as the holder that the tab pages report their scrolling to;
		// those reports arrive in scrollY.
		mPagerAdapter.setTabHolderScrollingContent(this);
		mViewPager.setAdapter(mPagerAdapter);
		slidingTabLayout.setViewPager(mViewPager);
		rivProfile.setOnClickListener(mClickListener);
		if (mProfileType == 1) {
			MixPanelUtil.visitedScreen("My Profile");
		} else if (mProfileType == 2) {
			MixPanelUtil.visitedScreen("Other User Profile");
		}
		return view;
	}
	
	private void initControls(View view) {
		llHeader = (LinearLayout) view.findViewById(R.id.llHeader);
		mHeader = view.findViewById(R.id.header);
		rivProfile = (RoundedImageView) view.findViewById(R.id.rivProfile);
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvAddress = (TextView) view.findViewById(R.id.tvAddress);
		tvName.setTypeface(App.getInstance().getFontNormal());
		tvAddress.setTypeface(App.getInstance().getFontNormal());
	}
	
	@Override
	public void onResume() {
		// Only type 1 is refilled here, which picks up changes saved to preferences; for type 2
		// the same call would fetch the user again on every resume.
		if (mProfileType == 1) {
			setValueToViews();
		}
		super.onResume();
	}
	
	private void setValueToViews() {
		if (mProfileType == 1) {
			tvName.setText(mPreferences.getString("FirstName") + " " + mPreferences.getString("LastName"));
			tvAddress.setText(mPreferences.getString("Address"));
			App.getInstance().getImageLoader().displayImage(mPreferences.getString("ProfilePhoto"), rivProfile, null, 1);
		} else if (mProfileType == 2) {
			callOtherUserInfoWebService();
		}
	}
	
	private void callOtherUserInfoWebService() {
		RegistrationRequesResponse userDetails = new RegistrationRequesResponse();
		userDetails.setURL("http://api.tradeapp.example/?c=user&func=get_user_info");
		userDetails.setShowProgressDialog(true);
		userDetails.setProgressCancellable(true);
		String loginUserId = mPreferences.getString("UserId");
		// A viewer with no stored id is sent as user id "0".
		if(loginUserId == null) {
			loginUserId = "0";
		}
		userDetails.setUserId(loginUserId);
		userDetails.setOtherUserId(mUserId);
		HttpConnectionUtil.callWebService(userDetails, getBaseActivity(), mOnWebServiceCompleteListener);
	}
	
	private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
		@Override
		public void onWebServiceComplete(BaseBean baseObject) {
			// The reply can arrive after the fragment is detached, when views and getString must
			// not be used, so in that case it is dropped.
			if (isAdded()) {
				if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
					mUserInfo = (RegistrationRequesResponse) baseObject;
					tvName.setText(mUserInfo.getFirstName() + " " + mUserInfo.getLastName());
					tvAddress.setText(mUserInfo.getAddress());
					App.getInstance().getImageLoader().displayImage(mUserInfo.getProfilePhoto(), rivProfile, null, 1);
					// Only a ProfileOtherUserActivity host shows the favourite state; other hosts
					// skip this step.
					if (getBaseActivity() instanceof ProfileOtherUserActivity) {
						((ProfileOtherUserActivity) getBaseActivity()).changeFavoriteIcon(mUserInfo.getIsFavoured());
					}
				} else {
					getBaseActivity().showAlertDialog(getString(R.string.app_name), baseObject.getErrorMsg());
				}
			}
		}
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if (v == rivProfile) {
				String profilePhoto = null;
				if (mProfileType == 1) {
					profilePhoto = mPreferences.getString("ProfilePhoto");
				} else if (mProfileType == 2 && mUserInfo != null) {
					profilePhoto = mUserInfo.getProfilePhoto();
				}
				// For type 2, tapping before the reply arrives, or with an empty photo path, opens
				// nothing.
				if (profilePhoto != null && profilePhoto.length() > 0) {
					ArrayList<String> listPhoto = new ArrayList<String>();
					listPhoto.add(profilePhoto);
					ImageFullScreenActivity.launch(
							getBaseActivity(), v,
							listPhoto, 0);
				}
			}
		}
	};
	
	/**
	 * Expects the type 2 reply to have arrived already, since it writes into mUserInfo.
	 */
	public void changeFavoriteStatus(String isFavoured) {
		mUserInfo.setIsFavoured(isFavoured);
	}
	
	@Override
	public void scrollY(int scrollY, int listPosition) {
		System.out.println("Translation = " + ViewHelper.getTranslationY(mHeader));
		// With mMinHeaderTranslation at -200, scrollY 50 puts the header at -50 and the progress
		// at 0.25. scrollY 300 pins it at -200 with progress 1. Because the header is never set
		// below the limit, this test holds for every move made here.
		if (ViewHelper.getTranslationY(mHeader) >= mMinHeaderTranslation) {
			ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
			float ratio = clamp(ViewHelper.getTranslationY(mHeader) / mMinHeaderTranslation, 0.0f, 1.0f);
	        interpolate(llHeader, sSmoothInterpolator.getInterpolation(ratio));
		}
		// Runs on every report, whether or not the header moved, and passes along the current page
		// index with the scroll.
		callOthers(mPagerAdapter.getScrollTabHolders(), scrollY, mViewPager.getCurrentItem(), listPosition);
	}
	
	/**
	 * Example: clamp(1.4, 0, 1) gives 1 and clamp(-0.2, 0, 1) gives 0.
	 */
	public static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }
	
	/**
	 * At interpolation 0 the view keeps its size and place; at 1 it takes mRect2's size and its
	 * centre moves onto mRect2's centre. Each scale is the size ratio blended from 1. Each
	 * translation is half the difference of the edge sums, which is the shift between the two
	 * centres.
	 */
	private void interpolate(View view, float interpolation) {
		getOnScreenRect(mRect1, view);
        float scaleX = 1.0f + (mRect2.width() / mRect1.width() - 1.0f) * interpolation;
        float scaleY = 1.0f + (mRect2.height() / mRect1.height() - 1.0f) * interpolation;
        float translationX = 0.5f * ((mRect2.left + mRect2.right - mRect1.left - mRect1.right) * interpolation);
        float translationY = 0.5f * ((mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom) * interpolation);
        ViewHelper.setTranslationX(view, translationX);
        // The header's own translation is subtracted: with the header at -50 and a target shift of
        // 10, the block is moved by 60.
        ViewHelper.setTranslationY(view, translationY - ViewHelper.getTranslationY(mHeader));
        ViewHelper.setScaleX(view, scaleX);
        ViewHelper.setScaleY(view, scaleY);
    }
	
	private RectF getOnScreenRect(RectF rect, View view) {
        // Layout bounds in the parent's coordinates, which leave out any translation or scale
        // already applied to the view.
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect;
    }
}
