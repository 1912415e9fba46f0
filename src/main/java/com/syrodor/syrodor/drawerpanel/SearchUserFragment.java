/*
 * Searches for users, first offering distinct first names drawn from the given products and
 * filtering them as the user types. Submitting a query or clicking a suggestion replaces the view
 * with a fresh user list and requests matching users from the server page by page. Each request
 * adds a footer row that the reply removes before adding users; scrolling asks for the next page
 * while pages remain, and replies to replaced requests are ignored. Clicking a user opens that
 * user's profile with their id and full name.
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
import com.syrodor.syrodor.adapters.FavoriteUserAdapter;
import com.syrodor.syrodor.adapters.SearchListAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.bean.UserList;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.profile.ProfileOtherUserActivity;
import com.syrodor.syrodor.widget.RecyclerViewOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends BaseFragment {

    /**
     * Built in onCreateView and rebuilt on clear, always over mListUsers.
     */
    private SearchListAdapter mAdapter;
    private List<ProductDetails> mListProductDetails;

    private FavoriteUserAdapter mAdapterServer;
    /**
     * Server users plus a trailing footer or no-data row; null until the first submit, which keeps
     * load-more from running before any search.
     */
    private List<RegistrationRequesResponse> mListUsersServer;

    private RecyclerView rvSearch;
    private LinearLayoutManager mLayoutManager;

    private String mSearchQuery;
    private boolean mWebServiceCalling = false;
    /**
     * The last request sent, compared by reference with each reply.
     */
    private UserList mPendingRequest;
    /**
     * page_no is the page last asked for; total_page stays 1 until a successful reply sets it.
     */
    private int page_no = 1;
    private int total_page = 1;

    /**
     * One product per first name, in order of first appearance.
     */
    private List<ProductDetails> mListUsers;

    /**
     * Keeps a copy of the caller's list in the arguments, so that a fragment the system recreates
     * has it too; only distinct first names from it are shown as suggestions.
     */
    public static SearchUserFragment newInstance(List<ProductDetails> listProductDetails) {
        SearchUserFragment fragment = new SearchUserFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("PRODUCT_LIST", new ArrayList<>(listProductDetails));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initControls(view);
        mListProductDetails = getArguments().getParcelableArrayList("PRODUCT_LIST");

        // One entry per distinct first name
        mListUsers = new ArrayList<>();
        // Keeps the first product for each first name: Ann, Bob, Ann gives Ann, Bob.
        for (ProductDetails products : mListProductDetails) {
            boolean isAdded = false;
            for (ProductDetails productsAdded : mListUsers) {
                if (productsAdded.getFirstName().equals(products.getFirstName())) {
                    isAdded = true;
                    break;
                }
            }
            if (!isAdded) {
                mListUsers.add(products);
            }
        }

        mAdapter = new SearchListAdapter(getBaseActivity(), mListUsers, mListItemClickListener,
                2);
        rvSearch.setAdapter(mAdapter);
        mAdapter.flushFilter();

        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        rvSearch.setLayoutManager(mLayoutManager);
        rvSearch.setOnScrollListener(new RecyclerViewOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                // Needs no waiting request, an existing list and page_no below total_page.
                if (!mWebServiceCalling) {
                    if (mListUsersServer != null && page_no < total_page) {
                        page_no++;
                        // Later pages use mSearchQuery, which typing and suggestion clicks set;
                        // onSubmitSearch does not set it.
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
        mSearchQuery = query;
        // Only suggestions are filtered; server results are not.
        mAdapter.setFilter(query);
    }

    @Override
    public void onSubmitSearch(String query) {
        // The list and adapter must exist before the call, which appends its footer to them.
        mListUsersServer = new ArrayList<>();
        mAdapterServer = new FavoriteUserAdapter(getBaseActivity(), mListUsersServer, mListItemClickListenerServer);
        rvSearch.setAdapter(mAdapterServer);
        page_no = 1;

        callSuggestWebService(query);
    }

    @Override
    public void onClearSearch() {
        // Server results and paging state stay as they are.
        mAdapter = new SearchListAdapter(getBaseActivity(), mListUsers, mListItemClickListener, 2);
        rvSearch.setAdapter(mAdapter);
        mAdapter.flushFilter();
    }

    private void callSuggestWebService(String suggest) {
        // Set before the footer so load-more is blocked until the latest reply.
        mWebServiceCalling = true;
        addLoadMoreView();
        UserList userList = new UserList();
        userList.setShowProgressDialog(false);
        userList.setProgressCancellable(false);
        userList.setURL("http://api.tradeapp.example/?c=user&func=search_user");
        // A missing stored id is sent as "0".
        String userId = mPreferences.getString("UserId");
        if (userId == null) {
            userId = "0";
        }
        userList.setUserId(userId);
        userList.setPage(page_no);
        userList.setKeyword(suggest);

        // Stored before sending so the listener can match the reply.
        mPendingRequest = userList;
        HttpConnectionUtil.callWebService(userList, getBaseActivity(), mOnWebServiceCompleteListener);
    }

    private void addLoadMoreView() {
        // Appended last so the listener can drop it by removing the final element.
        RegistrationRequesResponse addNow = new RegistrationRequesResponse();
        addNow.isFooter = true;
        mListUsersServer.add(addNow);
        mAdapterServer.notifyDataSetChanged();
    }

    private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
        @Override
        public void onWebServiceComplete(BaseBean baseObject) {
            // Only the latest request's reply is taken: the reply to a search that a newer one
            // replaced would remove the new footer and add stale rows.
            if (baseObject != mPendingRequest) {
                return;
            }
            // Cleared only for the latest reply.
            mWebServiceCalling = false;
            // Drops this request's footer, the last element.
            mListUsersServer.remove(mListUsersServer.size() - 1);
            if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
                UserList users = (UserList) baseObject;
                List<RegistrationRequesResponse> listUsers = users.getListUsers();
                if (listUsers != null && listUsers.size() > 0) {
                    mListUsersServer.addAll(listUsers);
                } else if (mListUsersServer.size() == 0) {
                    // Only a first page with no users leaves the list empty here; an empty later
                    // page keeps earlier users.
                    RegistrationRequesResponse addNow = new RegistrationRequesResponse();
                    addNow.isNoData = true;
                    mListUsersServer.add(addNow);
                    mAdapterServer.setNoDataText(getString(R.string.no_search_result));
                }
                // Parsed from text; it decides whether scrolling asks for more. On failure, e.g. a
                // failed page 2 sets page_no back to 1 so the next scroll asks for page 2 again.
                total_page = Integer.parseInt(users.getTotalPage());
            } else if (page_no > 1) {
                // A failed next page is asked for again on the next scroll.
                page_no--;
            }
            mAdapterServer.notifyDataSetChanged();
        }
    };

    private BaseListener.OnListItemClickListener mListItemClickListener = new BaseListener.OnListItemClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onListItemButtonClick(View v, int position, ListItemClickedButtonEnum button, Object... baseBeans) {
            if (button == ListItemClickedButtonEnum.ROW_CLICK) {
                // With no query typed, the first name at the clicked position in mListUsers
                // becomes the query.
                if (mSearchQuery == null || (mSearchQuery != null && mSearchQuery.trim().length() == 0)) {
                    mSearchQuery = mListUsers.get(position).getFirstName();
                }
                // Runs a server search, whereas a suggestion click in the product search only
                // filters on the device.
                onSubmitSearch(mSearchQuery);
            }
        }
    };

    private BaseListener.OnListItemClickListener mListItemClickListenerServer = new BaseListener.OnListItemClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onListItemButtonClick(View v, final int position, ListItemClickedButtonEnum button, Object... baseBeans) {
            if (button == ListItemClickedButtonEnum.ROW_CLICK) {
                RegistrationRequesResponse user = mListUsersServer.get(position);
                // First name "Ann" and last name "Lee" give "Ann Lee".
                String userName = user.getFirstName() + " " + user.getLastName();
                ProfileOtherUserActivity.launch(getBaseActivity(), user.getUserId(), userName);
            }
        }
    };
}
