/*
 * Shows swap-offer products as RecyclerView rows, each with the product's first photo, its title,
 * its price in euros and an optional distance. The constructor reads the "km away" text once.
 * onCreateViewHolder inflates the single row layout, and the ViewHolder finds its views, sets
 * fonts and registers itself as the row's click handler. onBindViewHolder fills a row from the
 * product at that position and gives the holder a RecyclerViewListClickListener that passes the
 * click on as ROW_CLICK. The list reference passed to the constructor is stored as is, so
 * getItemCount follows that list's current size.
 */
package com.syrodor.syrodor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.DealPhotos;
import com.syrodor.syrodor.bean.SwapProductInfo;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.widget.RecyclerViewListClickListener;

import java.util.List;

/**
 * Adapter For Chat Swap Product.
 *
 */
@SuppressLint("DefaultLocale")
public class ChatSwapProductAdapter extends RecyclerView.Adapter<ChatSwapProductAdapter.ViewHolder> {

	private List<SwapProductInfo> mListProduct;
	private BaseListener.OnListItemClickListener mListener;
	private Context mContext;
	/**
	 * The only view type: getItemViewType returns it for every position, so every holder is built
	 * from the row layout.
	 */
	private static final int TYPE_ITEM = 1;
	private String mKmAwayText;
	
	
	public ChatSwapProductAdapter(Context context, List<SwapProductInfo> listProduct, 
			BaseListener.OnListItemClickListener listener) {
		mContext = context;
		mListProduct = listProduct;
		mListener = listener;
		// Resolved once here so binding only concatenates strings; the constructor therefore needs
		// a non-null context.
		mKmAwayText = mContext.getResources().getString(R.string.km_away);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = null;
		if(viewType == TYPE_ITEM) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_swap_offer_item, parent, false);
			holder = new ViewHolder(v, viewType);
		}
		
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Only holders built as TYPE_ITEM have it as Holderid, and it is the only type
		// getItemViewType returns.
		if (holder.Holderid == TYPE_ITEM) {
			// A position past the end of the list leaves the row as it was instead of throwing.
			if (mListProduct.size() > position) {
				SwapProductInfo swapProductInfo = mListProduct.get(position);
				List<DealPhotos> listDealPhotos = swapProductInfo.getListDealPhotos();
				// The placeholder is set first so a recycled row never keeps the previous
				// product's photo, whether or not this product has photos.
				holder.ivProfilePic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image));
				if (listDealPhotos != null && listDealPhotos.size() > 0) {
					holder.pbProfilePic.setVisibility(View.VISIBLE);
					holder.ivProfilePic.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					// Only the first photo is loaded; the progress bar made visible just above is
					// handed to the loader together with the image view.
					App.getInstance().getImageLoader().displayImage(listDealPhotos.get(0).getDealPhoto(), holder.ivProfilePic, holder.pbProfilePic,
							1);
				} else {
					holder.pbProfilePic.setVisibility(View.GONE);
				}
				holder.tvTitle.setText(swapProductInfo.getTitle());
				// The euro sign follows the price directly, so a price of 25 shows as "25€".
				holder.tvTotalProduct.setText(swapProductInfo.getPrice() + "\u20AC");
				// Distance is shown only when the flag is exactly 1; a distance of 3 shows as "3 "
				// followed by the km_away text.
				if(swapProductInfo.getIsDistance() == 1) {
					holder.tvDistance.setText(swapProductInfo.getDistance() + " " + mKmAwayText);
				} else {
					// A recycled row must not keep the previous product's distance.
					holder.tvDistance.setText("");
				}
				
				// A fresh listener is set on every bind; the position it receives comes from the
				// holder's getPosition at click time, not from the position bound here.
				holder.setClickListener(new RecyclerViewListClickListener() {
					
					@Override
					public void onClick(View v, int position, boolean isLongClick) {
						// With no listener given, a click is ignored.
						if(mListener != null) mListener.onListItemButtonClick(v, position, ListItemClickedButtonEnum.ROW_CLICK);
					}
				});
			}
		}
	}
	
	@Override
	public int getItemCount() {
		return mListProduct.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return TYPE_ITEM;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		/**
		 * Set only in the TYPE_ITEM branch of the constructor; any other holder keeps 0, and
		 * onBindViewHolder skips it.
		 */
		private int Holderid;   
		private RecyclerViewListClickListener clickListener;
		
		private ImageView ivProfilePic;
		private TextView tvTitle;
		private TextView tvTotalProduct;
		private TextView tvDistance;
 		private ProgressBar pbProfilePic;
 		
		public ViewHolder(View itemView, int ViewType) {       
			super(itemView);
			if(ViewType == TYPE_ITEM) {
				ivProfilePic = (ImageView) itemView.findViewById(R.id.ivProfilePic);
				tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
				tvTotalProduct = (TextView) itemView.findViewById(R.id.tvTotalProduct);
				tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
				pbProfilePic = (ProgressBar) itemView.findViewById(R.id.pbProfilePic);
				
				itemView.setOnClickListener(this);
				
				tvTitle.setTypeface(App.getInstance().getFontNormal());
				tvTotalProduct.setTypeface(App.getInstance().getFontNormal());
				tvDistance.setTypeface(App.getInstance().getFontNormal());
				
				Holderid = TYPE_ITEM;
			}
		}

		public void setClickListener(RecyclerViewListClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void onClick(View v) {
			// The clickListener is set in onBindViewHolder, so this relies on the holder having
			// been bound before the row is tapped.
			clickListener.onClick(v, getPosition(), false);
		}
	}
}
