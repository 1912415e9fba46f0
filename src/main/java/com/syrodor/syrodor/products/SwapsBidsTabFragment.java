/*
 * Shows the paged list of swap or bid offers on one product deal, and opens a chat when a row is
 * tapped. The type and the product come from the fragment arguments, and the type picks both the
 * server endpoint and the chat type. The first view creation, a scroll near the end or a
 * pull-to-refresh each start a request. Each request first appends a footer row to the shared list
 * and sets a busy flag. The completion listener removes that footer, clears the list on a refresh,
 * appends the returned rows and updates the page count that limits further loading.
 */
package com.syrodor.syrodor.products;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.SyroDorListAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.DealList;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.chat.ChatActivity;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.widget.RecyclerViewOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class SwapsBidsTabFragment extends BaseFragment {
	
	private RecyclerView rvMarketPlace;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private SyroDorListAdapter mAdapter;
	/**
	 * Backs the adapter directly: real rows, the loading footer and the no-data placeholder all
	 * live here, so each change is followed by notifyDataSetChanged.
	 */
	private List<SwapBidsInfo> mListSwapBids = new ArrayList<SwapBidsInfo>();
	private int mSyroDorType;
	/**
	 * True from the start of a request until its reply arrives; onLoadMore and onRefresh check it,
	 * so a second request is not started while one is pending.
	 */
	private boolean mWebServiceCalling = false;
	/**
	 * Marks the pending request as a refresh, so the completion listener replaces the rows instead
	 * of appending them and stops the spinner.
	 */
	private boolean mRefreshWebServiceCalling = false;
	private ProductDetails mProductDetails; 
	private LinearLayoutManager mLayoutManager;
	/**
	 * page_no is the 1-based page last requested; total_page is taken from each successful reply.
	 */
	private int page_no = 1,  total_page = 1;
	
	public static SwapsBidsTabFragment newInstance(int syroDorType, ProductDetails productDetails) {
		SwapsBidsTabFragment fragment = new SwapsBidsTabFragment();
		// Kept in the arguments, so that a fragment the system recreates has them too.
		Bundle bundle = new Bundle();
		bundle.putInt("SYRODOR_TYPE", syroDorType);
		bundle.putParcelable("PRODUCT_DETAILS", productDetails);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_recycler_swipe, container, false);
		initControls(view);
		// The type has to be read before the adapter is built, because it is handed to the
		// adapter.
		mSyroDorType = getArguments().getInt("SYRODOR_TYPE");
		mProductDetails = getArguments().getParcelable("PRODUCT_DETAILS");
		mAdapter = new SyroDorListAdapter(getBaseActivity(), mListSwapBids, mListItemClickListener, mSyroDorType);
		rvMarketPlace.setAdapter(mAdapter);
		mLayoutManager = new LinearLayoutManager(getBaseActivity());
		rvMarketPlace.setLayoutManager(mLayoutManager);
		// The first page is requested only once the adapter is set, because the request adds a
		// footer row and notifies the adapter.
		callSwapBidsWebService();
		mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
		rvMarketPlace.setOnScrollListener(new RecyclerViewOnScrollListener(mLayoutManager) {
			@Override
			public void onLoadMore() {
				// With total_page 3, scrolling loads pages 2 and 3 and then stops, since 3 < 3
				// fails.
				if (!mWebServiceCalling && page_no < total_page) {
					page_no++;
					callSwapBidsWebService();
				}
			}
		});
		return view;
	}
	
	@SuppressLint("NewApi")
	private void initControls(View view) {
		rvMarketPlace = (RecyclerView) view.findViewById(R.id.rvMarketPlace);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
			android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}
	
	private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
        	 // A pull while a request is pending is ignored; otherwise the reply to page 1
        	 // replaces every row.
        	 if(!mWebServiceCalling) {
        		mRefreshWebServiceCalling = true;
         		mSwipeRefreshLayout.setRefreshing(true);
         		page_no = 1;
         		callSwapBidsWebService();
        	}
        }
    };
    
    private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
		
		@Override
		public void onWebServiceComplete(BaseBean baseObject) {
			mWebServiceCalling = false;
			// Drops the footer that addLoadMoreView added before this request; it is the last row
			// because only one request is pending at a time.
			mListSwapBids.remove(mListSwapBids.size() - 1);
			// On a refresh the old rows are cleared only now, so they stay visible while page 1
			// loads.
			if (mRefreshWebServiceCalling) {
				mListSwapBids.clear();
				mSwipeRefreshLayout.setRefreshing(false);
				mRefreshWebServiceCalling = false;
			}
			if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
				DealList dealList = (DealList) baseObject;
				List<SwapBidsInfo> listSwapBids = dealList.getListDeal();
				if (listSwapBids != null && listSwapBids.size() > 0 ) {
					mListSwapBids.addAll(listSwapBids);
				} else {
					// The placeholder is added only when nothing at all is shown, so an empty
					// later page adds nothing.
					if (mListSwapBids.size() == 0) {
						SwapBidsInfo noDeals = new SwapBidsInfo();
						noDeals.isNoData = true;
						mListSwapBids.add(noDeals);
					}
				}
				mAdapter.notifyDataSetChanged();
				// The count arrives as a decimal string and bounds the pages onLoadMore may
				// request.
				total_page = Integer.parseInt(dealList.getTotalPage());
			} else {
				// The footer (and on a refresh the rows) are gone; a failed next page is asked for
				// again on the next scroll.
				mAdapter.notifyDataSetChanged();
				if (page_no > 1) {
					page_no--;
				}
			}
		}
	};
	
	/**
	 * Listener to handle clicks on items in the list
	 */
    private BaseListener.OnListItemClickListener mListItemClickListener = new BaseListener.OnListItemClickListener() {
		
		@SuppressLint("NewApi")
		@Override
		public void onListItemButtonClick(View v, int position, ListItemClickedButtonEnum button, Object ... baseBeans) {
			if (button == ListItemClickedButtonEnum.ROW_CLICK) {
				// position indexes the same list the adapter shows.
				SwapBidsInfo clickedSwapBid = mListSwapBids.get(position);
				SwapBidsInfo swapBidInfo = new SwapBidsInfo();
				swapBidInfo.setSwapId(clickedSwapBid.getSwapId());
				swapBidInfo.setBidId(clickedSwapBid.getBidId());
				// The chat runs from the row's user to the logged-in user and carries the swap,
				// bid and deal ids of the row.
				swapBidInfo.setToId(mPreferences.getString("UserId"));
				swapBidInfo.setFromId(clickedSwapBid.getUserId());
				swapBidInfo.setFirstName(clickedSwapBid.getFirstName());
				swapBidInfo.setLastName(clickedSwapBid.getLastName());
				swapBidInfo.setSmallUserPhoto(clickedSwapBid.getSmallUserPhoto());
				swapBidInfo.setDealId(clickedSwapBid.getDealId());
				String swapBidType = null;
				// Types other than 1 and 2 pass a null chat type.
				if(mSyroDorType == 1) {
					swapBidType = "swap";
				} else if(mSyroDorType == 2) {
					swapBidType = "bid";
				}
				ChatActivity.launch(getBaseActivity(), swapBidInfo, swapBidType);
			}
		}
	};
	
	private void callSwapBidsWebService() {
		// The busy flag and the footer are set before the request goes out, so scrolling meanwhile
		// cannot start another page.
		mWebServiceCalling = true;
		addLoadMoreView();
		DealList deal = new DealList();
		deal.setShowProgressDialog(false);
		deal.setProgressCancellable(true);
		// The type chooses the endpoint; for any other type no URL is set.
		if (mSyroDorType == 1) {
			deal.setURL("http://api.tradeapp.example/?c=deal&func=get_list_swap");
		} else if (mSyroDorType == 2) {
			deal.setURL("http://api.tradeapp.example/?c=deal&func=get_list_bid");
		}
		String userId = mPreferences.getString("UserId");
		deal.setUserId(userId);
		deal.setDealId(mProductDetails.getDealId());
		// Sends page_no, which onLoadMore and onRefresh change before calling here.
		deal.setPage(page_no);
		HttpConnectionUtil.callWebService(deal, getBaseActivity(), mOnWebServiceCompleteListener);
	}
	
	private void addLoadMoreView() {
		SwapBidsInfo loadMore = new SwapBidsInfo();
		loadMore.isFooter = true;
		mListSwapBids.add(loadMore);
		mAdapter.notifyDataSetChanged();
	}
	
}
