/*
 * Shows the owner's view of one product in a toolbar plus three swipeable tabs: info, swaps and
 * bids, with the swap and bid counts in the tab titles. The product arrives as the
 * SELECTED_PRODUCT extra and is handed to MyProductTabSliderAdapter. The edit menu item opens
 * AddProductActivity with request code 1240; its result either reports a deletion back to the
 * caller or replaces the product in the adapter. Leaving by back always returns the current
 * product under "UPDATED_PRODUCT" with RESULT_OK.
 */
package com.syrodor.syrodor.products;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.syrodor.syrodor.MixPanelUtil;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.MyProductTabSliderAdapter;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.widget.SlidingTabLayout;

public class ProductOwnDetailsActivity extends BaseActivity {
	private Toolbar tbActionBar;
	private ViewPager pager;
	private SlidingTabLayout tabs;
	private ProductDetails mProductDetails;
	private MyProductTabSliderAdapter adapter;

	/**
	 * Extra key under which launchForResult stores the product and onCreate reads it back.
	 */
	public static String SELECTED_PRODUCT = "SELECTED_PRODUCT";

	/**
	 * Passes the given fragment to BaseActivity's fragment overload in both branches; the scene
	 * transition is added only on Lollipop and later.
	 */
	@SuppressLint("NewApi")
	public static void launchForResult(BaseActivity activity, BaseFragment fragment, View view,
			ProductDetails productSelected, int requestCode) {
		Intent intent = new Intent(activity, ProductOwnDetailsActivity.class);
		intent.putExtra(SELECTED_PRODUCT, productSelected);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, view,
					activity.getString(R.string.transition_own_product_details));
			activity.startActivityForResult(fragment, intent, requestCode, options.toBundle());
		} else {
			activity.startActivityForResult(fragment, intent, requestCode, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details_own);
		initControls();

		Intent intent = getIntent();
		if (intent != null) {
			// The product is needed for the title and tab labels below, so the activity must be
			// started with this extra.
			mProductDetails = intent.getParcelableExtra(SELECTED_PRODUCT);
		}

		setSupportActionBar(tbActionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(mProductDetails.getTitle());
		tbActionBar.setNavigationIcon(R.drawable.ic_back_arrow);

		TextView actionBarTitleTextView = Utility.getActionBarTextView(tbActionBar);
		if (actionBarTitleTextView != null) {
			actionBarTitleTextView.setTextColor(getResources().getColor(R.color.text_white));
			actionBarTitleTextView.setTypeface(App.getInstance().getFontMedium());
			actionBarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.text_size_toolbar));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int height = Utility.getStatusBarHeight(getResources());
			tbActionBar.setPadding(0, height, 0, 0);
		}

		// Tab titles are built once here: a swap count of 3 gives "3 " plus the swaps_text string.
		// They are not rebuilt when the product changes after an edit.
		String[] titles = {
				getString(R.string.info_text),
				mProductDetails.getSwapCount() + " " + getString(R.string.swaps_text),
				mProductDetails.getBidCount() + " " + getString(R.string.bids_text) };
		adapter = new MyProductTabSliderAdapter(getSupportFragmentManager(), titles, mProductDetails);
		pager.setAdapter(adapter);
		tabs.setDistributeEvenly(true);
		tabs.setViewPager(pager);
		// Every tab uses the same indicator color whatever its position.
		tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.slider_background_lighter_green);
			}
		});
		// Reports a visit under the screen name "My Product Page".
		MixPanelUtil.visitedScreen("My Product Page");
	}

	private void initControls() {
		tbActionBar = (Toolbar) findViewById(R.id.toolbar);
		tabs = (SlidingTabLayout) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit_product, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();
		switch (menuItemId) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.mnu_edit:
			// 1240 is the request code that onActivityResult checks for this edit result.
			AddProductActivity.launchForResult(mThisActivity, null, tbActionBar, 1240, 2, mProductDetails);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with no data or another result code are ignored.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 1240) {
				boolean isDeleted = data.getBooleanExtra("isDeleted", false);
				// A deletion is passed back to the caller as "isDeleted" with RESULT_OK before
				// this activity finishes.
				if (isDeleted) {
					Intent intent = new Intent();
					intent.putExtra("isDeleted", isDeleted);
					setResult(RESULT_OK, intent);
					finish();
				}
				// Replaces the product everywhere the adapter holds it, then asks the pager to
				// refresh its pages.
				mProductDetails = data.getParcelableExtra("UPDATED_PRODUCT");
				adapter.updateProductDetails(mProductDetails);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Sets RESULT_OK with the current product on every back press, edited or not, so the
		// caller can refresh from it.
		Intent intent = new Intent();
		intent.putExtra("UPDATED_PRODUCT", mProductDetails);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
}
