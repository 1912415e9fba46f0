package com.syrodor.syrodor.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.google.address.GPSTracker;
import com.syrodor.syrodor.google.address.MyGeoCoder;

public class GoogleMapAddressActivity extends BaseActivity {

	@SuppressLint("NewApi")
	public static void launchForResult(BaseActivity activity, BaseFragment baseFragment,
			int requestCode) {
		Intent intent = new Intent(activity, GoogleMapAddressActivity.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.startActivityForResult(baseFragment, intent, requestCode, null);
		} else {
			activity.startActivityForResult(baseFragment, intent, requestCode, null);
		}
	}

	/** private fields */
	private Handler mHandler = new Handler();
	private EditText mSearchEditText;
	private GoogleMap mGoogleMap;
	private MarkerOptions markOption;
	private Double mLatitude;
	private Double mLongitude;
	private String mAddress;
	private boolean isAddressFound;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map_address);

		/** action bar */
		Toolbar tbActionBar = (Toolbar) findViewById(R.id.toolbar);
		// Get Toolbar from the view
		// Set the support action bar to manipulate the app title and bar
		// elements
		setSupportActionBar(tbActionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.share_location));
		// Custom navigation icon
		tbActionBar.setNavigationIcon(R.drawable.ic_back_arrow);

		// Set up widget to show selected text from the tool bar.
		TextView actionBarTitleTextView = Utility
				.getActionBarTextView(tbActionBar);

		// Apply font medium to action bar title.
		if (actionBarTitleTextView != null) {
			actionBarTitleTextView.setTextColor(getResources().getColor(R.color.text_white));
			actionBarTitleTextView.setTypeface(App.getInstance().getFontMedium());
			actionBarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.text_size_toolbar));
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			int height = Utility.getStatusBarHeight(getResources());
			tbActionBar.setPadding(0, height, 0, 0);
		}

		findViewById(R.id.ibSearch).setOnClickListener(mClickListener);

		mSearchEditText = (EditText) findViewById(R.id.etLocation);

		SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		mGoogleMap = fragment.getMap();
		markOption = new MarkerOptions();
		mGoogleMap.setOnMapLongClickListener(mapClickListener);

		/** try to get the current lat long. */
		GPSTracker gps = new GPSTracker(mThisActivity);
		Location location = gps.getLocation();
		// check if a location is available
		if (location != null) {

			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			Thread locThread = new Thread(mLocationRunnable);
			locThread.start();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_product, menu);
		MenuItem mnuItem = menu.findItem(R.id.mnu_done);
		mnuItem.setTitle(getString(R.string.share_location));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home: {
			onBackPressed();
			break;
		}
		case R.id.mnu_done: {
			Intent intent = new Intent();
			intent.putExtra("address", mAddress);
			
			if(isAddressFound) {
				intent.putExtra("latitude", mLatitude);
				intent.putExtra("longitude", mLongitude);
			}
			
			setResult(RESULT_OK, intent);
			onBackPressed();
			break;
		}
		}

		return super.onOptionsItemSelected(item);
	}

	/** on map long click action listener */
	private GoogleMap.OnMapLongClickListener mapClickListener = new GoogleMap.OnMapLongClickListener() {

		@Override
		public void onMapLongClick(LatLng loc) {
			if (loc != null) {
				mLatitude = loc.latitude;
				mLongitude = loc.longitude;

				Thread locThread = new Thread(mLocationRunnable);
				locThread.start();
			} else {
				isAddressFound = false;
				Toast.makeText(mThisActivity, "Address not found.",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** search button click listener */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ibSearch) {
				Utility.hideKeyboard(mThisActivity);
				findLocationOnMap(mSearchEditText.getText().toString());
			}
		}
	};

	/**
	 * Used to redirect map to current location.
	 * 
	 * @param isMoveCamera
	 *            true in case of redirect.
	 */
	private void redirectMapAndCreateMarker(boolean isMoveCamera) {
		LatLng myLatLng = new LatLng(mLatitude, mLongitude);
		// clear the previous pins
		mGoogleMap.clear();
		markOption.position(myLatLng).title(mAddress);
		// adding marker
		mGoogleMap.addMarker(markOption);
		/* to hide soft keyboard. */
		mHandler.postDelayed(mRunnableHideKeyBoad, 500);

		mSearchEditText.setText(mAddress);

		if (isMoveCamera) {
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng,
					15.0f));

			// move camera upto a specific zoom level
			mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
		}
	}

	/**
	 * Location address finder on thread-runnable.
	 */
	private Runnable mLocationRunnable = new Runnable() {

		@Override
		public void run() {
			/** get the address from latitude and longitude */
			Address address = MyGeoCoder.getAddress(mThisActivity, mLatitude,
					mLongitude);
			isAddressFound = address != null;

			if (address != null) {
				if (address != null) {
					mAddress = "";

					if (address.getSubLocality() != null
							&& !address.getSubLocality().trim().equals("")) {
						mAddress += address.getSubLocality();
					}

					if (address.getLocality() != null
							&& !address.getLocality().trim().equals("")) {
						mAddress += (mAddress.length() > 0 ? ", " : "") + address.getLocality();
					}

					if (address.getPostalCode() != null
							&& !address.getPostalCode().trim().equals("")) {
						mAddress += (mAddress.length() > 0 ? ", " : "") + address.getPostalCode();
					}

				}
			} else {
				mAddress = "";
			}

			mThisActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					redirectMapAndCreateMarker(true);
				}
			});
		}
	};

	private void findLocationOnMap(final String address) {
		if (address != null && address.length() > 0) {
			// The lookup goes over the network, so it runs on a thread and the result is shown on
			// the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					final Address addmapped = MyGeoCoder.getAddress(mThisActivity, address);
					mThisActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (addmapped != null && mGoogleMap != null) {
								isAddressFound = true;
								mAddress = address;
								mLatitude = addmapped.getLatitude();
								mLongitude = addmapped.getLongitude();

								redirectMapAndCreateMarker(true);
							} else {
								isAddressFound = false;
								// show no address found message
								Toast.makeText(mThisActivity, "Address not found.",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}
	}

	/** Runnable to hide soft keyboard. */
	private Runnable mRunnableHideKeyBoad = new Runnable() {

		@Override
		public void run() {
			// hide the keyboard
			Utility.hideKeyboard(mThisActivity);
		}
	};

}
