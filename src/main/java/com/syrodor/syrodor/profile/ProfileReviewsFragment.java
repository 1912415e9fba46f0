/*
 * Shows a user's reviews in a paged list inside a scrolling tab, and lets a logged-in visitor post
 * a review on another user's profile. The list holds a header item at index 0, then review rows.
 * While a list request is pending, a load-more footer sits at the end; callReviewsListWebService
 * appends it and the list completion listener removes it before merging results. Scrolling down
 * near the end requests the next page, and pull-to-refresh resets to page 1 and flags the reply to
 * rebuild the list from a fresh header. The load, refresh and post paths share mWebServiceCalling,
 * which blocks a second page load or refresh while any request is pending.
 */
package com.syrodor.syrodor.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.ReviewsAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.bean.Review;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.loginregistration.SkipLoginRegistrationActivity;
import com.syrodor.syrodor.temp.ScrollTabHolder;
import com.syrodor.syrodor.temp.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

public class ProfileReviewsFragment extends ScrollTabHolderFragment implements ScrollTabHolder {
	private static final String PROFILE_TYPE = "PROFILE_TYPE";
	private static final String USER_ID = "USER_ID";
	
	/**
	 * Backing list shared with mAdapter: header at index 0, review rows after it, and at most one
	 * footer or isNoData placeholder at the end.
	 */
	private List<RegistrationRequesResponse> mListReviews = new ArrayList<RegistrationRequesResponse>();
	private ReviewsAdapter mAdapter;
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * While true, onScrolled ignores scroll events entirely; onResume resets it to false.
	 */
	private boolean isScroll;
	private boolean mWebServiceCalling = false;
	/**
	 * Marks the pending list request as a refresh, so its reply clears the old rows instead of
	 * appending to them.
	 */
	private boolean mRefreshWebServiceCalling = false;
	/**
	 * One-based page to request next; compared against total_page, which is taken from the last
	 * successful reply.
	 */
	private int page_no = 1;
	private int mProfileType;
	private int total_page = 1;
	/**
	 * Running sum of vertical scroll deltas, handed to the tab holder together with each single
	 * delta.
	 */
	private int overallScrollY = 0;
	private String mUserId;
	//post
	private LinearLayout llPostReview;
	private EditText etReview;
	private Button btnSubmit;

	public static ProfileReviewsFragment newInstance(int profileType, String userId) {
		ProfileReviewsFragment f = new ProfileReviewsFragment();
		Bundle b = new Bundle();
		b.putInt(PROFILE_TYPE, profileType);
		b.putString(USER_ID, userId);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reviews_profile, container, false);
		
		initControls(view);
		
		// Arguments are read after initControls, because the visibility calls below need
		// llPostReview. Without arguments mProfileType stays 0 and neither branch runs, so the
		// post box keeps its layout visibility.
		Bundle b = getArguments();
		if(b != null) {
			mProfileType = b.getInt(PROFILE_TYPE);
			mUserId = b.getString(USER_ID);
		}
		
		// 1: own profile, 2: other user's profile
		if(mProfileType == 1) {
			llPostReview.setVisibility(View.GONE);
		} else if(mProfileType == 2) {
			llPostReview.setVisibility(View.VISIBLE);
		}
		
		// A recreated view starts the list again
		mListReviews.clear();
		page_no = 1;
		// The header must be added before the adapter is built so that it stays at index 0; the
		// post listener inserts new reviews at index 1 on that basis.
		addHeaderView();
		mAdapter = new ReviewsAdapter(getBaseActivity(), mListReviews, mListItemClickListener);
		mRecyclerView.setAdapter(mAdapter);

		mLayoutManager = new LinearLayoutManager(getBaseActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		// Runs after the adapter is set because addLoadMoreView notifies mAdapter.
		callReviewsListWebService();
		
		mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if(!isScroll) {
					if (mScrollTabHolder != null) {
						overallScrollY = overallScrollY + dy;
						mScrollTabHolder.scrollY(overallScrollY, dy);
					}
			        
					// Only downward or zero scrolls can trigger paging.
					if(dy >= 0) {
						int visibleItemCount = recyclerView.getChildCount();
						int totalItemCount = mLayoutManager.getItemCount();
						int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
						int visibleThreshold = 5;
						// Example: 25 items, 8 visible, first visible at 13, so 25-8=17 <= 13+5=18
						// and the next page loads.
						if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
							// For example, with page 2 of 3 loaded the check passes and page 3 is
							// requested; once page_no reaches total_page, paging stops.
							if(!mWebServiceCalling && page_no < total_page) {
								page_no++;
								callReviewsListWebService();
							}
						}
					}
				}
			}
		});
		
		btnSubmit.setOnClickListener(mClickListener);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		isScroll = false;
	}

	@Override
	public void scrollY(int scrollY, int listPosition) {
	}
	
	@SuppressLint("NewApi")
	private void initControls(View view) {
		llPostReview = (LinearLayout)view.findViewById(R.id.ll_post_review);
		etReview = (EditText)view.findViewById(R.id.etReview);
		btnSubmit = (Button)view.findViewById(R.id.btnSubmit);
		
		mRecyclerView = (RecyclerView) view.findViewById(R.id.scroll);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}
	
	/**
	 * Sets the busy flag and appends the footer before the request, so the completion listener can
	 * drop the last item as the footer.
	 */
	private void callReviewsListWebService() {
		mWebServiceCalling = true;
		addLoadMoreView();
		Review review = new Review();
		review.setShowProgressDialog(false);
		review.setProgressCancellable(false);
		review.setURL("http://api.tradeapp.example/?c=user&func=get_list_review");
		review.setUserId(mUserId);
		review.setPage(page_no);
		HttpConnectionUtil.callWebService(review, getBaseActivity(), mReviewsListWebServiceCompleteListener);
	}
	
	/**
	 * Sends the stored id of the logged-in user as the author and mUserId as the reviewed user. It
	 * adds no footer, so its reply leaves the end of the list alone.
	 */
	private void callPostReviewService() {
		mWebServiceCalling = true;
		Review review = new Review();
		review.setShowProgressDialog(true);
		review.setProgressCancellable(false);
		review.setURL("http://api.tradeapp.example/?c=user&func=new_review");
		review.setUserId(mPreferences.getString("UserId"));
		review.setOtherUserId(mUserId);
		review.setReviewText(etReview.getText().toString().trim());
		HttpConnectionUtil.callWebService(review, getBaseActivity(), mReviewPostWebServiceCompleteListener);
	}
	
	private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
    	@Override
		public void onRefresh() {
			// A pull while any request is pending is ignored.
			if(!mWebServiceCalling) {
				mRefreshWebServiceCalling = true;
				mSwipeRefreshLayout.setRefreshing(true);
				page_no = 1;
				callReviewsListWebService();
			}
		}
	};
	
	/*** Web Service Completion Listeners***/
	
	private BaseListener.OnWebServiceCompleteListener<BaseBean> mReviewsListWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
		@Override
		public void onWebServiceComplete(BaseBean baseObject) {
			mWebServiceCalling = false;
			// drop the load-more footer
			mListReviews.remove(mListReviews.size()-1);
			
			// On refresh, the header is re-added after clearing, so the page-1 results replace the
			// old rows.
			if(mRefreshWebServiceCalling){
				mListReviews.clear();
				addHeaderView();
				mSwipeRefreshLayout.setRefreshing(false);
				mRefreshWebServiceCalling = false;
			}
			
			if(baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")){
				Review reviews = ((Review) baseObject);
				List<RegistrationRequesResponse> listReviews = reviews.getListReviews();
				if(listReviews != null && listReviews.size() > 0) {
					mListReviews.addAll(listReviews);
				} else if(mListReviews.size() == 1) {
					RegistrationRequesResponse response = new RegistrationRequesResponse();
					response.isNoData = true;
					mListReviews.add(response);
				}
				mAdapter.notifyDataSetChanged();
				// Integer.parseInt throws NumberFormatException if the total-page value is not
				// numeric.
				total_page = Integer.parseInt(reviews.getTotalPage());
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private BaseListener.OnWebServiceCompleteListener<BaseBean> mReviewPostWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
		@Override
		public void onWebServiceComplete(BaseBean baseObject) {
			mWebServiceCalling = false;
			if(baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
				// Builds the new row locally from the stored profile of the current user, so the
				// posted review appears without fetching the list again.
				RegistrationRequesResponse myData = new RegistrationRequesResponse();
				myData.setFirstName(mPreferences.getString("FirstName"));
				myData.setLastName(mPreferences.getString("LastName"));
				myData.setCity(mPreferences.getString("City"));
				myData.setAddress(mPreferences.getString("Address"));
				myData.setPostnumber(mPreferences.getString("PostNumber"));
				myData.setLatitude(mPreferences.getString("Latitude"));
				myData.setLongitude(mPreferences.getString("Longitude"));
				
				myData.setUserId(mPreferences.getString("UserId"));
				myData.setSmallProfilePhoto(mPreferences.getString("ProfilePhoto"));
				// The text is read here, before etReview is cleared below; swapping the two would
				// store an empty review.
				myData.setReview(etReview.getText().toString().trim());
				myData.setTimeDiff(getString(R.string.now));
				// insert right after the header
				mListReviews.add(1, myData);
				mAdapter.notifyDataSetChanged();
				etReview.setText("");
			}
		}
	};
	
	private void addHeaderView() {
		RegistrationRequesResponse response = new RegistrationRequesResponse();
		response.isHeader = true;
		mListReviews.add(response);
	}
	
	private void addLoadMoreView() {
		RegistrationRequesResponse response = new RegistrationRequesResponse();
		response.isFooter = true;
		mListReviews.add(response);
		// Notifies at once so the footer row shows while the request runs.
		mAdapter.notifyDataSetChanged();
	}
	
	//list item click
	private BaseListener.OnListItemClickListener mListItemClickListener = new BaseListener.OnListItemClickListener() {
		@Override
		@SuppressLint("NewApi")
		public void onListItemButtonClick(View v, int position, ListItemClickedButtonEnum button, Object... objects) {
			if(button == ListItemClickedButtonEnum.ROW_CLICK) {
				// position indexes mListReviews directly, so the header at index 0 counts as a
				// row.
				RegistrationRequesResponse bean = mListReviews.get(position);
				String userId = bean.getUserId();
				String userName = bean.getFirstName() + " " + bean.getLastName();
				
				// Tapping one of the current user's own reviews opens nothing.
				if(!userId.equalsIgnoreCase(mPreferences.getString("UserId"))) {
					ProfileOtherUserActivity.launch(getBaseActivity(), userId, userName);
				}
			}
		}
	};
	
	//click
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == btnSubmit) {
				// A user who is not logged in is sent to the login screen; blank or
				// whitespace-only text sends nothing.
				if(!mPreferences.getBoolean("IsLoggedIn", false)) {
					SkipLoginRegistrationActivity.launch(getBaseActivity());
				} else if(etReview.getText().toString().trim().length() > 0){
					callPostReviewService();
				}
			}
		}
	};
}
