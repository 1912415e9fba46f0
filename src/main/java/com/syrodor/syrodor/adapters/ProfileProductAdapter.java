/*
 * Shows a user's product rows in a RecyclerView, with header, load-more spinner and empty-state
 * rows chosen by flags on each ProductDetails. getItemViewType maps each entry to a type,
 * onCreateViewHolder inflates the matching layout, and the ViewHolder looks up only that layout's
 * views and records the type in Holderid for onBindViewHolder to branch on. The caller's list is
 * held directly, not copied, so filtering changes the caller's list too. flushFilter must run
 * before either setFilter so that a snapshot exists; each setFilter then rebuilds the live list
 * from that snapshot.
 */
package com.syrodor.syrodor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.DealPhotos;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.widget.DotsProgressBar;
import com.syrodor.syrodor.widget.RecyclerViewListClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row carries a downloaded first photo, price, offer count or a give-away label, and an
 * optional distance; a row click is passed to the listener as ROW_CLICK.
 */
public class ProfileProductAdapter extends
		RecyclerView.Adapter<ProfileProductAdapter.ViewHolder> {
	private static final int TYPE_NO_DATA = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_LOAD_MORE = 2;
	private static final int TYPE_HEADER = 3;
	private Context mContext;
	private List<ProductDetails> mListProductDetails;
	private BaseListener.OnListItemClickListener mListener;
	/**
	 * Selects the empty-state message: 1 and 2 share one text, 3 uses the favourites text.
	 */
	private int mProductType;
	private String mNoDataText;
	/**
	 * Snapshot taken by flushFilter; both setFilter overloads read from it and write into
	 * mListProductDetails.
	 */
	private List<ProductDetails> mBackUpListProductDetails;
	private String mKmAwayText;
	private Drawable mBlankDrawable;
	private String mOfferText;
	private String mOffersText;
	private String mGiveAwayText;
	/**
	 * Target crop size for downloaded photos, computed once in the constructor from dimension
	 * resources.
	 */
	private float bitmapHeight;
	private float bitmapWidth;

	/**
	 * Called when the image loader delivers a bitmap; crops it to the row's image size before
	 * showing it, and leaves the placeholder in place when the bitmap is null.
	 */
	private BaseListener.BitmapDownoadListener mBitmapListener = new BaseListener.BitmapDownoadListener() {

		@Override
		public void onBitmapDownloaded(Bitmap bitmap, View view) {
			if (bitmap != null) {

				Bitmap finalBitmap = Utility.scaleCenterCrop(bitmap,
						(int) bitmapHeight, (int) bitmapWidth);

				((ImageView) view).setImageBitmap(finalBitmap);
			}
		}

	};

	public ProfileProductAdapter(Context context,
			List<ProductDetails> listProductDetails, BaseListener.OnListItemClickListener listener,
			int productType) {
		mContext = context;
		mListProductDetails = listProductDetails;
		mListener = listener;
		mProductType = productType;
		mKmAwayText = mContext.getString(R.string.km_away);
		// Plain colour shown in the image slot until a download finishes.
		mBlankDrawable = mContext.getResources().getDrawable(
				R.color.text_hint_color);
		mOfferText = mContext.getString(R.string.offer_text);
		mOffersText = mContext.getString(R.string.offers_text);
		mGiveAwayText = mContext.getString(R.string.give_away);

		// bitmap parameters
		bitmapWidth = mContext.getResources().getDimension(
				R.dimen.row_item_marketplace_height);
		// The image starts square at the row height; the height then loses the top and bottom
		// padding. Example: 100 px and 8 px padding give 100 wide by 84 high.
		bitmapHeight = bitmapWidth;
		float padding = mContext.getResources().getDimension(
				R.dimen.row_item_padding_top_bottom);
		bitmapHeight = bitmapHeight - (2 * padding);

	}

	@Override
	public ProfileProductAdapter.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		ViewHolder holder = null;
		View v;
		if (viewType == TYPE_HEADER) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.view_header_placeholder, parent, false);
			holder = new ProfileProductAdapter.ViewHolder(v, viewType);

		} else if (viewType == TYPE_ITEM) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_marketplace_item, parent, false);
			holder = new ProfileProductAdapter.ViewHolder(v, viewType);

		} else if (viewType == TYPE_NO_DATA) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_no_product, parent, false);
			holder = new ProfileProductAdapter.ViewHolder(v, viewType);

		} else if (viewType == TYPE_LOAD_MORE) {
			// The load-more row is built in code rather than inflated, padded on all four sides.
			v = new DotsProgressBar(mContext);
			int padding = (int) mContext.getResources().getDimension(
					R.dimen.padding_common);
			v.setPadding(padding, padding, padding, padding);
			holder = new ProfileProductAdapter.ViewHolder(v, viewType);
		}
		// A view type other than the four constants leaves holder null.
		return holder;
	}

	@Override
	public void onBindViewHolder(ProfileProductAdapter.ViewHolder holder,
			final int position) {
		if (holder.Holderid == TYPE_ITEM) {

			// Binding is skipped when the position is past the end of the list.
			if (mListProductDetails.size() > position) {

				final ProductDetails productDetails = mListProductDetails
						.get(position);
				// Reset before any download so a recycled row does not keep the previous product's
				// picture.
				holder.ivProductImage.setImageDrawable(mBlankDrawable);
				List<DealPhotos> listDealPhotos = productDetails
						.getListDealPhotos();
				// Only the first photo is loaded; without photos the spinner is hidden and the
				// blank colour stays.
				if (listDealPhotos != null && listDealPhotos.size() > 0) {
					holder.pbProductImage.setVisibility(View.VISIBLE);
					App.getInstance()
							.getImageLoader()
							.displayImage(
									listDealPhotos.get(0).getDealPhoto(),
									holder.ivProductImage,
									holder.pbProductImage, 1, mBitmapListener);
				} else {
					holder.pbProductImage.setVisibility(View.GONE);
				}
				holder.tvTitle.setText(productDetails.getTitle());
				holder.tvDescription.setText(productDetails.getDescription());

				// distance is shown only when the product provides one
				if (productDetails.getIsDistance() == 1) {
					holder.tvDistance.setText(productDetails.getDistance()
							+ " " + mKmAwayText);
				} else {

					holder.tvDistance.setText("");

				}
				holder.tvPrice
						.setText(Html
								.fromHtml("<font color=#141414><b>"
										+ productDetails.getPrice()
										+ "</b></font> <font color=gray>€</font>"));
				// Swaps and bids are summed into one count; exactly 1 takes the singular label,
				// and any other value, 0 included, takes the plural. Example: 2 swaps and 1 bid
				// show "3" with the plural text.
				int offer = productDetails.getSwapCount()
						+ productDetails.getBidCount();

				holder.tvSwapCount.setText(Html
						.fromHtml("<font color=#141414><b>"
								+ offer
								+ "</b></font> <font color=gray>"
								+ (offer == 1 ? mOfferText : mOffersText)
								+ "</font>"), TextView.BufferType.SPANNABLE);

				String isBuy = productDetails.getIsBuy();
				// For a buy item whose trimmed price is exactly "0", the offer count is replaced
				// by the give-away label; a price such as "0.00" keeps the count.
				if (isBuy != null && isBuy.equalsIgnoreCase("yes")) {
					if (productDetails.getPrice().trim()
							.equalsIgnoreCase("0")) {
						holder.tvSwapCount
								.setText(Html
										.fromHtml("<font color=#141414>"
												+ mGiveAwayText
												+ "</font>"));
					}
				}

				// A fresh listener is set on every bind, and the position it reports comes from
				// the holder at click time, not from this bind.
				holder.setClickListener(new RecyclerViewListClickListener() {

					@Override
					public void onClick(View v, int position, boolean isLongClick) {
						mListener.onListItemButtonClick(v, position,
								ListItemClickedButtonEnum.ROW_CLICK);
					}
				});
			}
		} else if (holder.Holderid == TYPE_NO_DATA) {

			// For any other product type mNoDataText keeps its last value, which is null until one
			// of these branches has run.
			if (mProductType == 1 || mProductType == 2) {
				mNoDataText = mContext.getString(R.string.no_product_msg);
			} else if (mProductType == 3) {
				mNoDataText = mContext.getString(R.string.no_favorite_product);
			}
			holder.tvNoProductInfo.setText(mNoDataText);

		}
	}

	@Override
	public int getItemCount() {
		return mListProductDetails.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Flags are tested in order header, footer, no-data, so a row with several flags set takes
		// the first match; a row with none is a product.
		return mListProductDetails.get(position).isHeader ? TYPE_HEADER
				: mListProductDetails.get(position).isFooter ? TYPE_LOAD_MORE
						: mListProductDetails.get(position).isNoData ? TYPE_NO_DATA
								: TYPE_ITEM;
	}

	/**
	 * Holds the views of one row; only the fields for the type passed in are looked up, the rest
	 * stay null.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		private ProgressBar pbProductImage;
		private TextView tvTitle;
		private TextView tvDescription;
		private TextView tvDistance;
		private TextView tvSwapCount;
		private TextView tvBidCount;
		private ImageView ivProductImage;
		private TextView tvPrice;
		private int Holderid;
		private RecyclerViewListClickListener clickListener;
		private TextView tvNoProductInfo;

		public ViewHolder(View itemView, int ViewType) {
			super(itemView);

			// Any type other than item, no-data or header is tagged as load-more.
			if (ViewType == TYPE_ITEM) {

				ivProductImage = (ImageView) itemView
						.findViewById(R.id.ivProductImage);
				tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
				tvDescription = (TextView) itemView
						.findViewById(R.id.tvDescription);
				tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
				tvSwapCount = (TextView) itemView
						.findViewById(R.id.tvSwapCount);
				tvBidCount = (TextView) itemView.findViewById(R.id.tvBidCount);
				tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
				pbProductImage = (ProgressBar) itemView
						.findViewById(R.id.pbProductImage);

				tvTitle.setTypeface(App.getInstance().getFontBold());
				tvDescription.setTypeface(App.getInstance().getFontNormal());
				tvDistance.setTypeface(App.getInstance().getFontNormal());
				tvSwapCount.setTypeface(App.getInstance().getFontNormal());
				tvBidCount.setTypeface(App.getInstance().getFontNormal());
				tvPrice.setTypeface(App.getInstance().getFontNormal());

				// Only product rows are clickable; other row types never receive a click listener.
				itemView.setOnClickListener(this);
				Holderid = TYPE_ITEM;

			} else if (ViewType == TYPE_NO_DATA) {
				tvNoProductInfo = (TextView) itemView
						.findViewById(R.id.tvNoProductInfo);
				tvNoProductInfo.setTypeface(App.getInstance().getFontNormal());
				Holderid = TYPE_NO_DATA;
			} else if (ViewType == TYPE_HEADER) {
				Holderid = TYPE_HEADER;
			} else {
				Holderid = TYPE_LOAD_MORE;
			}

		}

		public void setClickListener(RecyclerViewListClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void onClick(View v) {
			// getPosition gives the row's position at click time, which is passed on to the
			// listener.
			clickListener.onClick(v, getPosition(), false);
		}

	}

	/**
	 * Flush filter.
	 */
	public void flushFilter() {
		// Copies the current live list so later setFilter calls can restore items they removed.
		mBackUpListProductDetails = new ArrayList<ProductDetails>();
		mBackUpListProductDetails.addAll(mListProductDetails);
		notifyDataSetChanged();
	}

	@SuppressLint("DefaultLocale")
	public void setFilter(String queryText) {
		mListProductDetails.clear();
		for (ProductDetails item : mBackUpListProductDetails) {
			if (item.getTitle().toLowerCase().contains(queryText.toLowerCase())) {
				mListProductDetails.add(item);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Keeps items whose price and distance both fall within their inclusive ranges. Example: range
	 * 10 to 50 keeps a price of "10" and drops "50.5". Float.parseFloat throws on a price that is
	 * not a number.
	 */
	public void setFilter(int startPrice, int endPrice, int startDistance, int endDistance) {
		mListProductDetails.clear();
		for (ProductDetails item : mBackUpListProductDetails) {
			float price = Float.parseFloat(item.getPrice());
			int distance = item.getDistance();
			if (price >= startPrice && price <= endPrice && distance >= startDistance
					&& distance <= endDistance) {
				mListProductDetails.add(item);
			}
		}
		notifyDataSetChanged();
	}

}
