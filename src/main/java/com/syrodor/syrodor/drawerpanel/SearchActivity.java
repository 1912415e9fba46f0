/*
 * Runs a search screen with two pager tabs, products and users, whose fragments receive typed
 * text, submitted queries, clears and filter values. launch packs a product list and two flags
 * into the intent. onCreate reads them back, builds a SearchTabSliderAdapter over the pager and
 * wires up the toolbar, tabs and search box. In filter mode the search box and tabs start hidden
 * and the filter dialog opens at once; touching the inactive bar switches to search mode. Every
 * listener forwards through getCurrentFragment to the fragment at the pager's current position.
 */
package com.syrodor.syrodor.drawerpanel;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrodor.syrodor.MixPanelUtil;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.SearchTabSliderAdapter;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.widget.SlidingTabLayout;
import com.syrodor.syrodor.widget.rangeseekbar.RangeSeekBar;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    /* CONSTANTS */
    private static final String IS_FILTER = "IS_FILTER";
    private static final String MARKETPLACE_PRODUCT_LIST = "MARKETPLACE_PRODUCT_LIST";
    private static final String IS_LIST = "IS_LIST";
    /* LAYOUT FIELDS */
    private Toolbar tbActionBar;
    private FrameLayout flSearch;
    private FrameLayout flSearchDisabled;
    private SlidingTabLayout sliding_tabs;
    private ViewPager pager;
    private ImageButton ibClearSearch;
    private EditText etSearch;

    /* INSTANCE FIELDS */
    private SearchTabSliderAdapter mAdapter;
    private AlertDialog dialogFilter;
    /**
     * Forwards each change of the search text to the current tab's fragment as a live search,
     * including the empty text set by the clear button and by page changes.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s,
                                  int start,
                                  int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s,
                                      int start,
                                      int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A recreated screen restores the text before the pager has built its pages.
            if (getCurrentFragment() != null) {
                getCurrentFragment().onTextChangeSearch(s.toString());
            }
        }
    };
    /**
     * Acts only on the keyboard's search action with a non-blank query. The text is trimmed, so "
     * shoes " is sent as "shoes", while "   " returns false and leaves the default editor handling
     * in place.
     */
    private TextView.OnEditorActionListener mOnSearchClick = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            String query = etSearch.getText().toString().trim();
            if (actionId == EditorInfo.IME_ACTION_SEARCH && query.length() > 0) {
                getCurrentFragment().onSubmitSearch(query);
                handled = true;
            }

            return handled;
        }
    };
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            if (v == ibClearSearch) {
                // Setting empty text first fires the watcher with an empty string, and only then
                // does onClearSearch run on the same fragment.
                etSearch.setText("");
                getCurrentFragment().onClearSearch();
            }
        }
    };

    /**
     * Launches {@link SearchActivity}, with a scene transition from
     * transitionView on API level 21 and above when it is available,
     * otherwise with the default transition.
     *
     * @param activity         the invoking activity
     * @param transitionView   the view to be considered as the transition origin
     * @param isFilter         if filter pressed
     * @param isListProper     list flag passed on to the tab adapter
     * @param listProductDetails the list of product
     */

    @SuppressLint("NewApi")
    public static void launch(BaseActivity activity,
                              View transitionView,
                              ArrayList<ProductDetails> listProductDetails,
                              boolean isFilter,
                              boolean isListProper) {

        // onCreate reads these extras back under the same keys, so the keys and their types must
        // stay in step with it.
        Intent viewAllIntent = new Intent(activity, SearchActivity.class);
        viewAllIntent.putExtra(IS_FILTER, isFilter);
        viewAllIntent.putExtra(IS_LIST, isListProper);
        viewAllIntent.putParcelableArrayListExtra(MARKETPLACE_PRODUCT_LIST, listProductDetails);

        // The scene transition needs both API 21 and a non-null view. The shared element name
        // comes from the transition_add_product string and is matched against a view with that
        // name in this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && transitionView != null) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity,
                    transitionView, activity.getString(R.string.transition_add_product));
            activity.startActivity(viewAllIntent, options.toBundle());
        } else {
            activity.startActivity(viewAllIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initControls();

        // initControls must run before this line, because tbActionBar stays null until it does.
        setSupportActionBar(tbActionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.filter));
        tbActionBar.setNavigationIcon(R.drawable.ic_back_arrow);

        TextView actionBarTitleTextView = Utility.getActionBarTextView(tbActionBar);
        if (null != actionBarTitleTextView) {
            actionBarTitleTextView.setTextColor(getResources().getColor(R.color.text_white));
            actionBarTitleTextView.setTypeface(App.getInstance().getFontMedium());
            actionBarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.text_size_toolbar));
        }

        // On API 21 and above, the toolbar's top padding is set to the status bar height so its
        // content sits below the status bar. Earlier versions keep the layout's padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int height = Utility.getStatusBarHeight(getResources());
            tbActionBar.setPadding(0,
                    height, 0,
                    0);
        }

        boolean isFilter = getIntent().getBooleanExtra(IS_FILTER, false);
        boolean isList = getIntent().getBooleanExtra(IS_LIST, false);

        // Filter mode shows the inactive bar in place of the search box and tab strip, and opens
        // the filter dialog before the adapter exists. Its OK handler only reaches the adapter
        // once the user presses OK.
        if (isFilter) {
            flSearchDisabled.setVisibility(View.VISIBLE);
            flSearch.setVisibility(View.GONE);
            sliding_tabs.setVisibility(View.GONE);
            showFilterDialog();
        }

        ArrayList<ProductDetails> listProductDetails = getIntent().getParcelableArrayListExtra(MARKETPLACE_PRODUCT_LIST);


        String[] titles = {getString(R.string.products_tab_title), getString(R.string.users_tab_title)};
        // Tab 0 is products and tab 1 is users. getCurrentFragment relies on the adapter's
        // getFragment to map a pager position back to a fragment.
        mAdapter = new SearchTabSliderAdapter(getSupportFragmentManager(), titles, listProductDetails,
                isFilter, isList);

        pager.setAdapter(mAdapter);
        sliding_tabs.setDistributeEvenly(true);

		/* set viewpager as slide tab layout */
        sliding_tabs.setViewPager(pager);
		/* set slidertab color */
        sliding_tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.slider_background_lighter_green);
            }
        });

        ibClearSearch.setOnClickListener(mClickListener);
        etSearch.addTextChangedListener(mTextWatcher);
        etSearch.setOnEditorActionListener(mOnSearchClick);

        sliding_tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Clearing the text here also runs the watcher, which sends an empty search to the
            // fragment then current in the pager.
            @Override
            public void onPageSelected(int position) {

				/* when another page is selected, clear the edit text */
                etSearch.setText("");
            }
        });

		/* for visibility of search */
        flSearchDisabled.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Switches the screen to search mode. Returning false leaves the touch event
                // unconsumed.
                flSearchDisabled.setVisibility(View.GONE);
                flSearch.setVisibility(View.VISIBLE);
                sliding_tabs.setVisibility(View.VISIBLE);
                etSearch.requestFocus();
                // isFilter is the launch flag, so in filter mode the adapter's flag becomes false.
                // notifyDataSetChanged then makes the pager refresh its pages for plain search.
                mAdapter.setIsFilter(!isFilter);
                mAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // The visit is recorded only when the screen was opened for a plain search.
        if (!isFilter) {
            MixPanelUtil.visitedScreen("Search");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The filter targets the products tab, so the pager moves to position 0 first. An
            // existing dialog is shown again instead of rebuilt, so its inflated range bars keep
            // their earlier positions.
            case R.id.mnu_filter:
                pager.setCurrentItem(0);
                if (dialogFilter != null) {
                    dialogFilter.show();
                } else {
                    showFilterDialog();
                }
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Both handled cases still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Initializes the view references.
     */
    private void initControls() {
        tbActionBar = (Toolbar) findViewById(R.id.toolbar);

        flSearchDisabled = (FrameLayout) findViewById(R.id.flSearchDisabled);
        flSearch = (FrameLayout) findViewById(R.id.flSearch);

        sliding_tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        ibClearSearch = (ImageButton) findViewById(R.id.ibClearSearch);

        etSearch = (EditText) findViewById(R.id.etSearch);

    }

    /**
     * Can return null while the adapter has not yet built the fragment for the current position,
     * as the watcher's check notes.
     */
    private BaseFragment getCurrentFragment() {
        int index = pager.getCurrentItem();
        return mAdapter.getFragment(index);
    }

    /**
     * This method shows the dialog box for filter.
     */
    @SuppressLint("InflateParams")
    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_filter, null);
        builder.setView(view);

        TextView tvPriceRange = (TextView) view.findViewById(R.id.tvPriceRange);
        TextView tvDistanceRange = (TextView) view.findViewById(R.id.tvDistanceRange);

        tvPriceRange.setTypeface(App.getInstance().getFontNormal());
        tvDistanceRange.setTypeface(App.getInstance().getFontNormal());

		/*Initialize price range */
        final RangeSeekBar rangebarPrice = (RangeSeekBar) view.findViewById(R.id.rangebarPrice);
        // setRangeType sets which values each bar offers, and the OK handler reads them back as
        // pin labels.
        rangebarPrice.setRangeType("price");

		/*Initialize distance range */
        final RangeSeekBar rangebarDistance = (RangeSeekBar) view.findViewById(R.id.rangebarDistance);
        rangebarDistance.setRangeType("distance");

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog,
                                        int which) {

                        dialog.dismiss();
                        // The selected min and max values are truncated to int and used as pin
                        // indices. Each pin's label is then parsed as a float, so a label that is
                        // not a number makes parseFloat throw NumberFormatException.
                        int leftIndex = rangebarPrice.getSelectedMinValue().intValue();
                        int rightIndex = rangebarPrice.getSelectedMaxValue().intValue();

                        float getselectedMinPrice = Float.parseFloat(rangebarPrice.getPinValue(leftIndex));
                        float getselectedMaxPrice = Float.parseFloat(rangebarPrice.getPinValue(rightIndex));

                        // Only the distance bar's upper value is read, and the lower distance
                        // bound is always sent as 0.0F.
                        float getselectedMaxDistance = Float.parseFloat(rangebarDistance.getPinValue(rangebarDistance
                                .getSelectedMaxValue().intValue()));

                        // Arguments go in the order min price, max price, min distance, max
                        // distance, to whichever tab is current; after the menu path that is the
                        // products tab.
                        getCurrentFragment().onFilterClicked(getselectedMinPrice, getselectedMaxPrice, 0.0F, getselectedMaxDistance);
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Kept in dialogFilter so the filter menu item can show the same dialog again.
        dialogFilter = builder.create();
        dialogFilter.show();
    }
}
