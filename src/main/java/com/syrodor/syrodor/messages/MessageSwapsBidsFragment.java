/*
 * Shows a paged list of chat threads for either swaps or bids, loaded from a web service into one
 * list that the adapter renders directly. Each request appends a footer placeholder row, and the
 * completion callback removes that row before it merges the results. A pull-to-refresh sets a flag
 * so the callback clears the list and starts again from page 1. Scrolling to the end asks for the
 * next page, but only while no request is running and pages remain. Tapping a row opens its chat
 * and marks it seen, and a long press offers a delete dialog whose successful reply removes the
 * remembered row.
 */
package com.syrodor.syrodor.messages;

import android.annotation.SuppressLint;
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
import com.syrodor.syrodor.adapters.SyroDorMessagesAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.DealList;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.chat.ChatFragment;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.drawerpanel.DrawerItemFragment;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.widget.DialogMenu;
import com.syrodor.syrodor.widget.RecyclerViewOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class MessageSwapsBidsFragment extends BaseFragment{
	
	private RecyclerView rvMarketPlace;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private LinearLayoutManager mLayoutManager;
	private SyroDorMessagesAdapter mAdapter;
	private int mSyroDorType; // if 1 then Swaps messages if 2 then Bids messages
	private List<SwapBidsInfo> mListSwapBids = new ArrayList<SwapBidsInfo>();
	
	// Refresh & Load More
	private boolean mWebServiceCalling = false;
	/**
	 * Set only by a pull-to-refresh, so the next reply replaces the list instead of appending to
	 * it.
	 */
	private boolean mRefreshWebServiceCalling = false;
	/**
	 * One-based page sent with each request; a refresh resets it to 1 and load-more increments it
	 * before calling.
	 */
	private int page_no = 1;
	/**
	 * Replaced from the server reply after each successful load; starting at 1 means no load-more
	 * runs until a reply reports more pages.
	 */
	private int total_page = 1;
	private int mPositionClicked;
	private SwapBidsInfo mMessageDeleted;
	
	/**
	 * 1 selects swaps and 2 selects bids. Any other value sends no deal type and logs no screen
	 * visit. The type is kept in the arguments, so a fragment the system recreates keeps it.
	 */
	public static MessageSwapsBidsFragment newInstance(int syroDorType){
		MessageSwapsBidsFragment swapBidMessagesFragment = new MessageSwapsBidsFragment();
		swapBidMessagesFragment.mSyroDorType = syroDorType;
		Bundle args = new Bundle();
		args.putInt("syroDorType", syroDorType);
		swapBidMessagesFragment.setArguments(args);
		return swapBidMessagesFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mSyroDorType = getArguments().getInt("syroDorType");
		final View view = inflater.inflate(R.layout.common_recycler_swipe, container, false);
		initControls(view);
		
		// The adapter is given this same list object, so every later add, remove or clear needs
		// only a notifyDataSetChanged.
		mAdapter = new SyroDorMessagesAdapter(getBaseActivity(), mListSwapBids, mListItemClickListener, mSyroDorType);
		rvMarketPlace.setAdapter(mAdapter);
		mLayoutManager = new LinearLayoutManager(getBaseActivity());
		rvMarketPlace.setLayoutManager(mLayoutManager);
		
		// A list that already holds rows is shown as it is; only an empty list triggers the first
		// page load.
		if (mListSwapBids.size() == 0) {
			callMessagesSwapBidsWebService();
		}
		mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

		rvMarketPlace.setOnScrollListener(new RecyclerViewOnScrollListener(mLayoutManager) {
			@Override
			public void onLoadMore() {
				// Example: with total_page 3 and page_no 1, two load-more events fetch pages 2 and
				// 3, after which 3 < 3 fails and no further page is requested. The in-flight check
				// keeps one request and one footer at a time.
				if (!mWebServiceCalling && page_no < total_page) {
					page_no++;
					callMessagesSwapBidsWebService();
				}
			}
		});
		
		if (mSyroDorType == 1) {
			MixPanelUtil.visitedScreen("Swap Chat");
		} else if (mSyroDorType == 2) {
			MixPanelUtil.visitedScreen("Buy Chat");
		}
		
		return view;
	}
	
	@SuppressLint("NewApi")
	private void initControls(View view) {
		rvMarketPlace = (RecyclerView) view.findViewById(R.id.rvMarketPlace);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}
	
	//*************************************************************************************************
	//************************************ Refresh ****************************************************
	//*************************************************************************************************
	private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A refresh is ignored while any request runs, so the flags and footer of two requests
			// never mix.
			if (!mWebServiceCalling) {
				mRefreshWebServiceCalling = true;
				mSwipeRefreshLayout.setRefreshing(true);
				page_no = 1;
				callMessagesSwapBidsWebService();
			}
		}
	};
	
	private void callMessagesSwapBidsWebService() {
		// Cleared in the completion listener; both onLoadMore and onRefresh check it.
		mWebServiceCalling = true;
		// The footer goes in before the request so that the reply callback can always drop the
		// last row as the footer.
		addLoadMoreView();
		
		final DealList deal = new DealList();
		deal.setShowProgressDialog(false);
		deal.setProgressCancellable(true);
		deal.setURL("http://api.tradeapp.example/?c=message&func=get_list_chat");
		
		// Any type other than 1 or 2 leaves the deal type unset.
		if (mSyroDorType == 1) {
			deal.setDealType("swap");
		} else if (mSyroDorType == 2) {
			deal.setDealType("bid");
		}
		deal.setUserId(mPreferences.getString("UserId"));
		deal.setPage(page_no);
		
		HttpConnectionUtil.callWebService(deal, getBaseActivity(), mOnWebServiceCompleteListener);
	}
	
	private void addLoadMoreView() {
		final SwapBidsInfo swapBids = new SwapBidsInfo();
		// A footer row carries no data; the adapter gets it only through the shared list.
		swapBids.isFooter = true;
		mListSwapBids.add(swapBids);
		mAdapter.notifyDataSetChanged();
	}
	
	private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
		@Override
		public void onWebServiceComplete(BaseBean baseObject) {
			// Cleared before the status check, so load-more and refresh can start again even when
			// the reply is not SUCCESS.
			mWebServiceCalling = false;
			// Remove footer
			mListSwapBids.remove(mListSwapBids.size() - 1);
			// If call from refresh
			if (mRefreshWebServiceCalling) {
				// On refresh the old rows are dropped only now, so they stay visible while the
				// request runs, and the page 1 rows then fill the emptied list.
				mListSwapBids.clear();
				mSwipeRefreshLayout.setRefreshing(false);
				mRefreshWebServiceCalling = false;
			}
			
			// On any other status the list keeps its rows minus the footer, and total_page is
			// unchanged.
			if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
				final DealList dealList = (DealList) baseObject;

				final List<SwapBidsInfo> listSwapBids = dealList.getListDeal();
				if (listSwapBids != null && listSwapBids.size() > 0) {
					mListSwapBids.addAll(listSwapBids);
				} else {
					// The no-data placeholder is added only when nothing is shown at all; an empty
					// later page simply adds nothing.
					if (mListSwapBids.size() == 0) {
						// Set No data object
						SwapBidsInfo noDeals = new SwapBidsInfo();
						noDeals.isNoData = true;
						mListSwapBids.add(noDeals);
					}
				}
				// The total page count arrives as a string and is parsed here.
				total_page = Integer.parseInt(dealList.getTotalPage());
			}
			mAdapter.notifyDataSetChanged();
		}
	};
	
	private BaseListener.OnListItemClickListener mListItemClickListener = new BaseListener.OnListItemClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onListItemButtonClick(View v, int position, ListItemClickedButtonEnum from, Object... baseBeans) {
			if (from == ListItemClickedButtonEnum.ROW_CLICK) {
				// The position indexes the shared list directly.
				final SwapBidsInfo clickedMessage = mListSwapBids.get(position);
				
				// Any type other than 1 opens the chat as a bid.
				String swapBidType = "bid";
				if (mSyroDorType == 1) {
					swapBidType = "swap";
				}
				getDrawerItemFragment().pushFragments(DrawerItemFragment.currentDrawerItem, ChatFragment.newInstance(clickedMessage, swapBidType),
						true, false, false);
				
				// Update unread count 
				if (clickedMessage.getSeenStatus().equalsIgnoreCase("0")) {
					final int messageUnreadCount = App.getInstance().getMessageUnreadCount();
					App.getInstance().setMessageUnreadCount(messageUnreadCount - 1);
					
					clickedMessage.setSeenStatus("1");
					mAdapter.notifyDataSetChanged();
				}
				
			} else if (from == ListItemClickedButtonEnum.LONG_CLICK) {
				// Kept for the delete dialog, which reads the row at this index.
				mPositionClicked = position;
				showDeleteDialog();
			}
		}
	};
	
	//*************************************************************************************************
	//************************************ Delete -> (Long click) *************************************
	//*************************************************************************************************
	private void showDeleteDialog() {
		// Both buttons share one handler, and every click ends by dismissing the dialog.
		final DialogMenu dialogMenu = new DialogMenu(getBaseActivity(), R.layout.dialog_delete);
		View.OnClickListener dialogClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tvDelete:
						// Reads the row at the long-pressed index when Delete is tapped.
						final SwapBidsInfo clickedMessage = mListSwapBids.get(mPositionClicked);
						// The reply removes this row itself, not whatever a refresh has put at its index.
						mMessageDeleted = clickedMessage;
						// Both values stay null when the type is neither 1 nor 2.
						String roomType = null, roomId = null;
						if (mSyroDorType == 1) {
							roomType = "swap";
							roomId = clickedMessage.getSwapId();
						} else if (mSyroDorType == 2) {
							roomType = "bid";
							roomId = clickedMessage.getBidId();
						}
						callDeleteWebService(roomId, roomType);
						break;
					
					case R.id.tvCancel:
						dialogMenu.dismiss();
						break;
				}
				dialogMenu.dismiss();
			}
		};
		
		dialogMenu.findViewById(R.id.tvDelete).setOnClickListener(dialogClickListener);
		dialogMenu.findViewById(R.id.tvCancel).setOnClickListener(dialogClickListener);
	}
	
	private void callDeleteWebService(String roomId, String roomType) {
		final DealList deal = new DealList();
		// Unlike the list loads, a delete shows a progress dialog that cannot be cancelled.
		deal.setShowProgressDialog(true);
		deal.setProgressCancellable(false);
		deal.setURL("http://api.tradeapp.example/?c=message&func=del_chat");
		deal.setUserId(mPreferences.getString("UserId"));
		deal.setRoomId(roomId);
		deal.setDealType(roomType);
		
		HttpConnectionUtil.callWebService(deal, getBaseActivity(), mDeleteWebServiceCompleteListener);
	}
	
	private BaseListener.OnWebServiceCompleteListener<BaseBean> mDeleteWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
		@Override
		public void onWebServiceComplete(BaseBean baseObject) {
			if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
				// Removal is by object, so only the remembered row goes; a status other than
				// SUCCESS leaves the list untouched.
				mListSwapBids.remove(mMessageDeleted);
				mAdapter.notifyDataSetChanged();
				
				MixPanelUtil.fireEvent("Deleted", "Chat");
			}
		}
	};
	
}
