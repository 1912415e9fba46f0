/*
 * Lists one user's products in a paged, pull-to-refresh RecyclerView tab whose scroll offset is
 * reported to a ScrollTabHolder. The arguments choose the endpoint through the product type (1, 2
 * or 3) and, with the profile type, which detail screen a row tap opens. mListProductDetails is
 * shared with the adapter and always begins with a header row; while a request runs, a footer row
 * sits at its end, and the completion listener removes that row before adding results or a no-data
 * row. Scrolling near the end loads page_no + 1 while pages remain, and a refresh resets to page 1
 * and replaces the rows when the reply arrives.
 */
package com.syrodor.syrodor.profile;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.ProfileProductAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.MyProducts;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.google.address.GPSTracker;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.products.ProductOthersDetailsActivity;
import com.syrodor.syrodor.products.ProductOwnDetailsActivity;
import com.syrodor.syrodor.temp.ScrollTabHolder;
import com.syrodor.syrodor.temp.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

public class ProfileProductsFragment extends ScrollTabHolderFragment implements ScrollTabHolder {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private List<ProductDetails> mListProductDetails = new ArrayList<>();
    private ProfileProductAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * mWebServiceCalling stops paging and refresh from starting a second request;
     * mRefreshWebServiceCalling tells the listener that the pending reply should replace the list.
     */
    private boolean mWebServiceCalling = false, mRefreshWebServiceCalling = false;
    private int mProductType;
    private int mProfileType;
    private String mUserId, mUserName;
    private static final String PRODUCT_TYPE = "PRODUCT_TYPE";
    private static final String PROFILE_TYPE = "PROFILE_TYPE";
    private static final String USER_ID = "USER_ID";
    private static final String USER_NAME = "USER_NAME";

    /**
     * Pages count from 1; total_page is taken from the last successful reply, so with its starting
     * value of 1 no further page is requested until a reply says otherwise.
     */
    private int page_no = 1, total_page = 1;

    /**
     * Running total of vertical scroll deltas, passed to the holder as an absolute offset.
     */
    private int overallScrollY = 0;

    /**
     * The user name is optional; when omitted, no USER_NAME argument is stored and mUserName ends
     * up null.
     */
    public static ProfileProductsFragment newInstance(int productType, int profileType, String userId, String... userName) {
        ProfileProductsFragment fragment = new ProfileProductsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PRODUCT_TYPE, productType);
        bundle.putInt(PROFILE_TYPE, profileType);
        bundle.putString(USER_ID, userId);
        if (userName.length > 0) {
            bundle.putString(USER_NAME, userName[0]);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reviews_profile, container, false);
        initControls(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mProductType = bundle.getInt(PRODUCT_TYPE);
            mProfileType = bundle.getInt(PROFILE_TYPE);
            mUserId = bundle.getString(USER_ID);
            mUserName = bundle.getString(USER_NAME);
        }


        // A recreated view starts the list again
        mListProductDetails.clear();
        page_no = 1;
        addHeaderView();

        // The adapter gets the same list object, so later edits to mListProductDetails only need
        // notifyDataSetChanged.
        mAdapter = new ProfileProductAdapter(getBaseActivity(), mListProductDetails, mListItemClickListener, mProductType);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Must follow setAdapter: callMarketPlaceWebService adds the footer row and calls
        // notifyDataSetChanged on mAdapter.
        callMarketPlaceWebService();
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The offset is only accumulated while a holder is attached, so deltas from before
                // it is set are not counted.
                if (mScrollTabHolder != null) {
                    overallScrollY += dy;
                    mScrollTabHolder.scrollY(overallScrollY, dy);
                }

                // Only downward or zero scrolls can trigger paging.
                if (dy >= 0) {
                    int visibleItemCount = recyclerView.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    int visibleThreshold = 5;

                    // Example: 30 items counting the header and footer, 8 visible and the first
                    // visible at 17 give 30 - 8 = 22 <= 17 + 5 = 22, so the next page is
                    // requested.
                    if (((totalItemCount - visibleItemCount) <= (pastVisiblesItems + visibleThreshold))) {
                    /* End has been reached */
                        if (!mWebServiceCalling) {
                            // Stops at the last page the server reported.
                            if (page_no < total_page) {
                                page_no++;
                                callMarketPlaceWebService();
                            }
                        }
                    }
                }
            }
        });

        return view;
	}

	@SuppressLint("NewApi")
	private void initControls(View view) {
		mRecyclerView = (RecyclerView) view.findViewById(R.id.scroll);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
	}

    /**
     * The busy flag is set and the footer row added before the request goes out; the listener
     * relies on that footer being the list's last element.
     */
    private void callMarketPlaceWebService() {
        mWebServiceCalling = true;
        addLoadMoreView();

        MyProducts detail = new MyProducts();
        detail.setShowProgressDialog(false);
        detail.setProgressCancellable(true);
        if (mProductType == 1) {
            detail.setURL("http://api.tradeapp.example/?c=home&func=homepage_deal");
        } else if (mProductType == 2) {
            detail.setURL("http://api.tradeapp.example/?c=deal&func=get_list_deal");
        } else if (mProductType == 3) { // My Favorites item
            detail.setURL("http://api.tradeapp.example/?c=deal&func=get_list_favour");
        }

        // A missing user id is sent as "0".
        if (mUserId == null) {
            mUserId = "0";
        }

        detail.setUserId(mUserId);
        detail.setPage(page_no);

        final GPSTracker gpsTracker = new GPSTracker(getBaseActivity());
        Location location = gpsTracker.getLocation();
        // The location may be null and is passed on as is.
        detail.setLocation(location);
        HttpConnectionUtil.callWebService(detail, getBaseActivity(), mOnWebServiceCompleteListener);
    }

    private void addHeaderView() {
        ProductDetails productDetails = new ProductDetails();
        productDetails.isHeader = true;
        mListProductDetails.add(productDetails);
    }


    private void addLoadMoreView() {
        ProductDetails productDetails = new ProductDetails();
        productDetails.isFooter = true;
        mListProductDetails.add(productDetails);
        mAdapter.notifyDataSetChanged();
    }

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // While a request is running, the refresh is ignored; otherwise it reloads page 1 and
            // marks the reply as a refresh.
            if (!mWebServiceCalling) {
                mRefreshWebServiceCalling = true;
                mSwipeRefreshLayout.setRefreshing(true);
                page_no = 1;
                callMarketPlaceWebService();
            }
        }
    };

    private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {

        @Override
        public void onWebServiceComplete(BaseBean baseObject) {
            mWebServiceCalling = false;
            // Removes the footer added for this request; it must happen before the refresh branch
            // clears the list.
            mListProductDetails.remove(mListProductDetails.size() - 1);
            if (mRefreshWebServiceCalling) {
                // A refresh drops all old rows and restores the header, so the reply's page 1
                // replaces the list.
                mListProductDetails.clear();
                addHeaderView();
                mSwipeRefreshLayout.setRefreshing(false);
                mRefreshWebServiceCalling = false;
            }
            // On failure the rows stay as they were minus the footer, and total_page is unchanged.
            if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
                MyProducts marketPlace = (MyProducts) baseObject;
                List<ProductDetails> receivedProducts = marketPlace.getProductList();

                if (receivedProducts != null && receivedProducts.size() > 0) {
                    mListProductDetails.addAll(receivedProducts);
                } else if (mListProductDetails.size() == 1){
                    ProductDetails detail = new ProductDetails();
                    detail.isNoData = true;
                    mListProductDetails.add(detail);
                }
                mAdapter.notifyDataSetChanged();
                mAdapter.flushFilter();
                total_page = marketPlace.getTotalPage();
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * The position indexes mListProductDetails directly, header row included. Product types 1 and
     * 3, or profile type 2, open another user's product detail; type 2 otherwise opens the
     * own-product screen for a result.
     */
    private BaseListener.OnListItemClickListener mListItemClickListener = new BaseListener.OnListItemClickListener() {

        @SuppressLint("NewApi")
        @Override
        public void onListItemButtonClick(View v, int position,
                                          ListItemClickedButtonEnum type, Object... objects) {
            if (type == ListItemClickedButtonEnum.ROW_CLICK) {
                ProductDetails productSelected = mListProductDetails.get(position);
                if (mProductType == 1 || mProductType == 3 || mProfileType == 2) {
                    ProductOthersDetailsActivity.launch(getBaseActivity(), productSelected.getDealId(), v.findViewById(R.id.ivProductImage), mUserId, mUserName);
                } else if (mProductType == 2) {
                    ProductOwnDetailsActivity.launchForResult(getBaseActivity(), ProfileProductsFragment.this, v.findViewById(R.id.ivProductImage), productSelected, 1241);
                }
            }

        }
    };

    /**
     * Empty: scroll positions pushed to this fragment are ignored.
     */
    @Override
    public void scrollY(int scrollY, int listItemPosition) {
    }

}
