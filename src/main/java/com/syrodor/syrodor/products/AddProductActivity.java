/*
 * Screen that creates a new product listing or edits an existing one, chosen by an int intent
 * extra: 1 means add and 2 means edit. In add mode, cropped photos are kept as local paths in a
 * list behind a horizontal strip and sent with the product when Done is pressed. In edit mode,
 * each photo added or removed is sent to the server at once and shown in a separate image row.
 * Photos go from the gallery or camera through onActivityResult to a crop screen, whose result is
 * routed by mode. The location comes from saved preferences, a GPS fix geocoded on a worker
 * thread, or a separate location screen. A successful save or delete shows a dialog whose OK
 * button calls onBackPressed, which hands the product back to the caller as the result.
 */
package com.syrodor.syrodor.products;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrodor.syrodor.MixPanelUtil;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.AddPhotosAdapter;
import com.syrodor.syrodor.adapters.NothingSelectedSpinnerAdapter;
import com.syrodor.syrodor.adapters.SpinnerCurrencyAdapter;
import com.syrodor.syrodor.apputility.BaseListener.OnListItemClickListener;
import com.syrodor.syrodor.apputility.BaseListener.OnWebServiceCompleteListener;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.apputility.Validation;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.DealPhotos;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.dialogs.AlertDialogBuilder;
import com.syrodor.syrodor.google.address.GPSTracker;
import com.syrodor.syrodor.google.address.MyGeoCoder;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.loginregistration.SkipLoginRegistrationActivity;
import com.syrodor.syrodor.widget.DialogMenu;
import com.syrodor.syrodor.widget.HorizontalListView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class AddProductActivity extends BaseActivity {

	/**
	 * Intent extra key for the screen mode; any value other than 1 or 2 leaves both mode branches
	 * in onCreate unrun.
	 */
	private static String ADD_EDIT_TYPE = "AddEditType";
	/**
	 * Intent extra key for the Parcelable ProductDetails being edited; edit mode reads every field
	 * from it.
	 */
	public static String SELECTED_PRODUCT = "SELECTED_PRODUCT";
	private HorizontalListView hlvPhotos;
	private AddPhotosAdapter mAdapter;
	private Button btnDelete;
	private Toolbar tbActionBar;
	private Spinner spnCategory, spnSyroDor;
	private TextView tvLocation;
	private LinearLayout llImages;
	private EditText etTitle, etDescription, etPrice, etCurrency;
	private AutoCompleteTextView atvPhone;
	/**
	 * Add-mode photo list that backs AddPhotosAdapter: local paths of cropped photos, followed by
	 * the string "Add" as a placeholder cell while fewer than 4 photos are held.
	 */
	private ArrayList<String> listImageProducts = new ArrayList<String>();
	/**
	 * Set only after the delete request succeeds; onBackPressed reports it to the caller in edit
	 * mode.
	 */
	private boolean isDeleted = false;
	/**
	 * mImageIndex numbers temp image files so that each capture or saved gallery image gets a new
	 * name; mSyroDorPos holds the swap/buy spinner position computed in setValueToViews.
	 */
	private int mImageIndex = 0, mAddEditType, mSyroDorPos = 0;
	/**
	 * File URI handed to the camera as EXTRA_OUTPUT and read back under request code 1234; it is
	 * saved with the instance state because the camera result can arrive after the activity is
	 * recreated.
	 */
	private Uri mCameraUri;
	/**
	 * Edit-mode server photos (URL plus image id), taken from the product and kept in step with
	 * adds and removes; onBackPressed writes it back onto the product.
	 */
	private ArrayList<DealPhotos> mListProductImages;
	private ProductDetails mProductDetails;
	/**
	 * Coordinates are kept as strings; they are filled by edit data, the location dialog or the
	 * location screen result, and sent with the product.
	 */
	private String mLatitude, mLongitude, mAddressProduct;
	private RelativeLayout rlAddPhoto;
	/**
	 * Last GPS fix, read by mLocationRunnable on its worker thread to look up an address.
	 */
	private Location mLocation;

	/**
	 * Starts the add product from the activity.
	 * 
	 * @param context
	 *            the context
	 * @param v
	 *            the v
	 */
	@SuppressLint("NewApi")
	public static void launch(final BaseActivity context, final View v) {
		// Always opens in add mode (1) with a plain start, so no result comes back to the caller.
		Intent intent = new Intent(context, AddProductActivity.class);
		intent.putExtra(ADD_EDIT_TYPE, 1);

		context.startActivity(intent);
	}

	/**
	 * Starts the add product from the activity.
	 * 
	 * @param context
	 *            the context
	 * @param fragment
	 *            the fragment
	 * @param v
	 *            the v
	 * @param requestCode
	 *            the request code
	 * @param addEditType
	 *            the add/edit type
	 */
	@SuppressLint("NewApi")
	public static void launchForResult(final BaseActivity context, final BaseFragment fragment, final View v, int requestCode, int addEditType,
			ProductDetails productSelected) {
		// The caller gets the result through BaseActivity's fragment-aware startActivityForResult,
		// which carries the mode and the product to edit.
		Intent intent = new Intent(context, AddProductActivity.class);
		intent.putExtra(ADD_EDIT_TYPE, addEditType);
		intent.putExtra(SELECTED_PRODUCT, productSelected);
		// On Lollipop and later, view v is the shared element of a scene transition named by the
		// transition_add_product string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ActivityOptions options = ActivityOptions
					.makeSceneTransitionAnimation(context, v,
							context.getString(R.string.transition_add_product));
			context.startActivityForResult(fragment, intent, requestCode,
					options.toBundle());
		} else {
			context.startActivityForResult(fragment, intent, requestCode, null);
		}
	}

	/*
	     * (non-Javadoc)
	     * 
	     * @see
	     * com.syrodor.syrodor.common.BaseActivity#onCreate(android.os.Bundle)
	     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window when the keyboard opens instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_add_products);

		// Views must be found before the mode branch, because setValueToViews writes into them in
		// edit mode.
		initControls();
		Intent intent = getIntent();
		if (intent != null) {
			// A missing mode extra gives -1; a missing product gives null, which edit mode cannot
			// handle.
			mAddEditType = intent.getIntExtra(ADD_EDIT_TYPE, -1);
			mProductDetails = intent.getParcelableExtra(SELECTED_PRODUCT);
		}
		// Implements Toolbar as Actionbar & Overflow
		setSupportActionBar(tbActionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Add mode shows the adapter-backed strip; edit mode shows the image row (llImages) and
		// the delete button, and fills the fields from the product.
		if (mAddEditType == 1) {
			getSupportActionBar().setTitle(getString(R.string.add_product));
			hlvPhotos.setVisibility(View.VISIBLE);
		}
		else if (mAddEditType == 2) {
			findViewById(R.id.hsvImages).setVisibility(View.VISIBLE);
			getSupportActionBar().setTitle(getString(R.string.edit_product));
			btnDelete.setVisibility(View.VISIBLE);
			setValueToViews();
		}
		tbActionBar.setNavigationIcon(R.drawable.ic_back_arrow);
		TextView actionBarTitleTextView = Utility
				.getActionBarTextView(tbActionBar);
		if (actionBarTitleTextView != null) {
			actionBarTitleTextView.setTextColor(getResources().getColor(
					R.color.text_white));
			actionBarTitleTextView.setTypeface(App.getInstance()
					.getFontMedium());
			actionBarTitleTextView
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							getResources()
									.getDimension(
											R.dimen.text_size_toolbar));
		}

		// Pads the toolbar by the status bar height so that its content starts below the status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int height = Utility.getStatusBarHeight(getResources());
			tbActionBar.setPadding(0, height, 0, 0);
		}
		
		// Assign adapter to Product Type spinner.
		spnSyroDor.setAdapter(new SpinnerCurrencyAdapter(mThisActivity,
				R.id.spnSyroDor, getResources().getStringArray(
						R.array.swap_deal_array), getResources().getColor(
						R.color.button_material_dark)));
		// Position 2 is the default, which callAddProductWebService sends as an empty filter type;
		// in edit mode the selection posted from setValueToViews runs later and replaces it.
		spnSyroDor.setSelection(2);
		
		// Suggests the stored ContactNo, which is saved after the first successful submit; a
		// threshold of 1 shows it after one typed character.
		atvPhone.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, new String[]{mPreferences.getString("ContactNo")}));
		atvPhone.setThreshold(1);
		// Assign adapter to category spinner.
		ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter
				.createFromResource(this, R.array.category_array,
						R.layout.row_spinner);
		categoryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The wrapper puts a nothing-selected row at position 0, so position 0 fails validation
		// and every other position is sent as the category id.
		spnCategory.setAdapter(new NothingSelectedSpinnerAdapter(
				categoryAdapter, R.layout.row_spinner, this, getResources()
						.getStringArray(R.array.category_array),
				getResources().getColor(R.color.button_material_dark)));
		
		// Keeps the price and the position-3 option in step: that option sets the price to "0",
		// and typing any other price switches the spinner to position 0.
		etPrice.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The setText("0") from the spinner listener also fires this, but the text is then
				// "0", so the selection stays at 3.
				if(spnSyroDor.getSelectedItemPosition() == 3 && !etPrice.getText().toString().trim().equals("0")){
					spnSyroDor.setSelection(0);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// Add/Remove spinner item click listener.
		spnSyroDor.setOnItemSelectedListener(mItemSelectedListener);
		spnCategory.setOnItemSelectedListener(mItemSelectedListener);
		// Add listener
		rlAddPhoto.setOnClickListener(mClickListener);
		btnDelete.setOnClickListener(mClickListener);
		tvLocation.setOnClickListener(mClickListener);
		
		//Make Focus to First View
		etTitle.requestFocus();
		
		if (mAddEditType == 1) {
			MixPanelUtil.visitedScreen("Add Product");
		}
	}

	/**
	 * Finds the views and sets their fonts.
	 */
	private void initControls() {
		hlvPhotos = (HorizontalListView) findViewById(R.id.hlvPhotos);
		// Starts the strip with the "Add" placeholder as its only cell.
		listImageProducts.add("Add");
		mAdapter = new AddPhotosAdapter(mThisActivity, listImageProducts,
				mListClickListener);
		hlvPhotos.setAdapter(mAdapter);

		btnDelete = (Button) findViewById(R.id.btnDelete);
		tbActionBar = (Toolbar) findViewById(R.id.toolbar);
		spnCategory = (Spinner) findViewById(R.id.spnCategory);
		spnSyroDor = (Spinner) findViewById(R.id.spnSyroDor);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		rlAddPhoto = (RelativeLayout) findViewById(R.id.rlAddPhotoEdit);
		llImages = (LinearLayout) findViewById(R.id.llImages);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etDescription = (EditText) findViewById(R.id.etDescription);
		etPrice = (EditText) findViewById(R.id.etPrice);
		atvPhone = (AutoCompleteTextView) findViewById(R.id.atvPhone);
		etCurrency = (EditText) findViewById(R.id.etCurrency);
		TextView tvAddPhotoInfo = (TextView) findViewById(R.id.tvAddPhotoInfo);
		// Set Font Type
		etTitle.setTypeface(App.getInstance().getFontMedium());
		etDescription.setTypeface(App.getInstance().getFontNormal());
		etPrice.setTypeface(App.getInstance().getFontNormal());
		atvPhone.setTypeface(App.getInstance().getFontNormal());
		etCurrency.setTypeface(App.getInstance().getFontNormal());
		tvLocation.setTypeface(App.getInstance().getFontNormal());
		tvAddPhotoInfo.setTypeface(App.getInstance().getFontNormal());
	}

	/**
	 * Edit mode only; mProductDetails must be non-null. Copies the product into the fields, the
	 * spinners and the image row.
	 */
	private void setValueToViews() {
		etTitle.setText(mProductDetails.getTitle());
		etDescription.setText(mProductDetails.getDescription());
		atvPhone.setText(mProductDetails.getPhone());
		etPrice.setText(mProductDetails.getPrice());
		etCurrency.setText(mProductDetails.getCurrency());
		tvLocation.setText(mProductDetails.getProductAddress());
		mLatitude = mProductDetails.getLatitude();
		mLongitude = mProductDetails.getLongitude();

		// Mapping: swap and buy both "yes" give 2, swap only gives 0, buy only with price "0"
		// gives 3, buy only with any other price gives 1, and neither keeps 0.
		String isSwap = mProductDetails.getIsSwap();
		String isBuy = mProductDetails.getIsBuy();
		if (isSwap != null && isSwap.equalsIgnoreCase("yes")) {
			if (isBuy != null && isBuy.equalsIgnoreCase("yes")) {
				mSyroDorPos = 2;
			}
			else {
				mSyroDorPos = 0;
			}
		}
		else if (isBuy != null && isBuy.equalsIgnoreCase("yes")) {
			if(mProductDetails.getPrice().trim().equalsIgnoreCase("0")){
				mSyroDorPos = 3;
			}
			else{
				mSyroDorPos = 1;
			}
		}

		// Posted because this runs before onCreate assigns the spinner adapter and the default
		// selection of 2; the posted call runs after both and wins.
		spnSyroDor.post(new Runnable() {

			@Override
			public void run() {
				spnSyroDor.setSelection(mSyroDorPos);
			}
		});

		// The category id must be a numeric string. It is used directly as the spinner position,
		// matching the position-as-id rule used on submit, and values of 0 or less leave the
		// nothing-selected row.
		final int categoryId = Integer.parseInt(mProductDetails.getCategoryId());
		if (categoryId > 0) {
			spnCategory.post(new Runnable() {

				@Override
				public void run() {
					spnCategory.setSelection(categoryId);
				}
			});
		}

		// Each existing server photo is added as a view to llImages, tagged with its image id.
		mListProductImages = mProductDetails.getListDealPhotos();
		for (int i = 0; i < mListProductImages.size(); i++) {
			final DealPhotos dealPhoto = mListProductImages.get(i);
			addImageToImageLayout(dealPhoto.getDealPhoto(),dealPhoto.getImageId());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_product, menu);
		// In edit mode the Done item is titled with the edit_product string.
		if (mAddEditType == 2) {
			menu.findItem(R.id.mnu_done).setTitle(
					getString(R.string.edit_product));
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.mnu_done:
			if (fieldValidation()) {
				// Drops the trailing "Add" placeholder so only real paths are sent; the failure
				// branch of the response listener puts it back.
				if (listImageProducts.get(listImageProducts.size() - 1)
						.equals("Add")) {
					listImageProducts.remove(listImageProducts.size() - 1);
				}
				callAddProductWebService();
			}
			break;
		}
		// Both handled cases still pass through to the base class.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * validate Add Product Fields
	 * 
	 * @return boolean
	 */
	private boolean fieldValidation() {
		boolean validationStatus = true;
		// A user who is not logged in is sent to the skip-login screen, and no field checks run.
		if (!mPreferences.getBoolean("IsLoggedIn", false)) {
			SkipLoginRegistrationActivity.launch(mThisActivity);
			return false;
		}
		// The spinner's selected row view is cast to TextView to show the error, so the row layout
		// must be a TextView.
		if (spnCategory.getSelectedItemPosition() == 0) {
			validationStatus = false;
			((TextView) spnCategory.getSelectedView())
			.setError("Please Select Category");
		}
		// Each check below runs even after an earlier one fails, so all field errors show at once.
		if (!Validation.validateMandatoryField(etTitle, "", 1, getString(R.string.validate_add_product_title_required), true)) {
			validationStatus = false;
		}
		
		if (tvLocation.getText().toString().trim().length() == 0) {
			tvLocation.setError(getString(R.string.validate_add_product_location_required));
			validationStatus = false;
		}

		if (!Validation.validateMandatoryField(etPrice, "", 1, getString(R.string.validate_add_product_price_required), true)) {
			validationStatus = false;
		}
		return validationStatus;
	}

	/**
	 * Method used to call WebService for Add and Edit Product
	 */
	private void callAddProductWebService() {
		// A fresh ProductDetails carries the request; the mode picks the new or edit endpoint, and
		// edit adds the deal id of the product being edited.
		ProductDetails productDetails = new ProductDetails();
		productDetails.setShowProgressDialog(true);
		productDetails.setProgressCancellable(false);
		 if (mAddEditType == 1) {
			productDetails.setURL("http://api.tradeapp.example/?c=deal&func=new_deal");
		} else if (mAddEditType == 2) {
			productDetails.setURL("http://api.tradeapp.example/?c=deal&func=edit_deal");
			productDetails.setDealId(mProductDetails.getDealId());
		}
		productDetails.setUserId(mPreferences.getString("UserId"));
		productDetails.setTitle(etTitle.getText().toString().trim());
		productDetails.setDescription(etDescription.getText().toString()
				.trim());
		productDetails.setPrice(etPrice.getText().toString().trim());
		productDetails.setListAttachedImage(listImageProducts);
		productDetails.setCurrency(etCurrency.getText().toString().trim());
		productDetails.setLatitude(String.valueOf(mLatitude));
		productDetails.setLongitude(String.valueOf(mLongitude));
		productDetails.setProductAddress(tvLocation.getText().toString().trim());
		// The category id sent is the spinner position, with 0 ruled out by validation.
		productDetails.setCategoryId(String.valueOf(spnCategory
				.getSelectedItemPosition()));
		productDetails.setPhone(atvPhone.getText().toString().trim());

		// Positions map 0 to "swap", 1 to "buy", 2 to "" and 3 to "buy"; position 3 is the buy
		// option with the price forced to "0".
		int filterPos = spnSyroDor.getSelectedItemPosition();
		String filterType = null;
		if (filterPos == 0) {
			filterType = "swap";
		} else if (filterPos == 1) {
			filterType = "buy";
		} else if (filterPos == 2) {
			filterType = "";
		} else if (filterPos == 3) {
			filterType = "buy";
		}

		productDetails.setFilterType(filterType);
		// The server response arrives in mOnWebServiceCompleteListener.
		HttpConnectionUtil.callWebService(productDetails, mThisActivity,
				mOnWebServiceCompleteListener);
	}

	/**
	 * Listener for after add/edit deal data fetched from web service
	 */
	private OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new OnWebServiceCompleteListener<BaseBean>() {

		@Override
		public void onWebServiceComplete(BaseBean baseObject) {
			// On success, the response replaces mProductDetails, so onBackPressed returns the
			// server's copy as ADDED_PRODUCT or UPDATED_PRODUCT.
			if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
				mProductDetails = (ProductDetails) baseObject;
				if (mAddEditType == 1) {
					showAlertDialogWithFinishAction(getString(R.string.app_name),getString(R.string.success_add_prodcut));
					MixPanelUtil.fireEvent("Added Product");

				} else if (mAddEditType == 2) {
					showAlertDialogWithFinishAction(getString(R.string.app_name), getString(R.string.success_edit_prodcut));
					MixPanelUtil.fireEvent("Edited Product");

				}
				// Drops the product list cached in App after a successful save.
				App.getInstance().setListMyProducts(null);
				// The phone is stored as ContactNo only when none is stored yet or the stored one
				// is blank; it then feeds the phone autocomplete.
				String phone = mPreferences.getString("ContactNo");
				if(phone==null || (phone!=null && phone.trim().length()==0)){
					mPreferences.putString("ContactNo", mProductDetails.getPhone());
				}
			}
			else {
				// The "Add" entry dropped before the request comes back, so that Done can be pressed
				// again and photos still be added (up to 4).
				if (listImageProducts.size() < 4) {
					listImageProducts.add("Add");
				}
				showAlertDialog(getString(R.string.app_name),baseObject.getErrorMsg());
			}
		}
	};

	/**
	 * Listener for after add/edit image data fetched from web service
	 */
	private OnWebServiceCompleteListener<BaseBean> mAddImageWebServiceCompleteListener = new OnWebServiceCompleteListener<BaseBean>() {

		@Override
		public void onWebServiceComplete(BaseBean baseObject) {
			// A successful upload adds the returned path and id to mListProductImages and to the
			// image row; a failure changes nothing.
			if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
				ProductDetails response = (ProductDetails) baseObject;
				DealPhotos dealPhoto = new DealPhotos();
				dealPhoto.setDealPhoto(response.getImagePath());
				dealPhoto.setImageId(response.getImageId());
				mListProductImages.add(dealPhoto);
				addImageToImageLayout(dealPhoto.getDealPhoto(),dealPhoto.getImageId());
			}
		}
	};

	/**
	 * Method used to call WebService for delete product
	 */
	private void callDeleteWebService() {
		// Deletes the whole deal being edited; the product's deal id is required.
		ProductDetails productDetails = new ProductDetails();
		productDetails.setURL("http://api.tradeapp.example/?c=deal&func=delete_deal");
		productDetails.setShowProgressDialog(true);
		productDetails.setProgressCancellable(false);
		productDetails.setUserId(mPreferences.getString("UserId"));
		productDetails.setDealId(mProductDetails.getDealId());
		HttpConnectionUtil.callWebService(productDetails, mThisActivity,
				mDeleteWebServiceCompleteListener);
	}

	/**
	 * Listener for after delete data fetched from web service
	 */
	private OnWebServiceCompleteListener<BaseBean> mDeleteWebServiceCompleteListener = new OnWebServiceCompleteListener<BaseBean>() {

		@Override
		public void onWebServiceComplete(BaseBean baseObject) {
			if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
				// Set before the dialog so that the onBackPressed run by its OK button reports the
				// deletion.
				isDeleted = true;
				showAlertDialogWithFinishAction(getString(R.string.app_name),getString(R.string.success_delete_prodcut));
				MixPanelUtil.fireEvent("Deleted", "Product");
			}
			else {
				showAlertDialog(getString(R.string.app_name),baseObject.getErrorMsg());
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrodor.syrodor.common.BaseActivity#showAlertDialogWithFinishAction(java.lang.String, java.lang.String)
	 */
	@Override
	public void showAlertDialogWithFinishAction(String title, String message) {
		// The dialog cannot be cancelled, so the user must press OK, which runs onBackPressed;
		// that sets the result and closes the screen.
		AlertDialogBuilder dialog = new AlertDialogBuilder(mThisActivity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			/*
			 * (non-Javadoc)
			 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mThisActivity.onBackPressed();
			}
		});
		dialog.create().show();
	}

	/**
	 * Method used to show choose image dialog.
	 */
	private void showDialogChooseImagePick() {
		// Gallery uses GET_CONTENT with a chooser under request 1235 before KitKat and
		// OPEN_DOCUMENT under 1236 from KitKat on; camera uses 1234. All three feed
		// onActivityResult.
		final DialogMenu dialogMenu = new DialogMenu(mThisActivity,R.layout.dialog_take_upload_photo);
		final View.OnClickListener dialogClickListener = new OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tvGallery:
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
						Intent photoPickerIntent = new Intent();
						photoPickerIntent.setType("image/*");
						photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(photoPickerIntent,getResources().getString(R.string.pick_images)),1235);
					} else {
						Intent photoPickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
						photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent,1236);
					}
					break;
				case R.id.tvCamera:
					// Each capture gets a new temp file: with index 0 the name is temp0.jpeg and
					// the index becomes 1.
					mCameraUri = Utility.getCameraPhotoBlankFileUri("temp" + mImageIndex++ + ".jpeg");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(intent, 1234);
					break;
				case R.id.tvCancel:
					dialogMenu.dismiss();
					break;
				}
				// Every option dismisses the dialog here; Cancel has already dismissed it once.
				dialogMenu.dismiss();
			}
		};

		dialogMenu.findViewById(R.id.tvGallery).setOnClickListener(dialogClickListener);
		dialogMenu.findViewById(R.id.tvCamera).setOnClickListener(dialogClickListener);
		dialogMenu.findViewById(R.id.tvCancel).setOnClickListener(dialogClickListener);
	}

	/**
	 * Home uses coordinates and address from preferences; Current uses a GPS fix; Others opens
	 * LocationActivity under request 1245.
	 */
	private void showDialogLocation() {
		final DialogMenu dialogMenu = new DialogMenu(mThisActivity,R.layout.dialog_location_chooser);
		View.OnClickListener dialogClickListener = new OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.tvHomeLocation:
					mLatitude = mPreferences.getString("Latitude");
					mLongitude = mPreferences.getString("Longitude");
					mAddressProduct = mPreferences.getString("Address");
					tvLocation.setText(mAddressProduct);
					break;
				case R.id.tvCurrentLocation:
					// Coordinates are set at once from the fix; the address text follows from the
					// worker thread. With no fix, nothing changes.
					GPSTracker gpsTracker = new GPSTracker(mThisActivity);
					mLocation = gpsTracker.getLocation();
					if (mLocation != null) {
						mLatitude = String.valueOf(mLocation.getLatitude());
						mLongitude = String.valueOf(mLocation.getLongitude());
						// Resolve the address off the UI thread
						Thread thread = new Thread(mLocationRunnable);
						thread.start();

					}
					break;
				case R.id.tvOthers:
					// The chosen address and coordinates come back in onActivityResult under 1245.
					LocationActivity.launchForResult(mThisActivity, null, tbActionBar, 1245);
					break;
				case R.id.tvCancel:
					dialogMenu.dismiss();
					break;
				}
				dialogMenu.dismiss();
			}
		};

		dialogMenu.findViewById(R.id.tvHomeLocation).setOnClickListener(
				dialogClickListener);
		dialogMenu.findViewById(R.id.tvCurrentLocation).setOnClickListener(
				dialogClickListener);
		dialogMenu.findViewById(R.id.tvOthers)
				.setOnClickListener(dialogClickListener);
		dialogMenu.findViewById(R.id.tvCancel).setOnClickListener(
				dialogClickListener);
	}

	/**
	 * Runnable for getting address.
	 */
	private Runnable mLocationRunnable = new Runnable() {

		@Override
		public void run() {

			// Geocoding runs here, off the UI thread; a null address leaves the location text
			// unchanged.
			if (mLocation != null) {
				Address address = MyGeoCoder.getAddress(mThisActivity, mLocation.getLatitude(), mLocation.getLongitude());
				if (address != null) {

					String subLocality = address.getSubLocality();
					String locality = address.getLocality();
					String postalCode = address.getPostalCode();
					// Parts are joined with ", ": sub-locality "A", locality "B" and postal code
					// "1" give "A, B, 1". The separator is added before locality and postal code
					// even when the earlier parts are missing.
					mAddressProduct = "";
					if (subLocality != null) {
						mAddressProduct += subLocality;
					}
					if (locality != null) {
						mAddressProduct += ", " + locality;
					}
					if (postalCode != null) {
						mAddressProduct += ", " + postalCode;
					}

					// The TextView is updated on the UI thread because views may only be touched
					// there.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tvLocation.setText(mAddressProduct);
						}
					});
				}
			}
		}
	};

	/**
	 * Listener for the click event.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			
			// Cross icons made in addImageToImageLayout have id 1234 and carry their image id as a
			// tag, and their frame has the same tag, so the loop below finds the frame by tag.
			if (v == rlAddPhoto) {
				showDialogChooseImagePick();
			}
			else if (v == btnDelete) {
				showDeleteConfirmationDialog();
			}
			else if (v == tvLocation) {
				showDialogLocation();
			}
			else if (v.getId() == 1234) {
				// Remove the image whose tag matches the tag of the clicked cross
				int count = llImages.getChildCount();
				// The loop stops at the first frame whose tag matches the clicked cross.
				for (int i = 0; i < count; i++) {
					View viewIter = llImages.getChildAt(i);
					String id = viewIter.getTag().toString();
					String strId = v.getTag().toString();
					
					if (id.equalsIgnoreCase(strId)) {
						llImages.removeView(viewIter);
						// A slot is free again, so the add-photo cell is shown.
						rlAddPhoto.setVisibility(View.VISIBLE);
						// In edit mode the server is told to delete the image, and the matching
						// entry leaves mListProductImages.
						if (mAddEditType == 2) {
							if (mListProductImages != null) {
								callDeleteImageWebService(v.getTag().toString());
								// Breaking right after remove ends the for-each before its
								// iterator runs again, which avoids
								// ConcurrentModificationException.
								for (DealPhotos dealPhoto : mListProductImages) {
									if (dealPhoto.getImageId().equals(id)) {
										mListProductImages.remove(dealPhoto);
										break;
									}
								}
							}
						}
						else if(mAddEditType==1) {
							listImageProducts.remove(id);
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * Listener for the Spinner item click event.
	 */
	private OnItemSelectedListener mItemSelectedListener = new OnItemSelectedListener() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected
		 * (android.widget.AdapterView)
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.AdapterView.OnItemSelectedListener#onItemSelected(
		 * android .widget.AdapterView, android.view.View, int, long)
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 3 forces the price to "0"; picking a real category moves focus to the
			// location field.
			if (parent == spnSyroDor) {
				if (position == 3) {
					etPrice.setText("0");
				}
			}else if (parent == spnCategory) {
				if(position != 0){		
					tvLocation.requestFocus();
				}
			}
		}
	};

	/**
	 * Listener for the Image List view click event.
	 */
	private OnListItemClickListener mListClickListener = new OnListItemClickListener() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.syrodor.syrodor.apputility.BaseListener.OnListItemClickListener#onListItemButtonClick
		 * (android.view.View, int,
		 * com.syrodor.syrodor.constants.ListItemClickedButtonEnum,
		 * java.lang.Object[])
		 */
		@Override
		public void onListItemButtonClick(View view, int position,
				ListItemClickedButtonEnum enumItem, Object... object) {
			// Adapter cell callbacks: the add cell opens the picker, and a delete removes that
			// photo path.
			if (enumItem == ListItemClickedButtonEnum.ADD_PHOTO_CLICK) {
				showDialogChooseImagePick();
			}
			else if (enumItem == ListItemClickedButtonEnum.DELETE_CLICK) {
				// After removal "Add" is put back unless it is already last: [p1, p2, p3, p4] with
				// position 1 deleted becomes [p1, p3, p4, "Add"].
				listImageProducts.remove(position);
				if (!listImageProducts.get(listImageProducts.size() - 1)
						.equalsIgnoreCase("Add")) {
					listImageProducts.add("Add");
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os
	 * .Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The photos, the chosen location and a camera capture under way are kept, so that they
		// outlive a rotation or a restore and the camera result can still be handled. The
		// "cameraImageUri" key is written only once a capture has been started.
		outState.putInt("addEditType", mAddEditType);
		// Saving the image counter keeps later temp file names from reusing earlier ones.
		outState.putInt("imageIndex", mImageIndex);
		// The camera URI is saved only once a capture has been started.
		if (mCameraUri != null) {
			outState.putString("cameraImageUri", mCameraUri.toString());
		}
		outState.putString("addressProduct", mAddressProduct);
		outState.putString("latitude", mLatitude);
		outState.putString("longitude", mLongitude);
		outState.putStringArrayList("listImageProducts", listImageProducts);
		outState.putParcelable("productDetails", mProductDetails);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.FragmentActivity#onRestoreInstanceState(android
	 * .os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only restores what onSaveInstanceState wrote. Otherwise the fields keep their values from
		// onCreate.
		if (savedInstanceState.containsKey("listImageProducts")) {
			mAddEditType = savedInstanceState.getInt("addEditType");
			mImageIndex = savedInstanceState.getInt("imageIndex");
			if (savedInstanceState.containsKey("cameraImageUri")) {
				mCameraUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
			}
			mAddressProduct = savedInstanceState.getString("addressProduct");
			mLatitude = savedInstanceState.getString("latitude");
			mLongitude = savedInstanceState.getString("longitude");
			// The list is replaced by the saved copy, so a new adapter is set, since the old one
			// is bound to the old list object.
			listImageProducts = savedInstanceState.getStringArrayList("listImageProducts");
			mProductDetails = savedInstanceState.getParcelable("productDetails");
			// The photo strip and the location text show the restored photos and location.
			mAdapter = new AddPhotosAdapter(mThisActivity, listImageProducts, mListClickListener);
			hlvPhotos.setAdapter(mAdapter);
			if (mAddressProduct != null) {
				tvLocation.setText(mAddressProduct);
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Only RESULT_OK is handled; a cancelled picker, camera, crop or location screen
			// changes nothing.
			if (resultCode == RESULT_OK) {
				// Requests 1235, 1236 and 1234 each turn their result into a local file path and
				// pass it to cropImage, whose result returns as 1237. Legacy gallery paths are
				// rotated first, and picked documents are decoded and saved as temp files.
				if (requestCode == 1235) {
					Uri originalUri = data.getData();
					String path = Utility.getPhotoRealPathFromUri(mThisActivity, originalUri);
					path = Utility.rotateImage(path);
					cropImage(path);
				} else if (requestCode == 1236) {
					Uri originalUri = data.getData();
					Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), originalUri);
					String path = Utility.saveToSDCard(bm, "temp"+ mImageIndex++ + ".jpeg");
					cropImage(path);
				} else if (requestCode == 1234) {
					String imagePath = Utility.getPhotoRealPathFromUri(mThisActivity, mCameraUri);
					cropImage(imagePath);
				} else if (requestCode == 1237) {
					String imagePath = data.getStringExtra("image-path");
					// Edit mode uploads the cropped image and shows it only after the server
					// accepts it; add mode puts it in the local list.
					if (mAddEditType == 2) {

						callAddImageWebService(llImages.getChildCount(),imagePath);
					} else {
						// Replaces the trailing placeholder with the new path and adds "Add" again
						// unless 4 photos are now held: [p1, "Add"] becomes [p1, p2, "Add"], while
						// [p1, p2, p3, "Add"] becomes [p1, p2, p3, p4].
						listImageProducts.remove(listImageProducts.size() - 1);
						listImageProducts.add(imagePath);
						if (listImageProducts.size() != 4) {
							listImageProducts.add("Add");
						}
						mAdapter = new AddPhotosAdapter(mThisActivity,listImageProducts, mListClickListener);
						hlvPhotos.setAdapter(mAdapter);
					}
				}else if(requestCode == 1245){
					mAddressProduct = data.getStringExtra("mAddressProduct");
					mLatitude = data.getStringExtra("mLatitude");
					mLongitude = data.getStringExtra("mLongitude");
					tvLocation.setText(mAddressProduct);					
				}
			}
		} catch (FileNotFoundException e) {
			// Errors are only printed, and the screen stays as it was.
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method used to get crop Image dimension.
	 * @param path
	 */
	private void cropImage(final String path) {
		// A null path, for example when no real path could be found for a URI, skips cropping
		// without notice. The crop is scaled to a 640 by 640 square, and its output path comes
		// back in the "image-path" extra under 1237.
		if (path != null) {
			Intent intent = new Intent(mThisActivity, CropImage.class);
			intent.putExtra("image-path", path);
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 640);
			intent.putExtra("aspectY", 640);
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
			startActivityForResult(intent, 1237);
		}
	}

	/**
	 * Method used to add Image in HorizontalScrollView
	 * @param url - Image to be displayed
	 * @param imageId - id used as tag of the image
	 */
	@SuppressLint({ "NewApi", "RtlHardcoded" })
	private void addImageToImageLayout(String url, String imageId) {
		// Builds a frame with the photo, a rounded border over it and a cross at the top right,
		// then puts it into llImages. size is the child count before the insert.
		int size = llImages.getChildCount();
		Resources resources = getResources();
		int strokeWidth = (int) resources.getDimension(R.dimen.stroke_width_row_image);
		Drawable drawableBorder = resources.getDrawable(R.drawable.drawable_round_corner_gray);

		FrameLayout viewImage = new FrameLayout(mThisActivity);
		int imageHeightWidth = (int) resources.getDimension(R.dimen.height_add_photo_increased);
		LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(imageHeightWidth,imageHeightWidth);
		paramsImage.gravity = Gravity.CENTER_VERTICAL;

		viewImage.setLayoutParams(paramsImage);
		// The negative left padding shifts the frame's content left by one stroke width.
		viewImage.setPadding(-strokeWidth, 0, 0, 0);

		ImageView imgView = new ImageView(mThisActivity);
		imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		App.getInstance().getImageLoader().displayImage(url, imgView, null, 1);
		imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgView.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
		viewImage.addView(imgView);

		ImageView imgBorder = new ImageView(mThisActivity);
		imgBorder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			imgBorder.setBackground(drawableBorder);
		}
		else {
			imgBorder.setBackgroundDrawable(drawableBorder);
		}
		imgBorder.setScaleType(ImageView.ScaleType.FIT_XY);
		viewImage.addView(imgBorder);

		// The id 1234 is what mClickListener checks to know a cross was clicked.
		ImageView ivCancel = new ImageView(mThisActivity);
		ivCancel.setId(1234);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		ivCancel.setLayoutParams(params);
		ivCancel.setImageResource(R.drawable.ic_cross);
		// The cross and its frame share the image id tag, which is how a click finds the frame to
		// remove.
		ivCancel.setTag(imageId);
		ivCancel.setOnClickListener(mClickListener);

		viewImage.addView(ivCancel);
		viewImage.setTag(imageId);
		// Inserted before the current last child.
		llImages.addView(viewImage, size - 1);

		// When llImages already held 4 children before this insert, the add-photo cell is hidden.
		if (size == 4) {
			rlAddPhoto.setVisibility(View.GONE);
		}
	}

	/**
	 * Method used to call WebService for add photo
	 */
	private void callAddImageWebService(int id, String imagePath) {
		// Uploads one image for the edited product.
		ProductDetails productDetails = new ProductDetails();
		productDetails.setURL("http://api.tradeapp.example/?c=deal&func=add_image");
		productDetails.setShowProgressDialog(true);
		productDetails.setProgressCancellable(false);
		productDetails.setUserId(mPreferences.getString("UserId"));
		productDetails.setProductId(mProductDetails.getProductId());
		// The image id is "image" plus the given number: an id of 2 gives "image2". The caller
		// passes the llImages child count.
		productDetails.setImageId("image"+id);
		
		ArrayList<String> imagePathList = new ArrayList<String>();
		imagePathList.add(imagePath);
		productDetails.setListAttachedImage(imagePathList);
		
		HttpConnectionUtil.callWebService(productDetails, mThisActivity,
				mAddImageWebServiceCompleteListener);
	}

	/**
	 * Method used to call WebService for delete photo
	 */
	private void callDeleteImageWebService(String imageId) {
		// Deletes one server image of the edited deal by its id; the frame has already left the
		// row before this call.
		ProductDetails productDetails = new ProductDetails();
		productDetails.setURL("http://api.tradeapp.example/?c=deal&func=delete_image");
		productDetails.setShowProgressDialog(true);
		productDetails.setProgressCancellable(false);
		productDetails.setUserId(mPreferences.getString("UserId"));
		productDetails.setDealId(mProductDetails.getDealId());
		productDetails.setImageId(imageId);
		productDetails.setTitle(mProductDetails.getTitle());
		// No listener is passed, so nothing here handles the response.
		HttpConnectionUtil.callWebService(productDetails, mThisActivity, null);
	}

	/**
	 * Show Delete Confirmation Dialog
	 */
	public void showDeleteConfirmationDialog() {
		// The dialog cannot be cancelled; Cancel does nothing, and OK sends the delete request for
		// the whole product.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.delete_product_message));
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// Only the positive button starts the delete; the result is handled in
		// mDeleteWebServiceCompleteListener.
		builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				callDeleteWebService();
			}
		});

		builder.create().show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Builds the result returned to the caller; it is always RESULT_OK, whether or not
		// anything was saved.
		Intent intent = new Intent();
		if (mAddEditType == 1) {
			// In add mode, mProductDetails is set only by a successful save, so ADDED_PRODUCT is
			// present only after one.
			if (mProductDetails != null) {
				intent.putExtra("ADDED_PRODUCT", mProductDetails);
			}
		}
		else if (mAddEditType == 2) {
			// Edit mode always returns the deletion flag and the product with its current photo
			// list, so mProductDetails must be non-null here.
			intent.putExtra("isDeleted", isDeleted);
			mProductDetails.setListDealPhotos(mListProductImages);
			intent.putExtra("UPDATED_PRODUCT", mProductDetails);
		}
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
}
