package com.syrodor.syrodor.marketplace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.syrodor.syrodor.MixPanelUtil;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.MarketPlaceAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.MyProducts;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.drawerpanel.SearchActivity;
import com.syrodor.syrodor.google.address.GPSTracker;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.loginregistration.SkipLoginRegistrationActivity;
import com.syrodor.syrodor.products.AddProductActivity;
import com.syrodor.syrodor.products.ProductOthersDetailsActivity;
import com.syrodor.syrodor.products.ProductOwnDetailsActivity;
import com.syrodor.syrodor.widget.RecyclerViewOnScrollListener;
import com.syrodor.syrodor.widget.observablescrollview.ObservableRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * It will keeps data related to Marketplace, MyProduct and FavoriteProduct based on ProductType. Thumbnails data shows here.
 */
public class MarketPlaceFragment extends BaseFragment {

    //Bundle Constants
    private static final String PRODUCT_TYPE = "PRODUCT_TYPE";
    private static final String PROFILE_TYPE = "PROFILE_TYPE";
    private static final String USER_ID = "USER_ID";
    private static final String USER_NAME = "USER_NAME";

    //UI Components
    private ImageButton ibAddProduct;

    //Variables
    private ObservableRecyclerView rvMarketPlace;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArrayList<ProductDetails> mListProductDetails = new ArrayList<>();
    private MarketPlaceAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private int mProductType;
    private String mUserId;
    private String mUserName;
    private int mProfileType;
    private int mPositionClicked;
    private boolean mWebServiceCalling = false;
    private boolean mRefreshWebServiceCalling = false;
    private int page_no = 1;
    private int total_page = 1;

    public static MarketPlaceFragment newInstance(int productType, int profileType, String userId, String... userNames) {
        MarketPlaceFragment fragment = new MarketPlaceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PRODUCT_TYPE, productType);
        bundle.putInt(PROFILE_TYPE, profileType);
        bundle.putString(USER_ID, userId);
        // The user name is optional. Only the first vararg is stored, and any extra names are
        // ignored.
        if(userNames.length > 0)
            bundle.putString(USER_NAME, userNames[0]);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           {@link LayoutInflater}: The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          {@link ViewGroup}: This is the parent view that the fragment's UI should be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState {@link Bundle}: If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return View: Returns Inflating Views and initialize UI Components.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marketplace, container, false);
        initControls(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mProductType = bundle.getInt(PRODUCT_TYPE);
            mProfileType = bundle.getInt(PROFILE_TYPE);
            mUserId = bundle.getString(USER_ID);
            mUserName = bundle.getString(USER_NAME);
        }
        // The adapter is given this same list instance. Every change to mListProductDetails
        // therefore needs a notifyDataSetChanged call to show up.
        mAdapter = new MarketPlaceAdapter(getBaseActivity(), mListProductDetails, mListItemClickListener, mProductType);
        rvMarketPlace.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        rvMarketPlace.setLayoutManager(mLayoutManager);
        // The first page is requested as soon as the view is created, before any scroll or
        // refresh.
        callMarketPlaceWebService();

        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

        rvMarketPlace.setOnScrollListener(new RecyclerViewOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                // Load-more only fires when no request is running. page_no is advanced before the
                // call because callMarketPlaceWebService sends the current page_no.
                if (!mWebServiceCalling && page_no < total_page) {
                    page_no++;
                    callMarketPlaceWebService();
                }
            }
        });
        ibAddProduct.setOnClickListener(mClickListener);
        getBaseActivity().initializeOptionItemClickListner(mToolbarClickListener);
        // Product type 1 is the marketplace, 2 is the user's own products, and 3 is favourites.
        // The same values select the request URL and the detail screen.
        if (mProductType == 1) {

            MixPanelUtil.visitedScreen("Marketplace");

        } else if (mProductType == 2) {

            MixPanelUtil.visitedScreen("My Products");

        } else if (mProductType == 3) {

            MixPanelUtil.visitedScreen("Favorite Products");

        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The add-product button exists only on the own-products screen. It slides in on resume
        // and out on pause.
        if (mProductType == 2) {
            ibAddProduct.setVisibility(View.VISIBLE);
            startAnimation(ibAddProduct, "up");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mProductType == 2) {
            ibAddProduct.setVisibility(View.GONE);
            startAnimation(ibAddProduct, "down");
        }
    }

    /**
     * Initialization of UI Components.
     *
     * @param view {@link View}: View object of the Layout.
     */
    @SuppressLint("NewApi")
    private void initControls(View view) {
        ibAddProduct = (ImageButton) view.findViewById(R.id.ibAddProduct);
        rvMarketPlace = (ObservableRecyclerView) view.findViewById(R.id.rvMarketPlace);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

    }

    /**
     * It will fetches all thumbnails products data from server.
     */
    private void callMarketPlaceWebService() {
        // This stays true until the completion listener runs. Both load-more and pull-to-refresh
        // check it, so only one page request is in flight at a time.
        mWebServiceCalling = true;
        addLoadMoreView();
        MyProducts myProduct = new MyProducts();
        myProduct.setShowProgressDialog(false);
        myProduct.setProgressCancellable(true);
        if (mProductType == 1) {
            myProduct.setURL("http://api.tradeapp.example/?c=home&func=homepage_deal");
        } else if (mProductType == 2) {
            myProduct.setURL("http://api.tradeapp.example/?c=deal&func=get_list_deal");
        } else if (mProductType == 3) {
            myProduct.setURL("http://api.tradeapp.example/?c=deal&func=get_list_favour");
        }
        // A missing user id is sent to the server as "0".
        if (mUserId == null)
            mUserId = "0";
        myProduct.setUserId(mUserId);
        myProduct.setPage(page_no);
        myProduct.setLocation(new GPSTracker(getBaseActivity()).getLocation());
        HttpConnectionUtil.callWebService(myProduct, getBaseActivity(), mOnWebServiceCompleteListener);
    }

    /**
     * The load more view configuration.
     */
    private void addLoadMoreView() {
        ProductDetails footer = new ProductDetails();
        footer.isFooter = true;
        mListProductDetails.add(footer);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The flow comes here after coming back from the product detail or add product screens.
     *
     * @param requestCode int: The integer data identifying the request for which the activity is returning results.
     * @param resultCode  int: The integer result code returned by the child activity through its setResult().
     * @param data        {@link Intent}: An Intent, which can return result data to the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1238) {
                String isFavoured = data.getStringExtra("isFavoured");
                // mPositionClicked comes from the last row click. This relies on the list not
                // having changed since the detail screen was opened.
                ProductDetails productSelected = mListProductDetails.get(mPositionClicked);
                productSelected.setIsFavoured(isFavoured);
                // On the favourites screen, an item that is no longer favoured is removed from the
                // list. On the other screens only its flag is updated.
                if (mProductType == 3 && isFavoured.equalsIgnoreCase("No")) {
                    mListProductDetails.remove(productSelected);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1239) {
                ProductDetails addedProduct = data.getParcelableExtra("ADDED_PRODUCT");
                if (addedProduct != null) {
                    // If the only row is the isNoData placeholder, it is dropped so the new
                    // product does not sit above an empty-state row.
                    if(mListProductDetails.size() == 1) {
                        if(mListProductDetails.get(0).isNoData)
                            mListProductDetails.clear();
                    }
                    mListProductDetails.add(0, addedProduct);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1241) {
                boolean isDeleted = data.getBooleanExtra("isDeleted", false);
                ProductDetails productSelected = mListProductDetails.get(mPositionClicked);
                if (isDeleted) {
                    mListProductDetails.remove(productSelected);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ProductDetails updatedProduct = data.getParcelableExtra("UPDATED_PRODUCT");
                    // The edited product returned by the detail screen replaces the old entry at
                    // the same position.
                    mListProductDetails.set(mPositionClicked, updatedProduct);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * It set Anim for add product button
     *
     * @param view {@link View}: View object.
     */
    private void startAnimation(View view, String animType) {
        Animation anim = null;
        if (animType.equalsIgnoreCase("up")) {
            anim = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.translate_up);
        } else if (animType.equalsIgnoreCase("down")) {
            anim = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.translate_down);
        }
        // Unknown animation types load nothing and are ignored. Clearing the current animation
        // first lets a new slide start even while the previous one is still running.
        if (anim != null) {
            anim.reset();
            view.clearAnimation();
            view.startAnimation(anim);
        }
    }

    /**
     * Notifies the OnRefreshListener that a refresh has been requested.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh requested while another request is running is dropped, and the spinner is
            // hidden again right away. Otherwise the two responses would both strip a footer and
            // mix their pages.
            if (!mWebServiceCalling) {
                mRefreshWebServiceCalling = true;
                mSwipeRefreshLayout.setRefreshing(true);
                // Refresh restarts from the first page. The list itself is cleared later, in the
                // completion listener.
                page_no = 1;
                callMarketPlaceWebService();
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };


    /**
     * Interface definition for a callback to be invoked when an icon on the Toolbar was clicked.
     */
    private BaseListener.OnToolbarIconClickListener mToolbarClickListener = new BaseListener.OnToolbarIconClickListener() {
        @Override
        public void onToolbarIconClick(int viewId) {
            if (viewId == R.id.mnu_filter) {
                boolean isListProper = true;
                // When the footer is the only row, the first page is still loading and there is
                // nothing to filter. The search screen is told so through this flag.
                if(mListProductDetails.size() == 1) {
                    if(mListProductDetails.get(0).isFooter)
                        isListProper = false;
                }
                SearchActivity.launch(getBaseActivity(), null, mListProductDetails, true, isListProper);
            } else if (viewId == R.id.mnu_search) {
                boolean isListProper = true;
                SearchActivity.launch(getBaseActivity(), null, mListProductDetails, false, isListProper);
            }
        }
    };


    /**
     * Listener to receive a callback on completion of the Web Service, updating the thumbnail data.
     */
    private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
        @Override
        public void onWebServiceComplete(BaseBean baseObject) {
            mWebServiceCalling = false;
            // Every request first appends a footer row in addLoadMoreView, so the last element
            // here is always that footer. It must be removed before anything else touches the
            // list, or it would end up in the middle of the data.
            mListProductDetails.remove(mListProductDetails.size() - 1);
            // On a pull-to-refresh, the old rows are cleared only now that the response is in.
            // Until then the previous page stays visible under the spinner.
            if (mRefreshWebServiceCalling) {
                mListProductDetails.clear();
                mSwipeRefreshLayout.setRefreshing(false);
                mRefreshWebServiceCalling = false;
            }
            if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
                MyProducts myProduct = (MyProducts) baseObject;
                List<ProductDetails> listProductDetails = myProduct.getProductList();

                if (listProductDetails != null && listProductDetails.size() > 0) {
                    mListProductDetails.addAll(listProductDetails);
                    // The shared My Products list is only updated for the own profile's product
                    // listing.
                    if(mProfileType == 1 && mProductType == 2)
                        App.getInstance().setListMyProducts(mListProductDetails);
                } else if (mListProductDetails.size() == 0) {
                    ProductDetails addNow = new ProductDetails();
                    addNow.isNoData = true;
                    mListProductDetails.add(addNow);
                }

                mAdapter.notifyDataSetChanged();
                mAdapter.flushFilter();
                // total_page is refreshed from every successful response and is what load-more
                // compares against.
                total_page = myProduct.getTotalPage();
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
     * Called when a view has been clicked.
     * An interface definition for a callback to be invoked when a view is clicked.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == ibAddProduct) {
                if (!mPreferences.getBoolean("IsLoggedIn", false)) {
                    SkipLoginRegistrationActivity.launch(getBaseActivity());
                } else {
                    // Adding a product needs a logged-in user. Request code 1239 routes the new
                    // product back to onActivityResult.
                    AddProductActivity.launchForResult(getBaseActivity(), MarketPlaceFragment.this, DrawerActivity.tbActionBar, 1239, 1, null);
                }
            }
        }
    };

    /**
     * Interface definition for a callback to be invoked when a view is clicked for List Item.
     */
    private BaseListener.OnListItemClickListener mListItemClickListener = new BaseListener.OnListItemClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onListItemButtonClick(View v, int position, ListItemClickedButtonEnum button, Object... baseBeans) {
            if (button == ListItemClickedButtonEnum.ROW_CLICK) {
                mPositionClicked = position;
                ProductDetails productSelected = mListProductDetails.get(position);
                // Marketplace and favourites items, and any item shown with profile type 2, open
                // the read-only detail screen (result 1238). Only own products open the editable
                // one (result 1241).
                if (mProductType == 1 || mProductType == 3 || mProfileType == 2) {
                    ProductOthersDetailsActivity.launchForResult(getBaseActivity(), MarketPlaceFragment.this, v.findViewById(R.id.ivProductImage), productSelected, mUserId, mUserName, 1238);
                } else if (mProductType == 2) {
                    ProductOwnDetailsActivity.launchForResult(getBaseActivity(), MarketPlaceFragment.this, v.findViewById(R.id.ivProductImage), productSelected, 1241);
                }
            }
        }
    };
}
