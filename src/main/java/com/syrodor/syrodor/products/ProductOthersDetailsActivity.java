/*
 * Shows another user's listing and lets the viewer favourite, share, report, call, buy or offer a
 * swap for it. The details arrive either as a parcelled product from launchForResult or are
 * fetched by deal id after launch. In both cases setValueToViews fills the screen from
 * mProductDetails, which every handler then reads. Buying and swapping each post a request, and on
 * success open a chat about the new bid or swap. The swap dialog pages through the viewer's own
 * products, keeps running totals of the ticked rows, and can add a new product through a child
 * activity whose result is inserted at the top of the list.
 */
package com.syrodor.syrodor.products;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrodor.syrodor.MixPanelUtil;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.ImagePagerAdapter;
import com.syrodor.syrodor.adapters.SwapOffersAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.DealPhotos;
import com.syrodor.syrodor.bean.MyProducts;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.chat.ChatActivity;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.google.address.GPSTracker;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.loginregistration.SkipLoginRegistrationActivity;
import com.syrodor.syrodor.profile.ProfileOtherUserActivity;
import com.syrodor.syrodor.widget.CirclePageIndicator;
import com.syrodor.syrodor.widget.DialogMenu;
import com.syrodor.syrodor.widget.RecyclerViewOnScrollListener;
import com.syrodor.syrodor.widget.ViewPagerCustomDuration;
import com.syrodor.syrodor.widget.ZoomPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class ProductOthersDetailsActivity extends BaseActivity {
	private View.OnClickListener mClickListener;
	private ImageButton ibCall;
	private TextView tvTitle, tvDescription, tvSwapCount, tvBidCount, tvPrice, tvLocation,
			tvProductOwnerName, tvDayPosted, tvBuy, tvSwap, tvDistance;
	private ImageView ivFavorites, ivShare, ivCross, ivNoImage;
	private RelativeLayout rlCrossFavoriteShare, llUserDetails, rlAddNewProduct;
	private FrameLayout flImagePager;
	private LinearLayout llProductHeader;
	private ViewPagerCustomDuration vpImagePager;
	private CirclePageIndicator cpiCircleIndicator;
	private ImagePagerAdapter mSliderAdapter;
	private ProductDetails mProductDetails;
	/**
	 * Extra keys shared by launch, launchForResult and onCreate. launch sends a deal id,
	 * launchForResult sends a parcelled product, and both send a user id and user name.
	 */
	private static final String USER_ID = "USER_ID";
	private static final String USER_NAME = "USER_NAME";
	private static final String DEAL_ID = "DEAL_ID";
	private static String SELECTED_PRODUCT = "SELECTED_PRODUCT";
	/**
	 * mUserName is the owner name used when the bean has no first name. mUserId suppresses the
	 * profile link for that user.
	 */
	private String mUserId, mUserName, mDealId;
	private BaseListener.OnListItemClickListener mListenerImagePager;
	private BaseListener.OnWebServiceCompleteListener<BaseBean> mProductDetailsWebServiceCompleteListener;
	
	private ImageButton ibAddProduct;
	
	/**
	 * The current swap dialog. Its views are kept in fields so the checkbox, paging and result
	 * callbacks can reach them after showSwapDialog returns.
	 */
	private Dialog mSwapDialog;
	/**
	 * Running totals for the swap dialog. showSwapDialog resets them, and each checkbox change
	 * adds or subtracts one row's count and price.
	 */
	private int mTotalSwapItemSelected = 0;
	private Double mTotalAmountItemSelected = 0.0;
	private TextView tvTotalProduct, tvTotalPrice;
	/**
	 * Rows of the swap dialog. While a page load is in flight the list ends with one footer row,
	 * which the load callback removes.
	 */
	private List<ProductDetails> mListProducts = new ArrayList<ProductDetails>();
  private SwapOffersAdapter mSwapOfferAdapter;
	/**
	 * True from callMyProductsWebService until its callback runs, so scroll-triggered loads never
	 * overlap.
	 */
	private boolean mWebServiceCalling = false;
	/**
	 * The 1-based page last requested, next to the page count from the latest response. Loads stop
	 * once page_no reaches total_page.
	 */
	private int page_no = 1;
	private int total_page = 1;
	private BaseListener.OnCheckboxChangeListener mOnCheckboxChangeListener;
	
	private View.OnClickListener mDialogClickListener;
	private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener;
	private BaseListener.OnWebServiceCompleteListener<BaseBean> mSwapWebServiceCompleteListener;
	private BaseListener.OnWebServiceCompleteListener<BaseBean> mBuyWebServiceCompleteListener;
	
	/**
	 * Opens the screen with only a deal id, so onCreate must fetch the details. On Lollipop and
	 * later with a non-null view, a shared-element transition under the marketplace transition
	 * name animates from that view; otherwise a plain start is used.
	 */
	@SuppressLint("NewApi") 
	public static void launch(BaseActivity activity, String deal_id,
			View transitionView, String user_id, String user_name) {

		Intent intent = new Intent(activity, ProductOthersDetailsActivity.class);
		intent.putExtra(USER_ID, user_id);
		intent.putExtra(USER_NAME, user_name);
		intent.putExtra(DEAL_ID, deal_id);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && transitionView != null) {
			ActivityOptions options = ActivityOptions
					.makeSceneTransitionAnimation(activity, transitionView,
							activity.getString(R.string.transition_marketplace_product));
			activity.startActivity(intent, options.toBundle());
		} else {
			activity.startActivity(intent);
		}
	}

	/**
	 * Opens the screen with a full parcelled product, so onCreate shows it without a request. The
	 * result, the favourite flag set in onBackPressed, goes to the given fragment under
	 * requestCode. No deal id extra is sent, and the transition rule matches launch.
	 */
	@SuppressLint("NewApi") 
	public static void launchForResult(BaseActivity activity,
			BaseFragment fragment, View transitionView,
			ProductDetails productSelected,
			String user_id, String user_name, int requestCode) {
		Intent intent = new Intent(activity, ProductOthersDetailsActivity.class);
		intent.putExtra(SELECTED_PRODUCT, productSelected);
		intent.putExtra(USER_ID, user_id);
		intent.putExtra(USER_NAME, user_name);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && transitionView != null) {
			ActivityOptions options = ActivityOptions
					.makeSceneTransitionAnimation(activity, transitionView,
							activity.getString(R.string.transition_marketplace_product));
			activity.startActivityForResult(fragment, intent, requestCode, options.toBundle());
		} else {
			activity.startActivityForResult(fragment, intent, requestCode, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details_others);

		// A single listener serves every control on the main screen and branches on the identity
		// of the tapped view.
		mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == ivFavorites) {
					// Favouriting, opening the profile, swapping and buying need a signed-in user.
					// When the stored IsLoggedIn flag is false, the user is sent to the
					// login/registration screen instead.
					if (!mPreferences.getBoolean("IsLoggedIn", false)) {
						SkipLoginRegistrationActivity.launch(mThisActivity);
					} else {
						// The icon and local flag flip at once, and the request goes out without
						// waiting for a reply. The flag compares ignoring case: "YES" sends "No"
						// and shows the white icon, while null or anything else sends "Yes".
						String favorite = mProductDetails.getIsFavoured();
						if (favorite != null && favorite.equalsIgnoreCase("yes")) {
							callFavoritesService("No");
							mProductDetails.setIsFavoured("No");
							ivFavorites.setImageResource(R.drawable.ic_favorite_white);
						} else {
							callFavoritesService("Yes");
							mProductDetails.setIsFavoured("Yes");
							ivFavorites.setImageResource(R.drawable.ic_favorite_red);
						}
					}
				} else if (v == ivShare) {
					showShareDialog();
				} else if (v == ivCross) {
					onBackPressed();
				} else if (v == llUserDetails) {
					if (!mPreferences.getBoolean("IsLoggedIn", false)) {
						SkipLoginRegistrationActivity.launch(mThisActivity);
					} else {
						String user_id = mProductDetails.getUserId();
						// The profile opens only when the owner is neither the signed-in user nor
						// the user id passed in the intent; otherwise the tap does nothing.
						if (!user_id.equalsIgnoreCase(mPreferences
								.getString("UserId"))
								&& !user_id.equalsIgnoreCase(mUserId)) {
							String user_name = mProductDetails.getFirstName()
									+ " " + mProductDetails.getLastName();
							ProfileOtherUserActivity.launch(mThisActivity, user_id,
									user_name);
						}
					}
				} else if (v == tvSwap) {
					if (!mPreferences.getBoolean("IsLoggedIn", false)) {
						SkipLoginRegistrationActivity.launch(mThisActivity);
					} else {
						showSwapDialog();
					}
				} else if (v == tvBuy) {
					if (!mPreferences.getBoolean("IsLoggedIn", false)) {
						SkipLoginRegistrationActivity.launch(mThisActivity);
					} else {
						callBuyDealWebService();
					}
				} else if (v == llProductHeader) {
					showTitleDescDialog(mProductDetails.getTitle(), mProductDetails.getDescription());
				} else if (v == ibCall) {
					// ACTION_CALL dials the owner's number directly. setValueToViews disables this
					// button when the phone is null or blank.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mProductDetails.getPhone()));
		      startActivity(callIntent);
		    }
			}
		};

		// The full-screen viewer receives every photo of the deal in list order plus the tapped
		// position, so it opens on the photo that was tapped.
		mListenerImagePager = new BaseListener.OnListItemClickListener() {

			@Override
			public void onListItemButtonClick(View view, int pos,
					ListItemClickedButtonEnum clickedButton,
					Object... baseBeans) {
				ArrayList<String> listPhoto = new ArrayList<String>();
				for (DealPhotos photos : mProductDetails.getListDealPhotos()) {
					listPhoto.add(photos.getDealPhoto());
				}
				ImageFullScreenActivity.launch(mThisActivity, view, listPhoto, pos);
			}
		};

		// Replaces mProductDetails with the fetched bean and renders it. Any status other than
		// SUCCESS (ignoring case) leaves the screen unfilled.
		mProductDetailsWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {

			@Override
			public void onWebServiceComplete(BaseBean baseObject) {
				if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
					mProductDetails = (ProductDetails) baseObject;
					setValueToViews();
				}
			}
		};

		// initControls must run before the layout changes and listener wiring below, because they
		// use the views it looks up.
		initControls();
		
		App.getInstance().setListMyProducts(null);// clear the cached list of own products
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// offset below the status bar
			FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) rlCrossFavoriteShare
					.getLayoutParams();
			int height = Utility.getStatusBarHeight(getResources());
			layoutParam.setMargins(0, height, 0, 0);
			rlCrossFavoriteShare.setLayoutParams(layoutParam);
		}
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) flImagePager
				.getLayoutParams();
		// Gives the image pager a 4:3 box across the full screen width. The double cast keeps
		// 480/640 from being integer division, which would give 0. Example: a width of 1080 gives
		// 1080 × 0.75 = 810 px of height.
		Double screen_width = (double) App.getInstance().getScreen_width();
		Double height = screen_width * (480 / (double) 640);
		layoutParam.height = height.intValue();
		flImagePager.setLayoutParams(layoutParam);

		Intent intent = getIntent();
		mProductDetails = intent
				.getParcelableExtra(SELECTED_PRODUCT);
		mUserId = intent.getStringExtra(USER_ID);
		mUserName = intent.getStringExtra(USER_NAME);
		mDealId = intent.getStringExtra(DEAL_ID);
		// A parcelled product takes precedence over a deal id. With neither, nothing is rendered
		// or fetched.
		if (mProductDetails != null) {
			setValueToViews();
		} else if (mDealId != null) {
			callProductDetailsService(
					mPreferences.getString("UserId"), mDealId);
		}

		ivFavorites.setOnClickListener(mClickListener);
		ivCross.setOnClickListener(mClickListener);
		ivShare.setOnClickListener(mClickListener);
		llUserDetails.setOnClickListener(mClickListener);
		ibCall.setOnClickListener(mClickListener);
		tvBuy.setOnClickListener(mClickListener);
		tvSwap.setOnClickListener(mClickListener);
		llProductHeader.setOnClickListener(mClickListener);
		MixPanelUtil.visitedScreen("Product Page");
	}

	/**
	 * Looks up the main-screen views and applies the app's fonts. Everything that touches these
	 * fields depends on this having run.
	 */
	private void initControls() {
	  llProductHeader = (LinearLayout) findViewById(R.id.llProductHeader);
		flImagePager = (FrameLayout) findViewById(R.id.flImagePager);
		rlCrossFavoriteShare = (RelativeLayout) findViewById(R.id.rlCrossFavoriteShare);
		llUserDetails = (RelativeLayout) findViewById(R.id.llUserDetails);
		vpImagePager = (ViewPagerCustomDuration) findViewById(R.id.vpImagePager);
		cpiCircleIndicator = (CirclePageIndicator) findViewById(R.id.cpiCircleIndicator);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvSwapCount = (TextView) findViewById(R.id.tvSwapCount);
		tvBidCount = (TextView) findViewById(R.id.tvBidCount);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvProductOwnerName = (TextView) findViewById(R.id.tvProductOwnerName);
		tvDayPosted = (TextView) findViewById(R.id.tvDayPosted);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvDistance = (TextView) findViewById(R.id.tvDistance);

		ivCross = (ImageView) findViewById(R.id.ivCross);
		ivFavorites = (ImageView) findViewById(R.id.ivFavorites);
		ivNoImage = (ImageView) findViewById(R.id.ivNoImage);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		ibCall = (ImageButton) findViewById(R.id.ibCall);
		tvBuy = (TextView) findViewById(R.id.tvBuy);
		tvSwap = (TextView) findViewById(R.id.tvSwap);

		tvTitle.setTypeface(App.getInstance().getFontBold());
		tvDescription.setTypeface(App.getInstance().getFontNormal());
		tvDistance.setTypeface(App.getInstance().getFontNormal());
		tvSwapCount.setTypeface(App.getInstance().getFontNormal());
		tvBidCount.setTypeface(App.getInstance().getFontNormal());
		tvPrice.setTypeface(App.getInstance().getFontNormal());
		tvProductOwnerName.setTypeface(App.getInstance().getFontNormal());
		tvDayPosted.setTypeface(App.getInstance().getFontNormal());
		tvLocation.setTypeface(App.getInstance().getFontNormal());
		tvBuy.setTypeface(App.getInstance().getFontNormal());
		tvSwap.setTypeface(App.getInstance().getFontNormal());
		// Lets a long description scroll inside its own view.
		tvDescription.setMovementMethod(new ScrollingMovementMethod());
	}

	/**
	 * Renders mProductDetails into the views. It is called from onCreate for a parcelled product,
	 * or from the details callback after a fetch.
	 */
	@SuppressLint("DefaultLocale") 
	private void setValueToViews() {
		String isSwap = mProductDetails.getIsSwap();
		String isBuy = mProductDetails.getIsBuy();
		tvTitle.setText(mProductDetails.getTitle());
		tvDescription.setText(mProductDetails.getDescription());
		// Shows the price as bold dark text followed by a grey euro sign from the HTML entity.
		tvPrice.setText(Html
				.fromHtml("<font color=#141414><b> "
						+ mProductDetails.getPrice()
						+ " </b></font>"
						+ " <font color=gray>&#8364;</font>"));
		// Swap and bid counts are summed into one offer figure, with the singular label only for
		// exactly 1. Example: 2 swaps and 1 bid show "3" with the plural label, and 0 also uses
		// the plural.
		final int offer = mProductDetails.getSwapCount()
				+ mProductDetails.getBidCount();
		tvSwapCount.setText(
				Html.fromHtml("<font color=#141414><b>"
				+ offer + "</b></font>" 
				+ " <font color=gray>"
				+ ((offer == 1) ? getString(R.string.offer_text)
										: getString(R.string.offers_text)) + "</font>"),
				TextView.BufferType.SPANNABLE);
		// For a buyable item whose trimmed price is "0", the offer count is replaced by the
		// give-away label.
		if (isBuy != null && isBuy.equalsIgnoreCase("yes")) {
			if (mProductDetails.getPrice().trim().equalsIgnoreCase("0")) {
				tvSwapCount
						.setText(Html.fromHtml("<font color=#141414>"
								+ getString(R.string.give_away) + "</font>"));
			}
		}
		if (mProductDetails.getFirstName() == null) {
			tvProductOwnerName.setText(mUserName);
		} else {
			tvProductOwnerName.setText(mProductDetails.getFirstName() + " "
					+ mProductDetails.getLastName());
		}
		tvLocation.setText(mProductDetails.getProductAddress());
		// The distance is shown only when the server's flag is exactly 1; otherwise the text is
		// cleared.
		if (mProductDetails.getIsDistance() == 1) {
			tvDistance
					.setText(String.valueOf(mProductDetails.getDistance())
							+ " " + getString(R.string.km_away));
		} else {
			tvDistance.setText("");
		}
		String favorite = mProductDetails.getIsFavoured();
		if (favorite != null && favorite.equalsIgnoreCase("yes")) {
			ivFavorites.setImageResource(R.drawable.ic_favorite_red);
		} else {
			ivFavorites.setImageResource(R.drawable.ic_favorite_white);
		}

		// Buttons are dimmed to half alpha and disabled only for an explicit "no" (ignoring case);
		// null or any other value leaves them active. Nothing in this method re-enables them.
		if (isSwap != null && isSwap.equalsIgnoreCase("no")) {
			tvSwap.setEnabled(false);
			tvSwap.setAlpha(0.5f);
		}
		if (isBuy != null && isBuy.equalsIgnoreCase("no")) {
			tvBuy.setEnabled(false);
			tvBuy.setAlpha(0.5f);
		}
		String phone = mProductDetails.getPhone();
		if(phone == null || (phone != null && phone.trim().length() == 0)) {
			ibCall.setEnabled(false);
			ibCall.setAlpha(0.5f);
		}
		ArrayList<DealPhotos> listDealPhotos = mProductDetails
				.getListDealPhotos();
		// With no photos, a placeholder image becomes visible while the pager still gets an
		// adapter over the empty list.
		if (listDealPhotos.size() == 0) {
			ivNoImage.setVisibility(View.VISIBLE);
		}
		mSliderAdapter = new ImagePagerAdapter(mThisActivity,
				listDealPhotos, mListenerImagePager);
		vpImagePager.setAdapter(mSliderAdapter);
		vpImagePager.setScrollDurationFactor(2.0);
		vpImagePager.setPageTransformer(true, new ZoomPageTransformer());
		// Page dots are attached only when there is more than one photo.
		if (listDealPhotos.size() > 1) {
			cpiCircleIndicator.setViewPager(vpImagePager);
			cpiCircleIndicator.setPageFillColor(getResources());
		}

		// The server's relative-time text is mapped to a localized label by keyword. Plural
		// keywords are tested before their singular forms because the singular is a substring: "3
		// hours ago" contains "hour", so testing "hour" first would pick the singular label.
		String timeDiffProduct = mProductDetails.getTimeDiff().toLowerCase();
		String timeDiffShowing = null;
		if(timeDiffProduct.contains("now")){
			timeDiffShowing = getString(R.string.now);
		}else if(timeDiffProduct.contains("second")){
			timeDiffShowing = getString(R.string.seconds_ago);
		}else if(timeDiffProduct.contains("minutes")){
			timeDiffShowing = getString(R.string.minutes_ago);
		}else if(timeDiffProduct.contains("minute")){
			timeDiffShowing = getString(R.string.minute_ago);
		}else if(timeDiffProduct.contains("hours")){
			timeDiffShowing = getString(R.string.hours_ago);
		}else if(timeDiffProduct.contains("hour")){
			timeDiffShowing = getString(R.string.hour_ago);
		}else if(timeDiffProduct.contains("days")){
			timeDiffShowing = getString(R.string.days_ago);
		}else if(timeDiffProduct.contains("day")){
			timeDiffShowing = getString(R.string.day_ago);
		}else if(timeDiffProduct.contains("months")){
			timeDiffShowing = getString(R.string.months_ago);
		}else if(timeDiffProduct.contains("month")){
			timeDiffShowing = getString(R.string.month_ago);
		}
		// Utility.extractInt returning -100 means no count was found, so the label stands alone,
		// as for "now". Otherwise the count goes in front, as "3" before the hours label.
		int time = Utility.extractInt(timeDiffProduct);
		if(time != -100){// prefix the count when one was extracted
			timeDiffShowing = time + " " + timeDiffShowing;
		}
		tvDayPosted.setText(timeDiffShowing);
	}

	/**
	 * Fetches one deal for the given user and deal id behind a non-cancellable progress dialog.
	 * Latitude and longitude are added only when GPSTracker returns a location, and the reply goes
	 * to mProductDetailsWebServiceCompleteListener.
	 */
	private void callProductDetailsService(String user_id, String deal_id) {
		ProductDetails productDetails = new ProductDetails();
		productDetails.setShowProgressDialog(true);
		productDetails.setProgressCancellable(false);
		productDetails.setURL("http://api.tradeapp.example/?c=deal&func=get_deal_info");
		productDetails.setUserId(user_id);
		productDetails.setDealId(deal_id);
		Location location = new GPSTracker(mThisActivity).getLocation();
		if (location != null) {
			productDetails
					.setLatitude(String.valueOf(location.getLatitude()));
			productDetails.setLongitude(String.valueOf(location.getLongitude()));
		}
		HttpConnectionUtil.callWebService(productDetails, mThisActivity,
				mProductDetailsWebServiceCompleteListener);
	}

	/**
	 * Shows the title and description in a dialog without a title bar, closed by its OK button.
	 * The local views shadow the activity fields with the same names.
	 */
	private void showTitleDescDialog(String title, String description) {
		final Dialog titleDescDialog = new Dialog(mThisActivity);
		titleDescDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		titleDescDialog.setContentView(R.layout.dialog_title_description);
		TextView tvTitle = (TextView) titleDescDialog.findViewById(R.id.tvTitle);
		TextView tvDescription = (TextView) titleDescDialog.findViewById(R.id.tvDescription);
		TextView tvOk = (TextView) titleDescDialog.findViewById(R.id.tvOk);
		
		tvTitle.setTypeface(App.getInstance().getFontMedium());
		tvDescription.setTypeface(App.getInstance().getFontNormal());
		tvOk.setTypeface(App.getInstance().getFontNormal());
		
		tvTitle.setText(title);
		tvDescription.setText(description);
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				titleDescDialog.dismiss();
			}
		});
		
		titleDescDialog.show();
	}
	
	/**
	 * Wires the report/share menu. The listener dismisses the menu after whichever of its three
	 * items is tapped.
	 */
	private void showShareDialog() {
		final DialogMenu dialogMenu = new DialogMenu(mThisActivity,
				R.layout.dialog_report_share);
		final View.OnClickListener dialogClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int view_id = view.getId();
				if (view_id == R.id.tvReportAbuse) {
					// Report builds a mail compose intent aimed at one mail app's compose class.
					// It is addressed to a fixed address, with the report subject followed by the
					// deal id.
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.setType("plain/text");
					sendIntent.setData(Uri.parse("info@marketplace.example"));
					sendIntent.setClassName("com.google.android.gm",
							"com.google.android.gm.ComposeActivityGmail");
					sendIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { "info@marketplace.example" });
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_product)
							+ " " + mProductDetails.getDealId());
					sendIntent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.report_reason));
					startActivity(sendIntent);
				} else if (view_id == R.id.tvShare) {
					// The shared text is the title, a blank line, then a product link built from
					// the deal id and title.
					String extraText = String.format("http://www.marketplace.example/product/%s/%s", mProductDetails.getDealId(), mProductDetails.getTitle());
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					shareIntent.putExtra(Intent.EXTRA_TEXT, mProductDetails.getTitle() + 
							"\n\n" + extraText);
					shareIntent.setType("text/plain");
					// On KitKat and later the send intent starts directly; on earlier versions it
					// is wrapped in a chooser.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						startActivity(shareIntent);
					} else {
						startActivity(Intent.createChooser(shareIntent,
								getString(R.string.share_via)));
					}
				} else if (view_id == R.id.tvCancel) {
					dialogMenu.dismiss();
				}
				dialogMenu.dismiss();
			}
		};
		dialogMenu.findViewById(R.id.tvReportAbuse).setOnClickListener(
				dialogClickListener);
		dialogMenu.findViewById(R.id.tvShare).setOnClickListener(
				dialogClickListener);
		dialogMenu.findViewById(R.id.tvCancel).setOnClickListener(
				dialogClickListener);
	}
	
	/**
	 * Sends "Yes" or "No" as this deal's new favourite flag for the signed-in user, with no
	 * progress dialog and no completion listener, then logs an analytics event.
	 */
	private void callFavoritesService(String addRemove) {
		ProductDetails product = new ProductDetails();
		product.setURL("http://api.tradeapp.example/?c=deal&func=favour_deal");
		product.setShowProgressDialog(false);
		product.setProgressCancellable(false);
		product.setUserId(mPreferences.getString("UserId"));
		product.setDealId(mProductDetails.getDealId());
		product.setIsFavoured(addRemove);
		HttpConnectionUtil.callWebService(product, mThisActivity, null);
		MixPanelUtil.fireEvent("Favorited", "Product");
	}
	
	/**
	 * Resets the totals and paging, builds the swap dialog, and fills its list from the app-wide
	 * cache or from page 1 of the viewer's products. The dialog is shown here when the cache is
	 * used, or by the load callback once a page arrives.
	 */
	private void showSwapDialog() {
		mTotalSwapItemSelected = 0;
		mTotalAmountItemSelected = 0.0;
		mWebServiceCalling = false;
		page_no = 1;
		total_page = 1;
		mSwapDialog = new Dialog(mThisActivity);
		mSwapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSwapDialog.setContentView(R.layout.dialog_swap_deal);
		tvTotalProduct = (TextView) mSwapDialog.findViewById(R.id.tvTotalProduct);
		tvTotalPrice = (TextView) mSwapDialog.findViewById(R.id.tvTotalPrice);
		RecyclerView rvMyProduct = (RecyclerView) mSwapDialog.findViewById(R.id.rvMyProduct);
		TextView tvCancel = (TextView) mSwapDialog.findViewById(R.id.tvCancel);
		TextView tvSwap = (TextView) mSwapDialog.findViewById(R.id.tvSwap);
		rlAddNewProduct = (RelativeLayout) mSwapDialog.findViewById(R.id.rlAddNewProduct);
		ibAddProduct = (ImageButton) mSwapDialog.findViewById(R.id.ibAddProduct);
		TextView tvNoProductInfo = (TextView) mSwapDialog.findViewById(R.id.tvNoProductInfo);
		TextView btnAddProduct = (TextView) mSwapDialog.findViewById(R.id.btnAddProduct);
		
		tvTotalProduct.setTypeface(App.getInstance().getFontNormal());
		tvTotalPrice.setTypeface(App.getInstance().getFontNormal());
		TextView tvTitle = (TextView) mSwapDialog.findViewById(R.id.tvTitle);
		tvTitle.setTypeface(App.getInstance().getFontNormal());
		tvSwap.setTypeface(App.getInstance().getFontNormal());
		tvCancel.setTypeface(App.getInstance().getFontNormal());
		btnAddProduct.setTypeface(App.getInstance().getFontNormal());
		tvNoProductInfo.setTypeface(App.getInstance().getFontNormal());
		 
		// Keeps the totals in step with the ticks: each check adds one and the row's price, and
		// each uncheck subtracts them. Prices must parse as doubles. Example: ticking rows priced
		// "12.5" and "20" shows 2 selected and 32.5.
		mOnCheckboxChangeListener = new BaseListener.OnCheckboxChangeListener() {

			@Override
			public void onCheckboxChanged(boolean isChecked, int pos) {
				if(isChecked) {
					mTotalSwapItemSelected = mTotalSwapItemSelected + 1;
					mTotalAmountItemSelected = mTotalAmountItemSelected + Double.parseDouble(mListProducts.get(pos).getPrice());
				} else {
					mTotalSwapItemSelected = mTotalSwapItemSelected - 1;
					mTotalAmountItemSelected = mTotalAmountItemSelected - Double.parseDouble(mListProducts.get(pos).getPrice());
				}
				tvTotalProduct.setText(mTotalSwapItemSelected + " " + getString(R.string.selected));
				tvTotalPrice.setText(mTotalAmountItemSelected + " " + getString(R.string.euro));
			}
		};
		
		mSwapOfferAdapter = new SwapOffersAdapter(mThisActivity, R.layout.row_swap_offer,
				mListProducts, mOnCheckboxChangeListener);
		rvMyProduct.setAdapter(mSwapOfferAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mThisActivity);
		rvMyProduct.setLayoutManager(layoutManager);
		// Requests the next page when the list scrolls near its end, but only if no load is in
		// flight and pages remain. Example: page_no 1 and total_page 3 requests page 2.
		rvMyProduct.setOnScrollListener(new RecyclerViewOnScrollListener(layoutManager) {

			@Override
			public void onLoadMore() {
				if (!mWebServiceCalling && (page_no < total_page)) {
					page_no = page_no + 1;
					callMyProductsWebService(false);
				}
			}
		});
		
		mDialogClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.tvCancel) {
					mSwapDialog.dismiss();
				} else if(v.getId() == R.id.tvSwap) {
					mSwapDialog.dismiss();
					// Collects the product ids of ticked rows into a comma list. Example: states
					// {0:true, 2:true, 3:false} build "idA,idC,", trimmed to "idA,idC". With
					// nothing ticked no swap is sent, though the dialog is already dismissed.
					String productSelectedIds = "";
					SparseBooleanArray checkedStates = mSwapOfferAdapter.getCheckedStates();
			    for (int i = 0; i < checkedStates.size(); i++) {
			    	int pos = checkedStates.keyAt(i);
			    	if(checkedStates.valueAt(i)) {
			    		ProductDetails product = mListProducts.get(pos);
			    		productSelectedIds += product.getProductId() + ",";
			    	}
			    }
			    if(productSelectedIds.length() > 0) {
			    	productSelectedIds = productSelectedIds.substring(0, productSelectedIds.length() - 1);
				    callSyroDorWebService(productSelectedIds);
			    }
				} else if(v.getId() == R.id.ibAddProduct || 
					  v.getId() == R.id.btnAddProduct) {
				  // Request code 1239 ties this launch to the branch in onActivityResult that
				  // inserts the new product.
				  AddProductActivity.launchForResult(mThisActivity, null, rlCrossFavoriteShare, 1239, 1, null);
				}
			}
		};

		tvCancel.setOnClickListener(mDialogClickListener);
		tvSwap.setOnClickListener(mDialogClickListener);
		btnAddProduct.setOnClickListener(mDialogClickListener);
	  ibAddProduct.setOnClickListener(mDialogClickListener);
		
		// Runs after each page load. It clears the in-flight flag and drops the last row, which is
		// the footer added by addLoadMoreView. On SUCCESS, a non-empty page is appended, stored as
		// the app-wide cache and sets total_page; an empty page reveals the add-new-product panel.
		// Either way the dialog is shown.
		mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {

			@Override
			public void onWebServiceComplete(BaseBean baseObject) {
				mWebServiceCalling = false;
				mListProducts.remove(mListProducts.size() - 1);
				if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
					MyProducts myProduct = (MyProducts) baseObject;
					List<ProductDetails> listProductDetails = myProduct.getProductList();
					if(listProductDetails != null && listProductDetails.size() > 0) {
						mListProducts.addAll(listProductDetails);
						App.getInstance().setListMyProducts(mListProducts);
						total_page = myProduct.getTotalPage();
						if(mSwapDialog != null) {
						  mSwapOfferAdapter.notifyDataSetChanged();
							mSwapDialog.show();
						}
					} else {
						rlAddNewProduct.setVisibility(View.VISIBLE);
					  ibAddProduct.setVisibility(View.GONE);
					  mSwapDialog.show();
					}
				}
			}
		};
		
		// The list is emptied first so reopening the dialog does not duplicate rows. Cached
		// products are copied in and shown at once; otherwise page 1 is requested with a progress
		// dialog.
		mListProducts.clear();
		if(App.getInstance().getListMyProducts() != null && App.getInstance().getListMyProducts().size() > 0) {
			List<ProductDetails> listProduct = new ArrayList<ProductDetails>();
			listProduct.addAll(App.getInstance().getListMyProducts());
			mListProducts.addAll(listProduct);
			mSwapOfferAdapter.notifyDataSetChanged();
			mSwapDialog.show();
		} else {
			callMyProductsWebService(true);
		}
		
		// Shows the freshly reset totals, "0" selected and "0.0" euro.
		tvTotalProduct.setText(mTotalSwapItemSelected + " " + getString(R.string.selected));
		tvTotalPrice.setText(mTotalAmountItemSelected + " " + getString(R.string.euro));
	}
	
	/**
	 * Marks a load as in flight and appends the footer row before the request, so the callback can
	 * remove exactly one trailing row. Only the first call from showSwapDialog shows a progress
	 * dialog; pages loaded on scroll rely on the footer.
	 */
	private void callMyProductsWebService(boolean show_progressDialog) {
		mWebServiceCalling = true;
		addLoadMoreView();
		MyProducts myProduct = new MyProducts();
		myProduct.setShowProgressDialog(show_progressDialog);
		myProduct.setProgressCancellable(false);
		myProduct.setURL("http://api.tradeapp.example/?c=deal&func=get_list_deal");
		myProduct.setUserId(mPreferences.getString("UserId"));
		myProduct.setLocation(new GPSTracker(mThisActivity).getLocation());
		myProduct.setPage(page_no);
		HttpConnectionUtil.callWebService(myProduct, mThisActivity,
				mOnWebServiceCompleteListener);
	}

	/**
	 * The footer is an otherwise empty bean flagged isFooter, added as the last row and announced
	 * to the adapter.
	 */
	private void addLoadMoreView() {
		ProductDetails footer = new ProductDetails();
		footer.isFooter = true;
		mListProducts.add(footer);
		mSwapOfferAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Posts a swap offer of the selected own products, as comma-separated ids, for this deal. On
	 * SUCCESS it stores the returned swap id on mProductDetails and opens a chat of type "swap",
	 * with the owner as from, the current user as to, and no bid id.
	 */
	private void callSyroDorWebService(String productSelectedIds) {
		ProductDetails productDetails = new ProductDetails();
		productDetails.setShowProgressDialog(true);
		productDetails.setProgressCancellable(false);
		productDetails.setURL("http://api.tradeapp.example/?c=deal&func=new_swap");
		productDetails.setUserId(mPreferences.getString("UserId"));
		productDetails.setDealId(mProductDetails.getDealId());
		productDetails.setProductId(productSelectedIds);
		
		mSwapWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {

			@Override
			public void onWebServiceComplete(BaseBean baseObject) {
				if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
					ProductDetails productDetails = (ProductDetails) baseObject;
					mProductDetails.setSwapId(productDetails.getSwapId());
					SwapBidsInfo swapBidInfo = new SwapBidsInfo();
					swapBidInfo.setSwapId(mProductDetails.getSwapId());
					swapBidInfo.setBidId(null);
					swapBidInfo.setToId(mPreferences.getString("UserId"));
					swapBidInfo.setFromId(mProductDetails.getUserId());
					swapBidInfo.setFirstName(mProductDetails.getFirstName());
					swapBidInfo.setLastName(mProductDetails.getLastName());
					swapBidInfo.setSmallUserPhoto(mProductDetails.getSmallUserPhoto());
					String swapBidType = "swap";
					
					ChatActivity.launch(mThisActivity, swapBidInfo, swapBidType);
					MixPanelUtil.fireEvent("Created Offer","Swap");
				}
			}
		};
		
		HttpConnectionUtil.callWebService(productDetails, mThisActivity, mSwapWebServiceCompleteListener);
	}
	
	/**
	 * Posts a buy bid for this deal. On SUCCESS it stores the returned bid id and opens a chat of
	 * type "bid". Unlike the swap path, it also passes the deal id and leaves the swap id null.
	 */
	private void callBuyDealWebService() {
		ProductDetails productDetails = new ProductDetails();
		productDetails.setShowProgressDialog(true);
		productDetails.setProgressCancellable(false);
		productDetails.setURL("http://api.tradeapp.example/?c=deal&func=new_bid");
		productDetails.setUserId(mPreferences.getString("UserId"));
		productDetails.setDealId(mProductDetails.getDealId());
		
		mBuyWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {

			@Override
			public void onWebServiceComplete(BaseBean baseObject) {
				if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
					ProductDetails productDetails = (ProductDetails) baseObject;
					mProductDetails.setBidId(productDetails.getBidId());
					
					SwapBidsInfo swapBidInfo = new SwapBidsInfo();
					swapBidInfo.setSwapId(null);
					swapBidInfo.setBidId(mProductDetails.getBidId());
					swapBidInfo.setToId(mPreferences.getString("UserId"));
					swapBidInfo.setFromId(mProductDetails.getUserId());
					swapBidInfo.setFirstName(mProductDetails.getFirstName());
					swapBidInfo.setLastName(mProductDetails.getLastName());
					swapBidInfo.setSmallUserPhoto(mProductDetails.getSmallUserPhoto());
					swapBidInfo.setDealId(mProductDetails.getDealId());
					String swapBidType = "bid";
					ChatActivity.launch(mThisActivity, swapBidInfo, swapBidType);
					MixPanelUtil.fireEvent("Created Offer","Buy");
				}
			}
		};
		
		HttpConnectionUtil.callWebService(productDetails, mThisActivity, mBuyWebServiceCompleteListener);
	}

	/**
	 * Handles the product returned by AddProductActivity: it goes to the top of the swap list, and
	 * the add panel is hidden again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 1239) {
				ProductDetails addedProduct = data.getParcelableExtra("ADDED_PRODUCT");
				if (addedProduct != null) {
					// The ticks are kept by position: they move down with the rows
					SparseBooleanArray checkedStates = mSwapOfferAdapter.getCheckedStates().clone();
					// The states are cloned because the originals are cleared before being
					// rewritten. Example: ticks at positions {0, 2} become {1, 3}, so the same
					// products stay ticked after the insert at 0.
					mSwapOfferAdapter.clearCheckedStates();
					for (int i = 0; i < checkedStates.size(); i++)
						mSwapOfferAdapter.setCheckedStates(checkedStates.keyAt(i) + 1, checkedStates.valueAt(i));
					mListProducts.add(0, addedProduct);
					mSwapOfferAdapter.notifyDataSetChanged();
					rlAddNewProduct.setVisibility(View.GONE);
				  ibAddProduct.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Always finishes with RESULT_OK. When details are loaded, the intent also carries the current
	 * favourite flag under "isFavoured".
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		if (mProductDetails != null) {
			intent.putExtra("isFavoured", mProductDetails.getIsFavoured());
		}
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
}
