/*
 * Lists the signed-in user's favourited users in a paged RecyclerView fed by a web service.
 * onCreateView resets the list and asks for page 1. A swipe refresh asks for page 1 again and
 * marks the list to be cleared when the reply comes, and scrolling to the end asks for the next
 * page while pages remain. Each request first appends a footer row, which the completion listener
 * removes before merging results. mWebServiceCalling stops refresh and load-more from sending a
 * second request while one is pending. Tapping a row opens that user's profile for a result, and
 * an unfavour result removes the row.
 */
package com.syrodor.syrodor.favorites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrodor.syrodor.MixPanelUtil;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.FavoriteUserAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.bean.UserList;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.profile.ProfileOtherUserActivity;
import com.syrodor.syrodor.widget.RecyclerViewOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class FavoriteUserFragment extends BaseFragment{

	private RecyclerView rvMarketPlace;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private LinearLayoutManager mLayoutManager;
	private RegistrationRequesResponse mSelectedUser;

	/**
	 * Holds user rows plus placeholder rows flagged isFooter or isNoData; the adapter reads this
	 * same list, so every change is followed by notifyDataSetChanged.
	 */
	private List<RegistrationRequesResponse> mListUsers = new ArrayList<RegistrationRequesResponse>();
	private FavoriteUserAdapter mAdapter;

	/**
	 * True from the moment a request is sent until its reply arrives; refresh and load-more check
	 * it before sending.
	 */
	private boolean mWebServiceCalling = false;
	/**
	 * Set only by a refresh, so the completion listener knows to drop the old rows before adding
	 * page 1.
	 */
	private boolean mRefreshWebServiceCalling = false;

	/**
	 * page_no is the page last requested; total_page comes from the latest successful reply and
	 * caps load-more.
	 */
	private int page_no = 1;
	private int total_page = 1;

	private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {

			// A refresh during a pending request is ignored, so the spinner only starts when a new
			// page-1 request really goes out.
			if (!mWebServiceCalling) {
				mRefreshWebServiceCalling = true;
				mSwipeRefreshLayout.setRefreshing(true);
				page_no = 1;
				callFavoritesListWebService();
			}
		}
	};

	public static FavoriteUserFragment newInstance() {
		return new FavoriteUserFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favorites_user_list, container, false);
		initControls(view);
		// A recreated view starts the list again
		mListUsers.clear();
		page_no = 1;
		mAdapter = new FavoriteUserAdapter(getBaseActivity(), mListUsers, mListItemClickListener);
		rvMarketPlace.setAdapter(mAdapter);
		mLayoutManager = new LinearLayoutManager(getBaseActivity());
		rvMarketPlace.setLayoutManager(mLayoutManager);
		// For the first time only
		callFavoritesListWebService();
		mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
		rvMarketPlace.setOnScrollListener(new RecyclerViewOnScrollListener(mLayoutManager) {
			@Override
			public void onLoadMore() {
				if (!mWebServiceCalling) {
					// With total_page 3, scrolling loads pages 2 and 3, then stops because 3 < 3
					// is false.
					if (page_no < total_page) {
						page_no++;
						callFavoritesListWebService();
					}
				}
			}

		});
		MixPanelUtil.visitedScreen("Favorite Users");
		return view;
	}

	@SuppressLint("NewApi")
	private void initControls(View view) {

		rvMarketPlace = (RecyclerView) view.findViewById(R.id.rvMarketPlace);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	private BaseListener.OnListItemClickListener mListItemClickListener = new BaseListener.OnListItemClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onListItemButtonClick(View v, int position,
				ListItemClickedButtonEnum button, Object... baseBeans) {
			if (button == ListItemClickedButtonEnum.ROW_CLICK) {
				mSelectedUser = mListUsers.get(position);
				String userId = mSelectedUser.getUserId();
				String userName = mSelectedUser.getFirstName() + " "
						+ mSelectedUser.getLastName();
				// Tapping one's own entry does nothing, with ids compared ignoring case against
				// the stored UserId; 1242 is the request code onActivityResult checks.
				if (!userId.equalsIgnoreCase(mPreferences.getString("UserId"))) {
					ProfileOtherUserActivity.launchForResult(getBaseActivity(),
							userId, userName, FavoriteUserFragment.this, 1242);
				}
			}

		}
	};

	private void callFavoritesListWebService() {
		// The footer goes in before the call, so the reply handler can remove the last row as the
		// footer.
		mWebServiceCalling = true;
		addLoadMoreView();

		UserList user = new UserList();
		user.setShowProgressDialog(false);
		user.setProgressCancellable(true);
		user.setURL("http://api.tradeapp.example/?c=user&func=get_list_favour");
		String userId = mPreferences.getString("UserId");
		// A missing stored id is sent as "0".
		user.setUserId(userId == null ? "0" : userId);
		user.setPage(page_no);

		HttpConnectionUtil.callWebService(user, getBaseActivity(), mOnWebServiceCompleteListener);
	}

	private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {

		@Override
		public void onWebServiceComplete(BaseBean baseObject) {

			mWebServiceCalling = false;
			// Drop the load-more footer added before the call
			mListUsers.remove(mListUsers.size() - 1);
			// Clearing after the footer removal and before adding results makes a refresh replace
			// the whole list with page 1.
			if (mRefreshWebServiceCalling) {
				mListUsers.clear();
				mSwipeRefreshLayout.setRefreshing(false);
				mRefreshWebServiceCalling = false;
			}

			if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
				UserList listUsers = (UserList) baseObject;
				List<RegistrationRequesResponse> receivedUsers = listUsers.getListUsers();

				if (receivedUsers != null && receivedUsers.size() > 0) {
					mListUsers.addAll(receivedUsers);
				} else {
					// An empty page adds a no-data placeholder only when nothing is shown yet; an
					// empty later page leaves existing rows as they are.
					if (mListUsers.size() == 0) {
						RegistrationRequesResponse noFav = new RegistrationRequesResponse();
						noFav.isNoData = true;
						mListUsers.add(noFav);
					}
				}

				mAdapter.notifyDataSetChanged();
				// This is the total that onLoadMore compares page_no against.
				total_page = Integer.parseInt(listUsers.getTotalPage());

			} else {
				// On a non-SUCCESS reply the footer is already gone, so this only redraws the list
				// without new rows.
				mAdapter.notifyDataSetChanged();
			}

		}
	};

	private void addLoadMoreView() {
		RegistrationRequesResponse loadMore = new RegistrationRequesResponse();
		loadMore.isFooter = true;
		mListUsers.add(loadMore);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies to the profile opened from a row (code 1242) are handled; an
		// isFavoured extra of "No", in any case, means the user was unfavoured there.
		if (resultCode == Activity.RESULT_OK && requestCode == 1242) {
			if (data != null) {
				String isFavoured = data.getStringExtra("isFavoured");
				if (isFavoured != null && isFavoured.equalsIgnoreCase("No")) {
					if (mSelectedUser != null) {
						// Removes the row tapped last, using List.remove's equality match.
						mListUsers.remove(mSelectedUser);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

}
