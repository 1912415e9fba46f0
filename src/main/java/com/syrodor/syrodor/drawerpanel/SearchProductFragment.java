/*
 * Shows a product search list in one of two modes taken from the arguments: suggestions filtered
 * on the device as the user types, or server results fetched page by page. Submitting a query or
 * applying a filter swaps in a fresh server list and adapter, then calls the search service with
 * the page, query, location and price and distance limits. Each request appends a footer row that
 * the reply listener removes before adding results. Scrolling near the end asks for the next page
 * while page_no is below total_page. The last request sent is kept so that replies to requests a
 * newer one replaced are dropped.
 */
package com.syrodor.syrodor.drawerpanel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.MarketPlaceAdapter;
import com.syrodor.syrodor.adapters.SearchListAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.MyProducts;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.google.address.GPSTracker;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.products.ProductOthersDetailsActivity;
import com.syrodor.syrodor.widget.RecyclerViewOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class SearchProductFragment extends BaseFragment {

    /**
     * Suggestion adapter; null in filter mode until the search is cleared or updateFilter runs.
     */
    private SearchListAdapter mAdapter;
    private List<ProductDetails> mListProductDetails;

    /**
     * Rebuilt on every submit, filter and suggestion click, each time paired with the new list in
     * mListProductDetailsServer.
     */
    private MarketPlaceAdapter mAdapterServer;
    /**
     * Server rows plus a trailing footer or no-data row; null in suggestion mode until an action
     * builds it, which keeps load-more from running before then.
     */
    private List<ProductDetails> mListProductDetailsServer;

    private RecyclerView rvSearch;
    private LinearLayoutManager mLayoutManager;

    private boolean mIsFilter;
    private String mSearchQuery;
    private boolean isList;
    /**
     * Set when a request goes out and cleared only by the reply to the latest one, so scrolling
     * cannot start a second page request meanwhile.
     */
    private boolean mWebServiceCalling = false;
    /**
     * The last request object sent; the reply listener compares what it receives against it by
     * reference.
     */
    private MyProducts mPendingRequest;
    /**
     * page_no is the page last asked for; total_page stays 1 until a successful reply sets it, so
     * no next page is requested before that.
     */
    private int page_no = 1;
    private int total_page = 1;
    /**
     * -1 in all three means no filter chosen; the first request then sets the defaults, which stay
     * for later requests.
     */
    private float mRadius = -1, mMinPrice = -1, mMaxPrice = -1;
    /**
     * Sent as the request's condition; set in callSuggestWebService from the current limits.
     */
    private String mExtraCondition = "price range distance";

    /**
     * Keeps a copy of the caller's list and the flags in the arguments, so that a fragment the
     * system recreates has them too; the suggestion adapter and the row-click handler both read
     * from that one list.
     */
    public static SearchProductFragment newInstance(List<ProductDetails> listProductDetails, boolean isFilter,
                                                    boolean isList) {
        SearchProductFragment fragment = new SearchProductFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("PRODUCT_LIST", new ArrayList<>(listProductDetails));
        bundle.putBoolean("IS_FILTER", isFilter);
        bundle.putBoolean("IS_LIST", isList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initControls(view);
        // This is the copy made in newInstance, not the caller's list object.
        mListProductDetails = getArguments().getParcelableArrayList("PRODUCT_LIST");
        mIsFilter = getArguments().getBoolean("IS_FILTER");
        isList = getArguments().getBoolean("IS_LIST");

        // Suggestion mode filters the given list on the device; filter mode shows server results,
        // starting empty unless isList.
        if (!mIsFilter) {
            mAdapter = new SearchListAdapter(getBaseActivity(), mListProductDetails, mListItemClickListener,
                    1);
            rvSearch.setAdapter(mAdapter);
            mAdapter.flushFilter();
        } else {
            mListProductDetailsServer = new ArrayList<>();
            // Only when isList is set do the given products seed the server list, copied into a
            // fresh list so later pages and footers are not added to the suggestion list.
            if (isList) {
                mListProductDetailsServer.addAll(mListProductDetails);
            }
            mAdapterServer = new MarketPlaceAdapter(getBaseActivity(), mListProductDetailsServer, mListItemClickListenerServer, 1);
            rvSearch.setAdapter(mAdapterServer);
        }

        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        rvSearch.setLayoutManager(mLayoutManager);
        rvSearch.setOnScrollListener(new RecyclerViewOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                // With page_no 2 and total_page 3 this asks for page 3; at 3 of 3 nothing happens.
                if (!mWebServiceCalling) {
                    if (mListProductDetailsServer != null && page_no < total_page) {
                        page_no++;
                        // Reuses the stored query so later pages match the first.
                        callSuggestWebService(mSearchQuery);
                    }
                }
            }
        });
        return view;
    }

    @SuppressLint("NewApi")
    private void initControls(View v) {
        rvSearch = (RecyclerView) v.findViewById(R.id.rvSearch);
    }

    @Override
    public void onTextChangeSearch(String query) {
        // Stored for load-more, filter changes and suggestion clicks, which reuse it.
        mSearchQuery = query;
        // Either adapter may be set after switching views, so each one present is filtered.
        if (mAdapter != null) {
            mAdapter.setFilter(query);
        }
        if (mAdapterServer != null) {
            mAdapterServer.setFilter(query);
        }
    }

    @Override
    public void onSubmitSearch(String query) {
        mSearchQuery = query;
        // The list and adapter must exist before the call, which appends its footer to them;
        // earlier results go with the old list.
        mListProductDetailsServer = new ArrayList<>();
        mAdapterServer = new MarketPlaceAdapter(getBaseActivity(), mListProductDetailsServer, mListItemClickListenerServer, 1);
        rvSearch.setAdapter(mAdapterServer);
        // Reset before the call, which sends page_no as the page.
        page_no = 1;
        callSuggestWebService(query);
    }

    @Override
    public void onClearSearch() {
        // The server list and paging state are left as they are.
        mAdapter = new SearchListAdapter(getBaseActivity(), mListProductDetails, mListItemClickListener, 1);
        rvSearch.setAdapter(mAdapter);
        mAdapter.flushFilter();
    }

    @Override
    public void onFilterClicked(float startPrice, float endPrice, float startDistance, float endDistance) {
        mMinPrice = startPrice;
        mMaxPrice = endPrice;
        // The radius is the end of the chosen distance range.
        mRadius = endDistance;
        mListProductDetailsServer = new ArrayList<>();
        mAdapterServer = new MarketPlaceAdapter(getBaseActivity(), mListProductDetailsServer, mListItemClickListenerServer, 1);
        rvSearch.setAdapter(mAdapterServer);
        page_no = 1;
        // Reruns the stored query, which is null if nothing was typed or submitted yet.
        callSuggestWebService(mSearchQuery);
    }

    private void callSuggestWebService(String suggest) {
        // Set before the footer is added so load-more stays blocked for the whole request.
        mWebServiceCalling = true;
        addLoadMoreView();
        MyProducts product = new MyProducts();
        product.setShowProgressDialog(false);
        product.setProgressCancellable(false);
        product.setURL("http://api.tradeapp.example/?c=deal&func=search_deal");
        // A missing stored id is sent as "0".
        String userId = mPreferences.getString("UserId");
        if (userId == null) {
            userId = "0";
        }
        product.setUserId(userId);
        product.setKeyword(suggest);
        product.setPage(page_no);

        // A new GPSTracker reads the location for every request, including each next page.
        product.setLocation(new GPSTracker(getBaseActivity()).getLocation());
        // No filter chosen yet: use the default price range and distance
        if (mMinPrice == -1 && mMaxPrice == -1 && mRadius == -1) {
            // Only reached while all three are unset; later calls keep whatever a filter set.
            mMinPrice = 0;
            mMaxPrice = 500000;
            mRadius = 10000;
        }
        product.setRadius(mRadius);
        product.setMin(mMinPrice);
        product.setMax(mMaxPrice);
        // e.g. min 0, max 500000, radius 10000 gives "price range distance"; min 0, max 500000,
        // radius 2000 gives "distance"; min 100, max 500000, radius 10000 gives "price range"; min
        // 100 with radius 2000 gives "price range distance".
        if (mMinPrice == 0 && mMaxPrice == 500000 && mRadius == 10000
                || (mMinPrice != 0 || mMaxPrice != 500000) && mRadius != 10000) {
            mExtraCondition = "price range distance";
        } else if (mMinPrice == 0 && mMaxPrice == 500000) {
            if (mRadius != 10000) {
                mExtraCondition = "distance";
            }
        } else {
            mExtraCondition = "price range";
        }
        product.setCondition(mExtraCondition);
        System.out.println("Extra Condition = "+ mExtraCondition);
        // Stored before sending so the listener can recognise this request's reply.
        mPendingRequest = product;
        HttpConnectionUtil.callWebService(product, getBaseActivity(), mOnWebServiceCompleteListener);
    }

    private void addLoadMoreView() {
        // Appended last so the reply listener can drop it by removing the final element.
        ProductDetails addNow = new ProductDetails();
        addNow.isFooter = true;
        mListProductDetailsServer.add(addNow);
        mAdapterServer.notifyDataSetChanged();
    }

    public void updateFilter(boolean isFilter) {
        // Goes back to the suggestion list as onClearSearch does.
        mAdapter = new SearchListAdapter(getBaseActivity(), mListProductDetails, mListItemClickListener, 1);
        rvSearch.setAdapter(mAdapter);
        mAdapter.flushFilter();
    }

    private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
        @Override
        public void onWebServiceComplete(BaseBean baseObject) {
            try {
                // Only the latest request's reply is taken: the reply to a search or filter that
                // a newer one replaced would remove the new footer and add stale rows.
                if (baseObject != mPendingRequest) {
                    return;
                }
                mWebServiceCalling = false;
                // Removes this request's footer, the last element.
                mListProductDetailsServer.remove(mListProductDetailsServer.size() - 1);
                if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
                    MyProducts myProduct = (MyProducts) baseObject;
                    List<ProductDetails> listProduct = myProduct.getProductList();
                    if (listProduct != null && listProduct.size() > 0) {
                        mListProductDetailsServer.addAll(listProduct);
                    } else if (mListProductDetailsServer.size() == 0) {
                        // Only a first page with no results leaves the list empty here; an empty
                        // later page keeps earlier rows.
                        ProductDetails addNow = new ProductDetails();
                        addNow.isNoData = true;
                        mListProductDetailsServer.add(addNow);
                        mAdapterServer.setNoDataText(getString(R.string.no_search_result));
                    }
                    // Decides whether scrolling asks for more; on failure, e.g. a failed page 3
                    // sets page_no back to 2 so the next scroll asks for 3 again, while a failed
                    // first page stays at 1.
                    total_page = myProduct.getTotalPage();
                } else if (page_no > 1) {
                    // A failed next page is asked for again on the next scroll.
                    page_no--;
                }
                mAdapterServer.flushFilter();
                Utility.hideKeyboard(getBaseActivity());
            } catch (Exception e) {
                // Any exception while handling the reply is printed and dropped, leaving the list
                // as it stands at that point.
                e.printStackTrace();
            }
        }
    };

    private BaseListener.OnListItemClickListener mListItemClickListener = new BaseListener.OnListItemClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onListItemButtonClick(View v, int position, ListItemClickedButtonEnum button, Object... baseBeans) {
            if (button == ListItemClickedButtonEnum.ROW_CLICK) {

                // With no query typed, the title at the clicked position in mListProductDetails
                // becomes the query.
                if (mSearchQuery == null || (mSearchQuery != null && mSearchQuery.trim().length() == 0)) {
                    mSearchQuery = mListProductDetails.get(position).getTitle();
                }
                // Shows the given products in the server-style list, filtered on the device; no
                // request is sent and paging is untouched.
                mListProductDetailsServer = new ArrayList<>();
                mListProductDetailsServer.addAll(mListProductDetails);
                mAdapterServer = new MarketPlaceAdapter(getBaseActivity(), mListProductDetailsServer, mListItemClickListenerServer, 1);
                rvSearch.setAdapter(mAdapterServer);
                mAdapterServer.flushFilter();
                mAdapterServer.setFilter(mSearchQuery);
            }
        }
    };

    private BaseListener.OnListItemClickListener mListItemClickListenerServer = new BaseListener.OnListItemClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onListItemButtonClick(View v, final int position, ListItemClickedButtonEnum button, Object... baseBeans) {
            if (button == ListItemClickedButtonEnum.ROW_CLICK) {
                // Taken from the server list, which holds rows from every loaded page.
                final ProductDetails product = mListProductDetailsServer.get(position);
                String userId = null,
                        userName = null;
                // The clicked row's image view is passed to the launch; no user id or name is
                // given.
                View viewShared = v.findViewById(R.id.ivProductImage);
                ProductOthersDetailsActivity.launchForResult(getBaseActivity(), null, viewShared, product, userId, userName, 1238);
            }
        }
    };
}
