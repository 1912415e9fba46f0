package com.syrodor.syrodor.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.common.BaseFragment;

public class ChatActivity extends BaseActivity {

	@SuppressLint("NewApi")
	public static void launch(BaseActivity activity, SwapBidsInfo swapBidInfo,
			String swapOrBidType) {
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("SwapBidsInfo", swapBidInfo);
		intent.putExtra("swapOrBidType", swapOrBidType);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pan the window when the soft keyboard is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setContentView(R.layout.activity_other_user_profile);

		// Get Toolbar from the view
		Toolbar tbActionBar = (Toolbar) findViewById(R.id.toolbar);
		// Set the support action bar to manipulate the app title and bar
		// elements
		setSupportActionBar(tbActionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.profile));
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

		// this will return the intent, which activity has passed from previous
		// activity
		Intent intent = getIntent();
		// get the SwapBidsInfo(Parcelable) object, which user has passed
		// from previous activity
		SwapBidsInfo swapBidInfo = intent.getParcelableExtra("SwapBidsInfo");
		String swapOrBidType = intent.getStringExtra("swapOrBidType");

		String receiverName = swapBidInfo.getFirstName() + " " + swapBidInfo.getLastName();
		tbActionBar.setTitle(receiverName);

		// get the instance of fragment.
		BaseFragment fragmentChat = ChatFragment.newInstance(swapBidInfo,
				swapOrBidType);
		// get the instance of Fragment Manager to replace customize
		// fragment.
		FragmentManager fragmentManager = getSupportFragmentManager();
		// start transaction with this fragment manager
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		// replace fragment at required layout with defined fragment object
		transaction.replace(R.id.flContent, fragmentChat);
		transaction.commit();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home: {
			onBackPressed();
			break;
		}
		}

		return super.onOptionsItemSelected(item);
	}
}
