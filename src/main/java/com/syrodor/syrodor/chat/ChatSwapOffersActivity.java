/*
 * Shows the products offered in a chat swap and lets the sender change their own offer. The header
 * list passed to launch is split by user id: the sender's products fill one list and everyone
 * else's fill the other, and each list gets an item count and a summed price. The edit menu opens
 * a dialog listing the user's products, loaded from the App cache or fetched page by page. Rows
 * already in the sender's offer start ticked, and a running count and price follow each tick.
 * Confirming sends the ticked product ids to the edit service, and a success replaces the sender's
 * list. Going back returns whether such an edit happened.
 */
package com.syrodor.syrodor.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrodor.syrodor.MixPanelUtil;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.ChatSwapProductAdapter;
import com.syrodor.syrodor.adapters.SwapOffersAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.MyProducts;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.bean.SwapProductInfo;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.google.address.GPSTracker;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.products.AddProductActivity;
import com.syrodor.syrodor.products.ProductOthersDetailsActivity;
import com.syrodor.syrodor.widget.RecyclerViewOnScrollListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ChatSwapOffersActivity extends BaseActivity {

	private Toolbar tbActionBar;

	private TextView tvTotalOthers;

	private TextView tvTotalOthersPrice;

	private TextView tvTotalMy;

	private TextView tvTotalMyPrice;

	private RecyclerView rvOthersProduct;

	private RecyclerView rvMyProduct;

	private ChatSwapProductAdapter mAdapterOthers;

	private ChatSwapProductAdapter mAdapterMy;

	private LinearLayoutManager mLayoutManager;

	/**
	 * Entries from the header list whose user id differs from the sender id; row clicks index into
	 * this list by adapter position.
	 */
	private ArrayList<SwapProductInfo> mListOtherProduct;

	/**
	 * The sender's own entries; also the reference list that decides which dialog rows start
	 * ticked, and replaced wholesale after a successful edit.
	 */
	private ArrayList<SwapProductInfo> mListMyProduct;

	private static final String CHAT_PRODUCT_LIST = "CHAT_PRODUCT_LIST";

	private static final String SENDER_ID = "SENDER_ID";
	private static final String RECEIVER_ID = "RECEIVER_ID";
	private static final String RECEIVER_NAME = "RECEIVER_NAME";
	private static final String ROOM_ID = "ROOM_ID";

	private String mSenderId;
	private String mReceiverId;
	private String mReceiverName;

	private String mRoomId;

	/**
	 * Created in setValueToViews and reused by the dialog's price total, so setValueToViews must
	 * run before any checkbox callback.
	 */
	private DecimalFormat df;

	private ArrayList<SwapProductInfo> mListSwapDetailsHeader;

	/**
	 * Puts the header list and chat ids into extras, then starts this screen for a result. On
	 * Lollipop and later, transitionView becomes a shared element under the transition name from
	 * resources.
	 */
	@SuppressLint("NewApi")
	public static void launch(BaseActivity srcActivity, BaseFragment fragment,
			final View transitionView,
			ArrayList<SwapProductInfo> listSwapDetailsHeader, String senderId,
			String receiverId, String receiverName, String roomId,
			int requestCode) {
		Intent intent = new Intent(srcActivity, ChatSwapOffersActivity.class);
		intent.putParcelableArrayListExtra(CHAT_PRODUCT_LIST,
				listSwapDetailsHeader);
		intent.putExtra(SENDER_ID, senderId);
		intent.putExtra(RECEIVER_ID, receiverId);
		intent.putExtra(RECEIVER_NAME, receiverName);
		intent.putExtra(ROOM_ID, roomId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ActivityOptions options = ActivityOptions
					.makeSceneTransitionAnimation(srcActivity, transitionView,
							srcActivity
									.getString(R.string.transition_add_product));
			srcActivity.startActivityForResult(fragment, intent, requestCode,
					options.toBundle());
		} else {
			srcActivity.startActivityForResult(fragment, intent, requestCode,
					null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_swap_offers);

		Intent intent = getIntent();
		if (intent != null) {
			// Read before setValueToViews, which iterates this list and needs it non-null.
			mListSwapDetailsHeader = intent
					.getParcelableArrayListExtra(CHAT_PRODUCT_LIST);
			mSenderId = intent.getStringExtra(SENDER_ID);
			mReceiverId = intent.getStringExtra(RECEIVER_ID);
			mReceiverName = intent.getStringExtra(RECEIVER_NAME);
			mRoomId = intent.getStringExtra(ROOM_ID);
		}

		initControls();
		setValueToViews();

		setSupportActionBar(tbActionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.swap_offers));
		tbActionBar.setNavigationIcon(R.drawable.ic_back_arrow);

		TextView actionBarTitleTextView = Utility
				.getActionBarTextView(tbActionBar);
		if (actionBarTitleTextView != null) {
			actionBarTitleTextView.setTextColor(getResources().getColor(
					R.color.text_white));
			actionBarTitleTextView.setTypeface(App.getInstance()
					.getFontMedium());
			actionBarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources()
							.getDimension(R.dimen.text_size_toolbar));
		}

		// Pads the toolbar top by the status bar height so its content sits below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int height = Utility.getStatusBarHeight(getResources());
			tbActionBar.setPadding(0, height, 0, 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reuses the product edit menu and retitles its edit item for swap offers.
		getMenuInflater().inflate(R.menu.menu_edit_product, menu);
		menu.findItem(R.id.mnu_edit).setTitle(
				getString(R.string.edit_swap_offers));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int menuItemId = menuItem.getItemId();
		switch (menuItemId) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.mnu_edit:
			showSwapDialog();
			break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	private void initControls() {
		tbActionBar = (Toolbar) findViewById(R.id.toolbar);

		tvTotalOthers = (TextView) findViewById(R.id.tvTotalOthers);
		tvTotalOthersPrice = (TextView) findViewById(R.id.tvTotalOthersPrice);
		tvTotalMy = (TextView) findViewById(R.id.tvTotalMy);
		tvTotalMyPrice = (TextView) findViewById(R.id.tvTotalMyPrice);
		rvOthersProduct = (RecyclerView) findViewById(R.id.rvOthersProduct);
		rvMyProduct = (RecyclerView) findViewById(R.id.rvMyProduct);

		tvTotalOthers.setTypeface(App.getInstance().getFontNormal());
		tvTotalOthersPrice.setTypeface(App.getInstance().getFontNormal());
		tvTotalMy.setTypeface(App.getInstance().getFontNormal());
		tvTotalMyPrice.setTypeface(App.getInstance().getFontNormal());
	}

	/**
	 * Builds both product lists and their summary lines from mListSwapDetailsHeader. The format
	 * "##.##" with RoundingMode.DOWN truncates to two decimals, so 12.349 shows as "12.34" and 5.0
	 * shows as "5". Any price that is not a parseable number throws NumberFormatException here.
	 */
	private void setValueToViews() {

		df = new DecimalFormat("##.##");
		df.setRoundingMode(RoundingMode.DOWN);
		int totalItemCount = 0;
		double totalPrice = 0;

		// products offered by the sender
		mListMyProduct = new ArrayList<>();
		for (SwapProductInfo swapProductInfo : mListSwapDetailsHeader) {
			// The user id is compared with the sender id ignoring case. The second loop uses the
			// negated test, so every entry lands in exactly one list.
			if (swapProductInfo.getUserId().equalsIgnoreCase(mSenderId)) {
				totalItemCount++;
				swapProductInfo.setIsDistance(0);
				mListMyProduct.add(swapProductInfo);
				totalPrice = totalPrice
						+ Double.parseDouble(swapProductInfo.getPrice());
			}
		}

		// Each RecyclerView needs its own LayoutManager instance, so a new one is created for each
		// list instead of sharing the field's previous value.
		mLayoutManager = new LinearLayoutManager(mThisActivity);
		// This adapter gets a null click listener, unlike the others' adapter, which receives
		// mListItemClickListener.
		mAdapterMy = new ChatSwapProductAdapter(mThisActivity, mListMyProduct,
				null);
		rvMyProduct.setAdapter(mAdapterMy);
		rvMyProduct.setLayoutManager(mLayoutManager);

		// Singular label only for exactly one item: 1 gives the "offer" string, while 0 or 2 give
		// the plural string.
		tvTotalMy.setText(totalItemCount
				+ " "
				+ (totalItemCount == 1 ? getString(R.string.offer_by_you)
						: getString(R.string.offers_by_you)));
		if (totalPrice >= 0) {
			tvTotalMyPrice.setText(df.format(totalPrice) + "\u20ac");
		}

		// products offered by the other users
		totalItemCount = 0;
		totalPrice = 0;
		mListOtherProduct = new ArrayList<>();
		for (SwapProductInfo swapProductInfo : mListSwapDetailsHeader) {
			if (!swapProductInfo.getUserId().equalsIgnoreCase(mSenderId)) {
				totalItemCount++;
				mListOtherProduct.add(swapProductInfo);
				totalPrice = totalPrice
						+ Double.parseDouble(swapProductInfo.getPrice());
			}
		}

		mLayoutManager = new LinearLayoutManager(mThisActivity);
		mAdapterOthers = new ChatSwapProductAdapter(mThisActivity,
				mListOtherProduct, mListItemClickListener);
		rvOthersProduct.setAdapter(mAdapterOthers);
		rvOthersProduct.setLayoutManager(mLayoutManager);

		tvTotalOthers
				.setText(totalItemCount
						+ " "
						+ (totalItemCount == 1 ? getString(R.string.offer_by_other)
								: getString(R.string.offers_by_other)));
		if (totalPrice >= 0) {
			tvTotalOthersPrice.setText(df.format(totalPrice) + "\u20ac");
		}
	}

	private BaseListener.OnListItemClickListener mListItemClickListener = new BaseListener.OnListItemClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onListItemButtonClick(View view, int position,
				ListItemClickedButtonEnum button, Object... baseBeans) {

			// Only whole-row clicks react. The position maps into mListOtherProduct, and the deal
			// id opens the details screen with the chat partner's id and name.
			if (button == ListItemClickedButtonEnum.ROW_CLICK) {
				SwapProductInfo swapProductInfo = mListOtherProduct
						.get(position);
				ProductOthersDetailsActivity.launch(mThisActivity,
						swapProductInfo.getDealId(),
						view,
						mReceiverId, mReceiverName);
			}
		}
	};

	/**
	 * State for the edit dialog. It is rebuilt on every showSwapDialog call, while mListProducts
	 * is one list kept for the activity's lifetime and cleared on each open.
	 */
	private Dialog mSwapDialog;
	private TextView tvTotalProduct;
	private TextView tvTotalPrice;

	/**
	 * Running totals of ticked rows, moved only through mOnCheckboxChangeListener and reset only
	 * by showDialog(false).
	 */
	private int mTotalSwapItemSelected = 0;
	private Double mTotalAmountItemSelected = 0d;

	private List<ProductDetails> mListProducts = new ArrayList<>();

	private SwapOffersAdapter mSwapOfferAdapter;
	/**
	 * Paging guard: true while a product page request is in flight, so onLoadMore cannot start a
	 * second request.
	 */
	private boolean mWebServiceCalling = false;
	private int page_no = 1;
	private int total_page = 1;
	private RelativeLayout rlAddNewProduct;
	private ImageButton ibAddProduct;

	private void showSwapDialog() {

		// Paging restarts from page 1 on every open. total_page stays 1 until a response reports
		// otherwise, which blocks load-more before the first result arrives.
		mWebServiceCalling = false;
		page_no = 1;
		total_page = 1;

		mSwapDialog = new Dialog(mThisActivity);
		mSwapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSwapDialog.setContentView(R.layout.dialog_swap_deal);

		tvTotalProduct = (TextView) mSwapDialog
				.findViewById(R.id.tvTotalProduct);
		tvTotalPrice = (TextView) mSwapDialog.findViewById(R.id.tvTotalPrice);
		RecyclerView rvMyProduct = (RecyclerView) mSwapDialog
				.findViewById(R.id.rvMyProduct);
		TextView tvCancel = (TextView) mSwapDialog.findViewById(R.id.tvCancel);
		TextView tvSwap = (TextView) mSwapDialog.findViewById(R.id.tvSwap);
		rlAddNewProduct = (RelativeLayout) mSwapDialog
				.findViewById(R.id.rlAddNewProduct);
		ibAddProduct = (ImageButton) mSwapDialog
				.findViewById(R.id.ibAddProduct);
		TextView tvNoProductInfo = (TextView) mSwapDialog
				.findViewById(R.id.tvNoProductInfo);
		TextView btnAddProduct = (TextView) mSwapDialog
				.findViewById(R.id.btnAddProduct);

		tvTotalProduct.setTypeface(App.getInstance().getFontNormal());
		tvTotalPrice.setTypeface(App.getInstance().getFontNormal());
		TextView tvTitle = (TextView) mSwapDialog.findViewById(R.id.tvTitle);
		tvTitle.setTypeface(App.getInstance().getFontNormal());
		tvSwap.setTypeface(App.getInstance().getFontNormal());
		tvCancel.setTypeface(App.getInstance().getFontNormal());
		btnAddProduct.setTypeface(App.getInstance().getFontNormal());
		tvNoProductInfo.setTypeface(App.getInstance().getFontNormal());

		mSwapOfferAdapter = new SwapOffersAdapter(mThisActivity,
				R.layout.row_swap_offer, mListProducts,
				mOnCheckboxChangeListener);
		rvMyProduct.setAdapter(mSwapOfferAdapter);

		LinearLayoutManager layoutManager = new LinearLayoutManager(
				mThisActivity);
		rvMyProduct.setLayoutManager(layoutManager);

		rvMyProduct.setOnScrollListener(new RecyclerViewOnScrollListener(
				layoutManager) {

			@Override
			public void onLoadMore() {
				// Loads the next page only when no request is running and pages remain. For
				// example, with page_no 2 and total_page 3, it fetches page 3. The call passes
				// false, so no blocking progress dialog appears for later pages.
				if (!mWebServiceCalling && page_no < total_page) {
					page_no++;
					callMyProductsWebService(false);
				}
			}
		});

		mListProducts.clear();
		// A non-empty App cache is copied in and the dialog is shown at once. Otherwise page 1 is
		// fetched with a progress dialog, and the dialog appears from the completion listener.
		if (App.getInstance().getListMyProducts() != null
				&& App.getInstance().getListMyProducts().size() > 0) {

			List<ProductDetails> listProduct = new ArrayList<>();
			listProduct.addAll(App.getInstance().getListMyProducts());
			mListProducts.addAll(listProduct);
			mSwapOfferAdapter.notifyDataSetChanged();
			showDialog(false);
		} else {
			callMyProductsWebService(true);
		}

		tvCancel.setOnClickListener(mDialogClickListener);
		tvSwap.setOnClickListener(mDialogClickListener);
		btnAddProduct.setOnClickListener(mDialogClickListener);
		ibAddProduct.setOnClickListener(mDialogClickListener);
		tvSwap.setText(getString(R.string.edit));
	}

	/**
	 * Check states and totals are rebuilt from scratch when the dialog opens or a product is added.
	 * After a later page (isNextPage) the ticks set so far stay, as the page is appended, and only
	 * rows without a state yet are marked; so no call double-counts.
	 */
	private void showDialog(boolean isNextPage) {
		if (mSwapDialog != null) {
			if (!isNextPage) {
				mTotalSwapItemSelected = 0;
				mTotalAmountItemSelected = 0d;
				mSwapOfferAdapter.clearCheckedStates();
			}
			int position = 0;

			for (ProductDetails product : mListProducts) {
				String productId = product.getProductId();
				// Ticks a row when its product id equals any product in the sender's offer. Rows
				// that already have an entry in the checked states, ticked or unticked, are left
				// alone. For example, with products A, B, C and an offer holding B, only position
				// 1 is ticked, and the totals become 1 and B's price.
				for (SwapProductInfo swapedProduct : mListMyProduct) {
					if (productId.equals(swapedProduct.getProductId())
							&& mSwapOfferAdapter.getCheckedStates().indexOfKey(position) < 0) {

						mSwapOfferAdapter.setCheckedStates(position, true);
						// Calling the listener directly keeps the count and price totals in step
						// with ticks set from code.
						mOnCheckboxChangeListener
								.onCheckboxChanged(true, position);
						break;
					}
				}
				position++;
			}

			mSwapOfferAdapter.notifyDataSetChanged();
			mSwapDialog.show();
		}
	}

	private BaseListener.OnCheckboxChangeListener mOnCheckboxChangeListener = new BaseListener.OnCheckboxChangeListener() {

		@Override
		public void onCheckboxChanged(boolean isChecked, int position) {
			// Adjusts the totals by the price of the row at this position. For example, ticking
			// rows priced 10 and 5.5 shows "2" and "15.5", and unticking the 10 row leaves "1" and
			// "5.5".
			if (isChecked) {
				mTotalSwapItemSelected++;
				mTotalAmountItemSelected += Double.parseDouble(mListProducts
						.get(position).getPrice());
			} else {
				mTotalSwapItemSelected--;
				mTotalAmountItemSelected -= Double.parseDouble(mListProducts
						.get(position).getPrice());
			}
			tvTotalProduct.setText(mTotalSwapItemSelected + " "
					+ getString(R.string.selected));
			tvTotalPrice.setText(df.format(mTotalAmountItemSelected) + " "
					+ getString(R.string.euro));
		}
	};

	private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {

		@Override
		public void onWebServiceComplete(BaseBean baseObject) {
			mWebServiceCalling = false;

			// drop the load-more footer
			mListProducts.remove(mListProducts.size() - 1);
			mSwapOfferAdapter.notifyDataSetChanged();
			if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
				MyProducts myProduct = (MyProducts) baseObject;

				List<ProductDetails> listProductDetails = myProduct
						.getProductList();
				if (listProductDetails != null && listProductDetails.size() > 0) {
					mListProducts.addAll(listProductDetails);
					// Writes the grown list back to the App cache, so the next dialog open skips
					// page 1's request.
					App.getInstance().setListMyProducts(mListProducts);
					total_page = myProduct.getTotalPage();
					// Only page 1 resets ticks and totals. Later pages keep earlier ticks and only
					// mark new matching rows.
					showDialog(page_no > 1);
				} else {

					// An empty product page shows the add-new-product panel and hides the separate
					// add button.
					rlAddNewProduct.setVisibility(View.VISIBLE);
					ibAddProduct.setVisibility(View.GONE);
					mSwapDialog.show();
				}
			}
		}
	};

	private View.OnClickListener mDialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tvCancel) {
				mSwapDialog.dismiss();
			} else if (v.getId() == R.id.tvSwap) {
				mSwapDialog.dismiss();
				SparseBooleanArray checkStates = mSwapOfferAdapter
						.getCheckedStates();

				// Joins the ids of ticked rows with commas. For example, positions 0 and 2 ticked
				// with ids 11 and 33 give "11,33" after the trailing comma is cut. If nothing is
				// ticked, no request is sent.
				String productId = "";
				for (int i = 0; i < checkStates.size(); i++) {
					int key = checkStates.keyAt(i);
					if (checkStates.valueAt(i)) {
						// Keys in the checked states are row positions in mListProducts, so these
						// positions must still match the list's current order.
						ProductDetails product = mListProducts.get(key);
						productId += product.getProductId() + ",";
					}
				}
				if (productId.length() > 0) {
					productId = productId.substring(0, productId.length() - 1);
					callSyroDorEditWebService(productId);
				}
			} else if (v.getId() == R.id.ibAddProduct
					|| v.getId() == R.id.btnAddProduct) {
				// Request code 1239 must match the check in onActivityResult, which places the new
				// product into the dialog.
				AddProductActivity.launchForResult(mThisActivity, null, tbActionBar,
						1239,
						1, null);
			}
		}
	};

	/**
	 * Every call adds exactly one footer row, which the completion listener removes. The request
	 * carries the stored user id, the current GPS location and page_no.
	 */
	private void callMyProductsWebService(boolean progressDialog) {
		mWebServiceCalling = true;
		addLoadMoreView();
		MyProducts myProduct = new MyProducts();
		myProduct.setShowProgressDialog(progressDialog);
		myProduct.setProgressCancellable(false);
		myProduct.setURL("http://api.tradeapp.example/?c=deal&func=get_list_deal");
		myProduct.setUserId(mPreferences.getString("UserId"));
		myProduct.setLocation(new GPSTracker(mThisActivity).getLocation());
		myProduct.setPage(page_no);
		HttpConnectionUtil.callWebService(myProduct, mThisActivity,
				mOnWebServiceCompleteListener);
	}

	private void addLoadMoreView() {
		ProductDetails footer = new ProductDetails();
		footer.isFooter = true;
		mListProducts.add(footer);
		mSwapOfferAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends the comma-joined product ids as the new offer for this chat room. The room id is
	 * passed as the swap id.
	 */
	private void callSyroDorEditWebService(String productId) {
		SwapBidsInfo swapBidsInfo = new SwapBidsInfo();
		swapBidsInfo.setShowProgressDialog(true);
		swapBidsInfo.setProgressCancellable(false);
		swapBidsInfo.setURL("http://api.tradeapp.example/?c=deal&func=edit_product_to_swap");
		swapBidsInfo.setUserId(mPreferences.getString("UserId"));
		swapBidsInfo.setSwapId(mRoomId);
		swapBidsInfo.setProductId(productId);
		swapBidsInfo.setLocation(new GPSTracker(mThisActivity).getLocation());
		HttpConnectionUtil.callWebService(swapBidsInfo, mThisActivity,
				mSwapWebServiceCompleteListener);
	}

	private BaseListener.OnWebServiceCompleteListener<BaseBean> mSwapWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
		@Override
		public void onWebServiceComplete(BaseBean baseObject) {
			if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {

				// Set before the list is replaced, so onBackPressed reports the edit even when the
				// server returns no products.
				isEdited = true;

				mListMyProduct.clear();

				SwapBidsInfo swapBidsInfo = (SwapBidsInfo) baseObject;
				List<SwapProductInfo> listSwapHeaderDetails = swapBidsInfo
						.getListSwapDetails();
				if (listSwapHeaderDetails != null
						&& listSwapHeaderDetails.size() > 0) {
					mListMyProduct.addAll(listSwapHeaderDetails);

					int totalItemCount = 0;
					double totalPrice = 0;

					// Recounts the server's list the same way setValueToViews counts the sender's
					// products, including resetting the distance flag.
					for (SwapProductInfo product : mListMyProduct) {
						totalItemCount++;
						totalPrice += Double.parseDouble(product.getPrice());
						product.setIsDistance(0);
					}

					mAdapterMy.notifyDataSetChanged();
					tvTotalMy.setText(totalItemCount
							+ " "
							+ (totalItemCount == 1 ? getString(R.string.offer_by_you)
									: getString(R.string.offers_by_you)));
					if (totalPrice >= 0) {
						tvTotalMyPrice.setText(df.format(totalPrice) + "€");
					}
				}
				// The analytics event fires on every successful edit, whatever the returned list
				// holds.
				MixPanelUtil.fireEvent("Edited Offer");
			}
		}
	};

	private boolean isEdited = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles only the add-product request started from the dialog. The result must be OK and
		// carry data.
		if (resultCode == Activity.RESULT_OK && data != null
				&& requestCode == 1239) {

			ProductDetails productDetails = data
					.getParcelableExtra("ADDED_PRODUCT");
			if (productDetails != null) {
				// The new product is inserted at position 0, which shifts every row position.
				// showDialog(false) then clears the position-keyed ticks and rebuilds them and the
				// totals from scratch. It runs even when no product came back.
				mListProducts.add(0, productDetails);
				App.getInstance().setListMyProducts(mListProducts);
			}
			showDialog(false);
		}
	}

	@Override
	public void onBackPressed() {
		// The result is always RESULT_OK. The caller tells an edited offer apart only by the
		// isEdited extra.
		Intent intent = new Intent();
		intent.putExtra("isEdited", isEdited);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}
}
