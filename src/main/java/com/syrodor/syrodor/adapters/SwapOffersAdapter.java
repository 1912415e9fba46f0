/*
 * Shows a list of ProductDetails in a RecyclerView, one checkable row per offer, plus a dots
 * progress footer for any entry flagged isFooter. getItemViewType picks the row kind,
 * onCreateViewHolder builds the view, and onBindViewHolder fills in the title, a euro price, the
 * first photo and the tick. Ticks are kept in a SparseBooleanArray keyed by adapter position.
 * Tapping a row flips its tick, stores it, then tells the OnCheckboxChangeListener. Callers read
 * or reset the ticks through getCheckedStates and clearCheckedStates.
 */
package com.syrodor.syrodor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.DealPhotos;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.widget.DotsProgressBar;
import com.syrodor.syrodor.widget.RecyclerViewListClickListener;

import java.util.List;

@SuppressLint("DefaultLocale")
public class SwapOffersAdapter extends RecyclerView.Adapter<SwapOffersAdapter.ViewHolder> {
	/**
	 * View-type codes: getItemViewType returns one of them and each ViewHolder keeps it in
	 * Holderid.
	 */
	private static final int TYPE_ITEM=1;
	private static final int TYPE_LOAD_MORE=2;

	private List<ProductDetails> mListSwapOffers;
	private Context mContext;
	private Drawable mBlankDrawable;
	private BaseListener.OnCheckboxChangeListener mOnCheckboxChangeListener;
	/**
	 * Keyed by adapter position, not by item, so a tick stays with a position if the list changes
	 * order.
	 */
	private SparseBooleanArray mCheckStates;

	public SwapOffersAdapter(Context context, int layoutResId, List<ProductDetails> listSwapOffers, BaseListener.OnCheckboxChangeListener pOnCheckboxChangeListener) {
		mListSwapOffers=listSwapOffers;
		mContext=context;
		mOnCheckboxChangeListener=pOnCheckboxChangeListener;
		// The list size is only an initial capacity; the array starts empty.
		mCheckStates=new SparseBooleanArray(listSwapOffers.size());
		// Placeholder set before every image load, and left in place when an offer has no photos.
		mBlankDrawable=mContext.getResources().getDrawable(R.drawable.no_image);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null for any other view type, but getItemViewType only ever returns the two
		// handled here.
		ViewHolder holder = null;
		View v;
		if(viewType==TYPE_ITEM) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_swap_offer, parent, false);
			holder = new ViewHolder(v, viewType);
		}
		else if (viewType == TYPE_LOAD_MORE) {
			// The footer view is built in code rather than inflated, padded on all four sides by
			// the same dimension.
			v = new DotsProgressBar(mContext);
			int padding=(int) mContext.getResources().getDimension(R.dimen.padding_button_top);
			v.setPadding(padding, padding, padding, padding);
			holder = new ViewHolder(v, viewType);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position){
		if(holder.Holderid ==TYPE_ITEM){
			ProductDetails productDetails=mListSwapOffers.get(position);
			holder.tvTitle.setText(productDetails.getTitle());
			// Bold dark price followed by a gray euro sign, e.g. a price of 25 shows as "25 €".
			holder.tvPrice.setText(Html.fromHtml("<font color=#141414><b>"+productDetails.getPrice()+"</b></font> <font color=gray>"+"\u20ac"+"</font>"));

			List<DealPhotos> listDealPhotos=productDetails.getListDealPhotos();

			// Reset first because a recycled holder may still show another row's image.
			holder.ivProductImage.setImageDrawable(mBlankDrawable);
			if(listDealPhotos!=null && listDealPhotos.size()>0){
				holder.pbImage.setVisibility(View.VISIBLE);
				// Only the first photo is loaded; the progress bar is handed to the loader along
				// with the image view.
				App.getInstance().getImageLoader().displayImage(listDealPhotos.get(0).getDealPhoto(), holder.ivProductImage, holder.pbImage, 1, mBitmapListener);
			}
			else{
				holder.pbImage.setVisibility(View.GONE);
			}

			//****************************************For Checkbox *****************************
			
			final CheckBox check_box=holder.check_box;
			// Replaced on every bind, so the captured position and checkbox always belong to the
			// row last bound here.
			holder.rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(check_box.isChecked()){
						check_box.setChecked(false);
					}
					else{
						check_box.setChecked(true);
					}
					// The state is stored before the listener runs, so a listener reading
					// getCheckedStates already sees the new value.
					setCheckedStates(position, check_box.isChecked());
					mOnCheckboxChangeListener.onCheckboxChanged(check_box.isChecked(), position);
				}
			});

			// SparseBooleanArray.get returns false for positions never recorded once any state
			// exists. With none recorded, a recycled holder's tick is cleared.
			if(mCheckStates.size()>0){
				holder.check_box.setChecked(mCheckStates.get(position));	
			}
			else{
				holder.check_box.setChecked(false);
			}

			holder.tvTitle.setTypeface(App.getInstance().getFontNormal());
			holder.tvPrice.setTypeface(App.getInstance().getFontNormal());

		}
	}

	/**
	 * Only empties the map; rows already on screen keep their ticks until they are bound again.
	 */
	public void clearCheckedStates(){
		mCheckStates.clear();
	}

	/**
	 * Returns the adapter's own array, so changes made by the caller also change what the next
	 * bind shows.
	 */
	public SparseBooleanArray getCheckedStates(){
		return mCheckStates;
	}

	public void setCheckedStates(int position, boolean checkedStatus){
		mCheckStates.put(position, checkedStatus);
	}

	@Override
	public int getItemCount() {
		// Footer entries are counted too, since they sit in the same list.
		return mListSwapOffers.size();
	}

	@Override
	public int getItemViewType(int position) {
		ProductDetails swapOffer=mListSwapOffers.get(position);
		// E.g. ten offers followed by one footer entry give TYPE_ITEM for positions 0 to 9 and
		// TYPE_LOAD_MORE for 10.
		return swapOffer.isFooter? TYPE_LOAD_MORE :TYPE_ITEM;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder 
	implements View.OnClickListener {
		private TextView tvTitle;
		private TextView tvPrice;
		private ImageView ivProductImage;
		private ProgressBar pbImage;
		private CheckBox check_box;
		private View rowView;
		// Holder Id
		private int Holderid;

		private RecyclerViewListClickListener clickListener;

		public ViewHolder(View itemView, int ViewType) {
			super(itemView);
			// Only item rows look up child views; footer holders leave them null, which is why
			// onBindViewHolder checks Holderid.
			if(ViewType == TYPE_ITEM) {
				rowView=itemView.findViewById(R.id.llMainLayout);
				tvTitle=(TextView)itemView.findViewById(R.id.tvTitle);
				tvPrice=(TextView)itemView.findViewById(R.id.tvPrice);
				ivProductImage=(ImageView)itemView.findViewById(R.id.ivProductImage);
				ivProductImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
				pbImage=(ProgressBar)itemView.findViewById(R.id.pbImage);
				check_box=(CheckBox)itemView.findViewById(R.id.check_box);

				Holderid = TYPE_ITEM;
			}
			else {
				Holderid = TYPE_LOAD_MORE;
			}
		}

		public void setClickListener(RecyclerViewListClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void onClick(View v) {
			// Reports the holder's current position, with false as the third argument.
			clickListener.onClick(v, getPosition(), false);
		}
	}

	/**
	 * Callback for the image loader; a null bitmap leaves the placeholder showing.
	 */
	private BaseListener.BitmapDownoadListener mBitmapListener=new BaseListener.BitmapDownoadListener() {
		@Override
		public void onBitmapDownloaded(Bitmap bitmap, View view) {
			if(bitmap!=null){
				((ImageView)view).setImageBitmap(bitmap);
			}
		}
	};
}
