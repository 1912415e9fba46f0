/*
 * Adapts a list of ProductDetails into marketplace rows in a RecyclerView, where each entry's
 * isFooter and isNoData flags pick one of three row kinds: a product row, a no-data message row,
 * or a load-more row of animated dots. onCreateViewHolder builds a ViewHolder for the kind, which
 * records it in Holderid so that onBindViewHolder knows which views to fill. Product images come
 * through the app's image loader, and mBitmapListener crops each downloaded bitmap to the row's
 * size. For title filtering, flushFilter must snapshot the list before setFilter can rebuild it.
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
 * <h1>MarketPlace Adapter</h1> <b>Description:</b><br>
 * MarketPlace adapter for Adapter will show a simple list of products with price,
 * description, number of bids swaps etc <b>Architecture:</b><br>
 * ViewHolder pattern used for Utility in adapter
 */
public class MarketPlaceAdapter extends RecyclerView.Adapter<MarketPlaceAdapter.ViewHolder> {
	
	private List<ProductDetails> mListProductDetails;
	private BaseListener.OnListItemClickListener mListener;
	private Context mContext;
	/**
	 * Static, so the static ViewHolder can read it; each new adapter overwrites it, so the most
	 * recently built adapter's type applies to rows in every adapter.
	 */
	private static int mProductType;
	private String mNoDataText, mSearchNoData, mKmAwayText, mSwapText, mSwapsText, mBidText, mBidsText, mOfferText,
			mOffersText, mGiveAwayText;
	private float bitmapWidth, bitmapHeight;

	/**
	 * Snapshot used by setFilter; null until flushFilter has run.
	 */
	private List<ProductDetails> mBackUpListProductDetails;

	private Drawable mBlankDrawable;

	/**
	 * This constructor will simply assigned value to the global object
	 * 
	 * @param listener
	 *            - Listener param to give click event for special view
	 */
	public MarketPlaceAdapter(Context context, List<ProductDetails> products, BaseListener.OnListItemClickListener listener,
			int productType) {
		this.mContext = context;
		this.mListProductDetails = products;
		this.mListener = listener;
		this.mProductType = productType;

		mNoDataText = null;
		mKmAwayText = mContext.getString(R.string.km_away);
		mBlankDrawable = mContext.getResources().getDrawable(R.drawable.no_image);

		// Width is the row height, and height is the row height less top and bottom padding; with
		// a row height of 100 and padding of 10, the crop target is 100 wide by 80 high.
		bitmapWidth = bitmapHeight = mContext.getResources().getDimension(R.dimen.row_item_marketplace_height);
		float padding = mContext.getResources().getDimension(R.dimen.row_item_padding_top_bottom);
		bitmapHeight = bitmapHeight - 2 * padding;

		mSwapText = mContext.getString(R.string.swap_text);
		mSwapsText = mContext.getString(R.string.swaps_text);
		mBidText = mContext.getString(R.string.bid_text);
		mBidsText = mContext.getString(R.string.bids_text);
		mOfferText = mContext.getString(R.string.offer_text);
		mOffersText = mContext.getString(R.string.offers_text);
		mGiveAwayText = mContext.getString(R.string.give_away);
	}

	/**
	 * Note: For OptimizeProductImage Loading Custom implementation of
	 * BitmapDownoadListener Call back after a bitmap get downloaded from server
	 */
	private BaseListener.BitmapDownoadListener mBitmapListener = new BaseListener.BitmapDownoadListener() {
		@Override
		public void onBitmapDownloaded(Bitmap bitmap, View v) {
			// The loader may deliver a null bitmap; the row then keeps its blank placeholder.
			if (bitmap != null) {
				// Passes height first, then width.
				bitmap = Utility.scaleCenterCrop(bitmap, (int) bitmapHeight, (int) bitmapWidth);
				((ImageView) v).setImageBitmap(bitmap);
			}
		}
	};

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;

		ViewHolder holder = null;

		// Returns null for any other view type, but getItemViewType yields only these three.
		if (viewType == TYPE_ITEM) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_marketplace_item, parent, false);
			holder = new ViewHolder(v, viewType);
		} else if (viewType == TYPE_NO_DATA) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_no_product, parent, false);
			holder = new ViewHolder(v, viewType);
		} else if (viewType == TYPE_LOAD_MORE) {
			// The load-more row has no layout; the dots view itself is the row, padded on all
			// sides.
			v = new DotsProgressBar(mContext);
			int padding = (int) mContext.getResources().getDimension(R.dimen.padding_common);
			v.setPadding(padding, padding, padding, padding);
			holder = new ViewHolder(v, viewType);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// Load-more rows fall through both branches and are never bound.
		if (viewHolder.Holderid == TYPE_ITEM) {
			
			// Skips binding when the position is past the end of the list.
			if(mListProductDetails.size() > position){
				ProductDetails product = mListProductDetails.get(position);

				List<DealPhotos> listDealPhotos = product.getListDealPhotos();

				// Resets the image first so that a recycled row does not show the previous
				// product's photo while the new one loads.
				viewHolder.ivProductImage.setImageDrawable(mBlankDrawable);
				// Only the first photo is shown; with no photos the spinner is hidden and the
				// placeholder stays.
				if (listDealPhotos != null && listDealPhotos.size() > 0) {
					viewHolder.pbProductImage.setVisibility(View.VISIBLE);
					App.getInstance().getImageLoader()
							.displayImage(listDealPhotos.get(0).getDealPhoto(), viewHolder.ivProductImage,
									viewHolder.pbProductImage, 1, mBitmapListener);
				} else {
					viewHolder.pbProductImage.setVisibility(View.GONE);
				}
	
				viewHolder.tvTitle.setText(product.getTitle());
				viewHolder.tvDescription.setText(product.getDescription());
				// Distance text is only written when the flag is 1; otherwise a recycled row's is cleared.
				if(product.getIsDistance() == 1)
					viewHolder.tvDistance.setText(product.getDistance() + " " + mKmAwayText);
				else
					viewHolder.tvDistance.setText("");
				// Shows the price in bold with a grey euro sign after it.
				viewHolder.tvPrice.setText(Html.fromHtml("<font color=#141414><b>" + product.getPrice()
						+ "</b></font> <font color=gray>\u20ac</font>"), TextView.BufferType.SPANNABLE);
				int swaps = product.getSwapCount();
				int bids = product.getBidCount();
				// Type 2 shows swaps and bids separately, each with a singular or plural word;
				// every other type hides the bid count and shows their sum as offers.
				if (mProductType == 2) {
					viewHolder.tvBidCount.setVisibility(View.VISIBLE);
					viewHolder.tvSwapCount.setText(
							Html.fromHtml("<font color=#141414><b>" + swaps + "</b></font> <font color=gray>" + (swaps == 1 ? mSwapText : mSwapsText) + "</font>"),
							TextView.BufferType.SPANNABLE);
					viewHolder.tvBidCount.setText(
							Html.fromHtml("<font color=#141414><b>" + bids + "</b></font> <font color=gray>" + (bids == 1 ? mBidText : mBidsText) + "</font>"),
							TextView.BufferType.SPANNABLE);
				} else {
					viewHolder.tvBidCount.setVisibility(View.GONE);
					// With 1 swap and 0 bids this is 1, so the singular offer text is used; with 1
					// and 1 it is 2 and the plural.
					int allOffers = swaps + bids;
					viewHolder.tvSwapCount.setText(Html.fromHtml("<font color=#141414><b>" + allOffers
							+ "</b></font> <font color=gray>" + (allOffers == 1 ? mOfferText : mOffersText) +"</font>"),
							TextView.BufferType.SPANNABLE);
	
					String isBuy = product.getIsBuy();
					// A buyable product priced "0", after trimming, shows the give-away text in
					// place of the offer count.
					if (isBuy != null && isBuy.equalsIgnoreCase("yes")) {
						if (product.getPrice().trim().equalsIgnoreCase("0"))
							viewHolder.tvSwapCount
									.setText(Html.fromHtml("<font color=#141414>" + mGiveAwayText + "</font>"));
					}
				}

				// The position parameter here is the one reported by ViewHolder.onClick at click
				// time, not the position used for this bind.
				viewHolder.setClickListener(new RecyclerViewListClickListener() {
					@Override
					public void onClick(View view, int position, boolean isLongClick) {
						mListener.onListItemButtonClick(view, position, ListItemClickedButtonEnum.ROW_CLICK);
					}
				});
			}

		} else if (viewHolder.Holderid == TYPE_NO_DATA) {
			// Text set through setNoDataText wins when it is not blank; otherwise the message
			// depends on the product type, and types other than 1, 2 and 3 get null text.
			if (mSearchNoData != null && mSearchNoData.trim().length() > 0) {
				viewHolder.tvNoProductInfo.setText(mSearchNoData);
			} else {
				mNoDataText = null;
				if (mProductType == 1 || mProductType == 2) {
					mNoDataText = mContext.getString(R.string.no_product_msg);
				} else if (mProductType == 3) {
					mNoDataText = mContext.getString(R.string.no_favorite_product);
				}

				viewHolder.tvNoProductInfo.setText(mNoDataText);
			}

		}
	}

	/**
	 * Only affects no-data rows bound after this call, so a refresh is needed to show it on
	 * screen.
	 */
	public void setNoDataText(String noDataText) {
		this.mSearchNoData = noDataText;
	}

	@Override
	public int getItemCount() {
		return mListProductDetails.size();
	}

	private static final int TYPE_NO_DATA = 0;
	private static final int TYPE_ITEM = 1;

	private static final int TYPE_LOAD_MORE = 2;

	@Override
	public int getItemViewType(int position) {
		// isFooter is checked first, so an entry flagged both as footer and as no-data shows as a
		// load-more row.
		return mListProductDetails.get(position).isFooter ? TYPE_LOAD_MORE
				: (mListProductDetails.get(position).isNoData ? TYPE_NO_DATA : TYPE_ITEM);
	}

	// Provide a reference to the views for each Widget item
	// Note: Views and parameter reference used for fast access and maintenance
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView ivProductImage;
		private TextView tvTitle, tvDescription, tvDistance, tvSwapCount, tvBidCount, tvPrice, tvNoProductInfo;
		private ProgressBar pbProductImage;

		private RecyclerViewListClickListener clickListener;

		/**
		 * Row kind set in the constructor, read by onBindViewHolder to decide which views exist.
		 */
		private int Holderid;

		/**
		 * This View Holder would be referred as Holder and it holds reference
		 * to all subclass of view inside list of items to hold index view
		 */
		public ViewHolder(View itemView, int ViewType) {
			super(itemView);

			// Only product rows look up child views and take clicks; the other kinds leave these
			// fields null.
			if (ViewType == TYPE_ITEM) {
				ivProductImage = (ImageView) itemView.findViewById(R.id.ivProductImage);
				tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
				tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
				tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
				tvSwapCount = (TextView) itemView.findViewById(R.id.tvSwapCount);
				tvBidCount = (TextView) itemView.findViewById(R.id.tvBidCount);
				tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
				pbProductImage = (ProgressBar) itemView.findViewById(R.id.pbProductImage);

				tvTitle.setTypeface(App.getInstance().getFontBold());
				tvDescription.setTypeface(App.getInstance().getFontNormal());
				tvDistance.setTypeface(App.getInstance().getFontNormal());
				tvSwapCount.setTypeface(App.getInstance().getFontNormal());
				tvBidCount.setTypeface(App.getInstance().getFontNormal());
				tvPrice.setTypeface(App.getInstance().getFontNormal());
				itemView.setOnClickListener(this);

				// Reads the static product type when the holder is created, so a holder keeps this
				// layout for as long as it is recycled.
				if (mProductType == 2) {
					tvDistance.setVisibility(View.INVISIBLE);
					tvDescription.setVisibility(View.VISIBLE);
					tvTitle.setSingleLine();
				}
				Holderid = TYPE_ITEM;
			} else if (ViewType == TYPE_NO_DATA) {
				tvNoProductInfo = (TextView) itemView.findViewById(R.id.tvNoProductInfo);
				tvNoProductInfo.setTypeface(App.getInstance().getFontNormal());
				Holderid = TYPE_NO_DATA;
			} else {

				Holderid = TYPE_LOAD_MORE;
			}
		}

		public void setClickListener(RecyclerViewListClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void onClick(View v) {
			// Needs setClickListener to have been called first; onBindViewHolder sets it on every
			// product-row bind.
			clickListener.onClick(v, getPosition(), false);
		}
	}

	/**
	 * Copies the current entries into a new backup list; call it whenever the full list changes,
	 * before filtering, because setFilter rebuilds only from this copy.
	 */
	public void flushFilter() {
		mBackUpListProductDetails = new ArrayList<ProductDetails>();
		mBackUpListProductDetails.addAll(mListProductDetails);
		notifyDataSetChanged();
	}

	// Filter Class
	@SuppressLint("DefaultLocale")
	public void setFilter(String queryText) {

		// Without a prior flushFilter the call does nothing.
		if (mListProductDetails != null && mBackUpListProductDetails != null) {
			// Clears and refills the list object given to the constructor, so the caller's list
			// changes too.
			mListProductDetails.clear();
			
			for (ProductDetails item : mBackUpListProductDetails) {
				String title = item.getTitle();
				// Case-insensitive substring match on the title; an empty query matches every
				// entry, while entries with a null title are always left out.
				if (title != null && title.toLowerCase().contains(queryText.toLowerCase())) {
					mListProductDetails.add(item);
				}
			}
			notifyDataSetChanged();
		}
	}
}
