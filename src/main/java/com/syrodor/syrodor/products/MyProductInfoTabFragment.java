/*
 * Shows one product's title, description, price, location, how long ago it was posted, and a strip
 * of its photos. The product comes from the fragment arguments in onCreateView, and
 * updateValueToViews swaps it and redraws the views. A single click listener serves the photos,
 * the header and the share row: a photo opens the full-screen gallery at its own index, the header
 * opens a dialog with the full title and description, and share sends a plain-text intent with the
 * title and a product link.
 */
package com.syrodor.syrodor.products;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.DealPhotos;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseFragment;

import java.util.ArrayList;

public class MyProductInfoTabFragment extends BaseFragment {
	private LinearLayout llImages, llProdcutHeader, llShare;
	private ProductDetails mProductDetails;
	private TextView tvTitle, tvDescription, tvPrice, tvDayPosted, tvLocation;

	/**
	 * The product is passed only through the arguments under "PRODUCT_DETAILS", which onCreateView
	 * reads back.
	 */
	public static MyProductInfoTabFragment newInstance(ProductDetails productDetails) {
		MyProductInfoTabFragment fragment = new MyProductInfoTabFragment();
		// Kept in the arguments, so that a fragment the system recreates has it too.
		Bundle bundle = new Bundle();
		bundle.putParcelable("PRODUCT_DETAILS", productDetails);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info_tab, container, false);
		initControls(view);
		// Read after initControls and before setValueToViews, which needs both the views and the
		// product.
		mProductDetails = getArguments().getParcelable("PRODUCT_DETAILS");
		setValueToViews();
		llProdcutHeader.setOnClickListener(mClickListener);
		llShare.setOnClickListener(mClickListener);
		return view;
	}

	private void initControls(View view) {
		llImages = (LinearLayout) view.findViewById(R.id.llImages);
		llProdcutHeader = (LinearLayout) view.findViewById(R.id.llProdcutHeader);
		llShare = (LinearLayout) view.findViewById(R.id.llShare);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvDescription = (TextView) view.findViewById(R.id.tvDescription);
		tvDayPosted = (TextView) view.findViewById(R.id.tvDayPosted);
		tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		tvLocation = (TextView) view.findViewById(R.id.tvLocation);

		tvTitle.setTypeface(App.getInstance().getFontBold());
		tvDescription.setTypeface(App.getInstance().getFontNormal());
		tvPrice.setTypeface(App.getInstance().getFontNormal());
		tvDayPosted.setTypeface(App.getInstance().getFontNormal());
		tvLocation.setTypeface(App.getInstance().getFontNormal());
		// Lets a long description scroll within its own bounds.
		tvDescription.setMovementMethod(new ScrollingMovementMethod());
	}

	@SuppressLint("DefaultLocale")
	private void setValueToViews() {
		tvTitle.setText(mProductDetails.getTitle());
		tvDescription.setText(mProductDetails.getDescription());
		// Price is shown in bold dark text, followed by a gray euro sign.
		tvPrice.setText(Html.fromHtml("<font color=#141414><b> " + mProductDetails.getPrice()
				+ " </b></font> <font color=gray>€</font>"));
		tvLocation.setText(mProductDetails.getProductAddress());

		// Plural words are tested before their singular forms because contains("minute") also
		// matches "minutes"; for example "5 minutes ago" picks minutes_ago, not minute_ago. A
		// "second" match covers "seconds" as well, and text matching none of the words leaves
		// timeDiffShowing null.
		String timeDiffProduct = mProductDetails.getTimeDiff().toLowerCase();
		String timeDiffShowing = null;

		if (timeDiffProduct.contains("now")) {
			timeDiffShowing = getString(R.string.now);
		} else if (timeDiffProduct.contains("second")) {
			timeDiffShowing = getString(R.string.seconds_ago);
		} else if (timeDiffProduct.contains("minutes")) {
			timeDiffShowing = getString(R.string.minutes_ago);
		} else if (timeDiffProduct.contains("minute")) {
			timeDiffShowing = getString(R.string.minute_ago);
		} else if (timeDiffProduct.contains("hours")) {
			timeDiffShowing = getString(R.string.hours_ago);
		} else if (timeDiffProduct.contains("hour")) {
			timeDiffShowing = getString(R.string.hour_ago);
		} else if (timeDiffProduct.contains("days")) {
			timeDiffShowing = getString(R.string.days_ago);
		} else if (timeDiffProduct.contains("day")) {
			timeDiffShowing = getString(R.string.day_ago);
		} else if (timeDiffProduct.contains("months")) {
			timeDiffShowing = getString(R.string.months_ago);
		} else if (timeDiffProduct.contains("month")) {
			timeDiffShowing = getString(R.string.month_ago);
		}
		// Unless extractInt returns -100, its number is put in front: if it gives 5 for "5 minutes
		// ago", the label becomes "5 " plus the minutes_ago string.
		int timeDiffCount = Utility.extractInt(timeDiffProduct);
		if (timeDiffCount != -100) {
			timeDiffShowing = timeDiffCount + " " + timeDiffShowing;
		}

		tvDayPosted.setText(timeDiffShowing);

		ArrayList<DealPhotos> listPhotos = mProductDetails.getListDealPhotos();
		// The loop index becomes each photo's tag, so a click can open the gallery at that same
		// position.
		for (int i = 0; i < listPhotos.size(); i++) {
			DealPhotos dealPhoto = listPhotos.get(i);
			addImageToImageLayout(dealPhoto.getDealPhoto(), i);
		}
	}

	/**
	 * Requires that onCreateView has already run, as llImages is used. The arguments are updated
	 * too, so a recreated fragment shows the new product, and old photos are removed first because
	 * setValueToViews only appends.
	 */
	public void updateValueToViews(ProductDetails productDetails) {
		this.mProductDetails = productDetails;
		getArguments().putParcelable("PRODUCT_DETAILS", productDetails);
		llImages.removeAllViews();
		setValueToViews();
	}

	/**
	 * Each photo cell is a square FrameLayout stacking the photo, a centered progress bar and a
	 * rounded-corner gray overlay on top. Only the bottom image view gets the tag and the click
	 * listener.
	 */
	@SuppressLint("NewApi")
	private void addImageToImageLayout(String imgUrl, int index) {
		Resources res = getResources();
		int margin = (int) res.getDimension(R.dimen.stroke_width_row_image);
		Drawable bgDrawable = res.getDrawable(R.drawable.drawable_round_corner_gray);

		FrameLayout flImage = new FrameLayout(getBaseActivity());
		int dimension = (int) res.getDimension(R.dimen.height_add_photo_increased);
		LayoutParams layoutParams = new LayoutParams(dimension, dimension);
		layoutParams.gravity = Gravity.CENTER;
		flImage.setLayoutParams(layoutParams);
		// The negative left padding of one stroke width pulls each cell left by that amount.
		flImage.setPadding(-margin, 0, 0, 0);

		ImageView imageView = new ImageView(getBaseActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		// Padding the photo by the stroke width keeps it inside the overlay's rounded border.
		imageView.setPadding(margin, margin, margin, margin);
		imageView.setTag(index);
		imageView.setOnClickListener(mClickListener);
		flImage.addView(imageView);

		ProgressBar progressBar = new ProgressBar(getBaseActivity());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		progressBar.setLayoutParams(params);
		flImage.addView(progressBar);

		imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		App.getInstance().getImageLoader().displayImage(imgUrl, imageView, progressBar, 1);

		ImageView imageViewTop = new ImageView(getBaseActivity());
		imageViewTop.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			imageViewTop.setBackground(bgDrawable);
		} else {
			imageViewTop.setBackgroundDrawable(bgDrawable);
		}
		imageViewTop.setScaleType(ScaleType.FIT_XY);
		flImage.addView(imageViewTop);
		llImages.addView(flImage);
	}

	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		@SuppressLint("NewApi")
		public void onClick(View view) {
			// Only the tagged photo views are registered as ImageViews here, so the getTag cast to
			// int finds the index set in addImageToImageLayout.
			if (view instanceof ImageView) {
				ImageView image = (ImageView) view;
				int index = (int) image.getTag();
				ArrayList<String> listPhoto = new ArrayList<String>();
				// The gallery gets every photo URL in list order, so the tag index points to the
				// clicked one.
				for (DealPhotos photo : mProductDetails.getListDealPhotos()) {
					listPhoto.add(photo.getDealPhoto());
				}
				ImageFullScreenActivity.launch(getBaseActivity(), view, listPhoto, index);
			} else if (view == llProdcutHeader) {
				showTitleDescDialog(mProductDetails.getTitle(), mProductDetails.getDescription());
			} else if (view == llShare) {
				// The link is made from the deal id and the URL-encoded title, and the title is
				// also put before the link in the shared text.
				String linkProduct = String.format("http://www.marketplace.example/product/%s/%s",
						mProductDetails.getDealId(), Uri.encode(mProductDetails.getTitle()));
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				shareIntent.putExtra(Intent.EXTRA_TEXT, mProductDetails.getTitle() + "\n\n" + linkProduct);
				shareIntent.setType("text/plain");
				// From KitKat on the intent is started directly; on older versions it is wrapped
				// in a chooser titled share_via.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					startActivity(shareIntent);
				} else {
					startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
				}
			}
		}
	};

	/**
	 * A plain dialog with no title bar; its own OK text view dismisses it.
	 */
	private void showTitleDescDialog(String title, String description) {
		final Dialog titleDescDialog = new Dialog(getBaseActivity());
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
		tvOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				titleDescDialog.dismiss();
			}
		});
		titleDescDialog.show();
	}
}
