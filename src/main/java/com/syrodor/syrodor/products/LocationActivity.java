/*
 * Lets the user pick a place by typing, and hands the chosen address back to the activity that
 * started it. Each text change starts a background GetLocationTask, which fetches suggestion rows
 * (maps keyed by "description") and posts them to the UI thread as the dropdown adapter. Picking a
 * row geocodes its description; on success the address, latitude and longitude are stored in the
 * three fields and onBackPressed returns them as result extras. launchForResult is the entry point
 * and adds a scene transition on Lollipop and later when a view is given.
 */
package com.syrodor.syrodor.products;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.FilterWithSpaceAdapter;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.google.address.AutoSuggestionLocation;
import com.syrodor.syrodor.google.address.MyGeoCoder;

import java.util.HashMap;
import java.util.List;

/**
 * The three fields stay null until a suggestion is picked and geocoded, and onBackPressed uses
 * mAddressProduct being non-null as the sign that there is a result to return.
 */
public class LocationActivity extends BaseActivity {
	private AutoCompleteTextView atvLocation;
	private ImageButton ibClearSearch;
	private String mAddressProduct, mLatitude, mLongitude;

	/**
	 * Uses the fragment overload of BaseActivity when a fragment is given, else the activity's
	 * own; without a transition view or before Lollipop, no options bundle is passed.
	 */
	@SuppressLint("NewApi")
	public static void launchForResult(BaseActivity activity, BaseFragment fragment, View transitionView,
			int requestCode) {
		Intent intent = new Intent(activity, LocationActivity.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && transitionView != null) {
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, transitionView,
					activity.getString(R.string.transition_add_product));
			if (fragment != null) {
				activity.startActivityForResult(fragment, intent, requestCode, options.toBundle());
			} else {
				activity.startActivityForResult(intent, requestCode, options.toBundle());
			}
		} else {
			if (fragment != null) {
				activity.startActivityForResult(fragment, intent, requestCode, null);
			} else {
				activity.startActivityForResult(intent, requestCode);
			}
		}
		activity.overridePendingTransition(R.anim.slide_up_dialog, R.anim.slide_down_out_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the keyboard on entry so the user can start typing at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setContentView(R.layout.activity_location);
		atvLocation = (AutoCompleteTextView) findViewById(R.id.atvLocation);
		ibClearSearch = (ImageButton) findViewById(R.id.ibClearSearch);

		Toolbar tbActionBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(tbActionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.other));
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

		// A threshold of 1 lets the dropdown show after the first character typed.
		atvLocation.setThreshold(1);
		atvLocation.addTextChangedListener(mTextWatcher);
		atvLocation.setOnItemClickListener(mItemClickListener);
		ibClearSearch.setOnClickListener(mClickListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();
		switch (menuItemId) {
		case android.R.id.home:
			// Goes through onBackPressed so that a chosen address is returned even when leaving by
			// the toolbar arrow.
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// When nothing was picked no result is set, so the caller gets the default RESULT_CANCELED
		// with no extras; latitude and longitude are returned as strings from String.valueOf.
		if (mAddressProduct != null) {
			Intent intent = new Intent();
			intent.putExtra("mAddressProduct", mAddressProduct);
			intent.putExtra("mLatitude", mLatitude);
			intent.putExtra("mLongitude", mLongitude);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_up_dialog, R.anim.slide_down_out_dialog);
	}

	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		@SuppressLint("NewApi")
		public void onClick(View view) {
			if (view == ibClearSearch) {
				// Clearing fires onTextChanged too, so a lookup for the empty text is started.
				atvLocation.setText("");
			}
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Starts a new thread for every change, so several lookups can run at once and finish
			// in any order; the check in GetLocationTask keeps only the one matching the current
			// text.
			Thread locThread = new Thread(new GetLocationTask(s.toString()));
			locThread.start();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> selectedLocation = (HashMap<String, String>) parent.getItemAtPosition(position);
			mAddressProduct = selectedLocation.get("description");
			// This setText fires mTextWatcher again and starts one more lookup for the chosen
			// description.
			atvLocation.setText(mAddressProduct);
			Address geoAddress = MyGeoCoder.getAddress(mThisActivity, mAddressProduct);
			// If geocoding gives no address, the activity stays open with mAddressProduct set but
			// no coordinates; a later back press then returns the address with whatever latitude
			// and longitude were stored before, possibly null.
			if (geoAddress != null) {
				mLatitude = String.valueOf(geoAddress.getLatitude());
				mLongitude = String.valueOf(geoAddress.getLongitude());
				onBackPressed();
			}
		}
	};

	/**
	 * Runs off the UI thread and keeps the text it was started for, so its results can be matched
	 * against the field when they arrive.
	 */
	private class GetLocationTask implements Runnable {

		private String locationText;

		private GetLocationTask(String locationText) {
			this.locationText = locationText;
		}

		@Override
		public void run() {
			AutoSuggestionLocation autoSuggestion = new AutoSuggestionLocation();
			final List<HashMap<String, String>> listLocationSuggestion = autoSuggestion.getLocations(mThisActivity,
					locationText);
			// A null list leaves the current adapter and dropdown unchanged.
			if (listLocationSuggestion != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Suggestions for text that has changed since are dropped, as they may come
						// after the ones for the current text.
						if (!locationText.equals(atvLocation.getText().toString())) {
							return;
						}
						// A fresh adapter is built for each accepted result instead of updating
						// the old one.
						FilterWithSpaceAdapter<HashMap<String, String>> adapter = new FilterWithSpaceAdapter<HashMap<String, String>>(
								mThisActivity, R.layout.row_spinner, R.id.tvSpinnerItem, listLocationSuggestion);
						atvLocation.setAdapter(adapter);
					}
				});
			}
		}
	}
}
