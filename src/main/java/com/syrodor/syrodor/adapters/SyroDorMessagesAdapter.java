/*
 * Shows a RecyclerView of SwapBidsInfo conversations, each row drawn as a message entry with the
 * user's photo, product photo, full name and latest message, or as a no-data notice or load-more
 * spinner chosen by the row's isFooter and isNoData flags. onCreateViewHolder builds the view for
 * the type, the ViewHolder finds only that type's views and records the type in Holderid, and
 * onBindViewHolder fills the row. Taps and long presses on a message row pass through a listener
 * set at bind time to the caller's OnListItemClickListener as ROW_CLICK or LONG_CLICK with the row
 * position.
 */
package com.syrodor.syrodor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.widget.DotsProgressBar;
import com.syrodor.syrodor.widget.RecyclerViewListClickListener;
import com.syrodor.syrodor.widget.RoundedImageView;

import java.util.List;

public class SyroDorMessagesAdapter extends
		RecyclerView.Adapter<SyroDorMessagesAdapter.ViewHolder> {

	private static final int TYPE_NO_DATA = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_LOAD_MORE = 2;

	private Context mContext;
	private List<SwapBidsInfo> mListSwapBids;
	private BaseListener.OnListItemClickListener mListener;
	/**
	 * mImageMessage is the localized text shown in place of a latest message that reads "Image
	 * message".
	 */
	private String mNoDataText,mImageMessage;

	public SyroDorMessagesAdapter(Context context,
			List<SwapBidsInfo> listSwapBids,
			BaseListener.OnListItemClickListener listener, int syroDorType) {
		// The no-data text is picked from syroDorType below; a value other than 1 or 2 leaves
		// mNoDataText unset.
		this.mContext = context;
		this.mListSwapBids = listSwapBids;
		this.mListener = listener;
		
		// 1 = swaps, 2 = bids
		if(syroDorType == 1){
			mNoDataText = context.getString(R.string.swap_no_list);
		}else if(syroDorType == 2){
			mNoDataText = context.getString(R.string.bids_no_list);
		}
		mImageMessage = context.getString(R.string.image_message);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v;
		ViewHolder holder = null;
		if (viewType == TYPE_ITEM) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_swap_bids_messages, parent, false);
			holder = new ViewHolder(v, viewType);
		} else if (viewType == TYPE_NO_DATA) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_no_product, parent, false);
			holder = new ViewHolder(v, viewType);
		} else if (viewType == TYPE_LOAD_MORE) {
			// The spinner row has no layout file; its view is built in code with the common
			// padding on every side.
			v = new DotsProgressBar(mContext);
			int padding = (int) mContext.getResources().getDimension(R.dimen.padding_common);
			v.setPadding(padding, padding, padding, padding);
			holder = new ViewHolder(v, viewType);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		// Holderid decides which fields are used, because the holder only looked up the views of
		// its own type.
		if (holder.Holderid == TYPE_ITEM) {
			// The position is checked against the list size before reading; a position past the
			// end leaves the row as it was.
			if (mListSwapBids.size() > position) {
				SwapBidsInfo swapInfo = mListSwapBids.get(position);

                String imgUrlProfile = swapInfo.getSmallUserPhoto();
				
				// A recycled row drops the previous user's photo and product photo first.
				holder.ivProfilePic.setImageDrawable(null);
				holder.ivProductImage.setImageResource(R.drawable.no_image);
				if (imgUrlProfile != null) {
					holder.pbProfilePic.setVisibility(View.VISIBLE);
	                App.getInstance().getImageLoader().displayImage(imgUrlProfile, holder.ivProfilePic, holder.pbProfilePic, 1);
				}else{
					holder.pbProfilePic.setVisibility(View.GONE);
				}
				
              // The product photo load is given the same progress bar as the profile photo load.
              App.getInstance().getImageLoader().displayImage(swapInfo.getProductPhotoSmall(), holder.ivProductImage, holder.pbProfilePic, 1);
				
				// First and last name are joined with one space into the row title.
				holder.tvTitle.setText(swapInfo.getFirstName() + " " + swapInfo.getLastName());
				String description = swapInfo.getLatestMessage();
				
				// A message that is empty or only whitespace hides the description line instead of
				// showing a blank one.
				if(description.trim().length() == 0){
					holder.tvDescription.setVisibility(View.GONE);
				}else{
					holder.tvDescription.setVisibility(View.VISIBLE);
					// The match ignores case, so "image MESSAGE" also shows the localized text;
					// any other message is shown as received.
					if(description.equalsIgnoreCase("Image message")){
						holder.tvDescription.setText(mImageMessage);
					}else{
						holder.tvDescription.setText(description);
					}
				}
				
				// A seen status of exactly "1" gives the plain row and rounded-corner backgrounds;
				// any other value swaps both to their selected versions, so the two always match.
				if (swapInfo.getSeenStatus().equals("1")) {
					holder.llMainLayout.setBackgroundDrawable(mContext
							.getResources().getDrawable(
									R.drawable.marketplace_row_item));
					holder.ivRounedCorner.setBackgroundDrawable(mContext
							.getResources().getDrawable(
									R.drawable.drawable_round_corner));
					
				} else {
					holder.llMainLayout
							.setBackgroundDrawable(mContext.getResources()
									.getDrawable(
											R.drawable.marketplace_row_item_selected));
					holder.ivRounedCorner
							.setBackgroundDrawable(mContext.getResources()
									.getDrawable(
											R.drawable.drawable_round_corner_selected));
				}
				
				// A new listener is set on every bind so a recycled holder reports its current
				// row; the holder's long-click flag picks LONG_CLICK or ROW_CLICK.
				holder.setClickListener(new RecyclerViewListClickListener() {

					@Override
					public void onClick(View v, int position, boolean isLongClick) {
						if(isLongClick){
							mListener.onListItemButtonClick(v,
									position,
									ListItemClickedButtonEnum.LONG_CLICK);
						}else{
							mListener.onListItemButtonClick(v,
									position,
									ListItemClickedButtonEnum.ROW_CLICK);
						}
						
					}
				});
			}
		} else if (holder.Holderid == TYPE_NO_DATA) {
			holder.tvNoProductInfo.setText(mNoDataText);
		}
	}

	@Override
	public int getItemCount() {
		return mListSwapBids.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The footer flag is checked first, so a row marked both as footer and as no-data gets the
		// spinner.
		return mListSwapBids.get(position).isFooter ? TYPE_LOAD_MORE
				: mListSwapBids.get(position).isNoData ? TYPE_NO_DATA
						: TYPE_ITEM;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener , View.OnLongClickListener {

		private LinearLayout llMainLayout;
		private RoundedImageView ivProfilePic;
		private ImageView ivProductImage;
		private ImageView ivRounedCorner;
		private TextView tvTitle;
		private TextView tvDescription;
		
		private ProgressBar pbProfilePic;
		private RecyclerViewListClickListener clickListener;

		/**
		 * Set by the constructor to the type it was built for; the view fields of the other types
		 * stay null.
		 */
		private int Holderid;
		private TextView tvNoProductInfo;
		
		public ViewHolder(View itemView, int ViewType) {
			super(itemView);
			if (ViewType == TYPE_ITEM) {
				llMainLayout = (LinearLayout) itemView
						.findViewById(R.id.llMainLayout);
				ivProfilePic = (RoundedImageView) itemView
						.findViewById(R.id.ivProfilePic);
				ivProductImage = (ImageView) itemView.findViewById(R.id.ivProductImage);
				ivRounedCorner = (ImageView) itemView.findViewById(R.id.ivRounedCorner);
				tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
				tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
				pbProfilePic = (ProgressBar) itemView.findViewById(R.id.pbProfilePic);

				tvTitle.setTypeface(App.getInstance().getFontNormal());
				tvDescription.setTypeface(App.getInstance().getFontNormal());

				itemView.setOnClickListener(this);
				// Only message rows get tap and long-press listeners; no-data and spinner rows
				// report nothing.
				itemView.setOnLongClickListener(this);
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
			clickListener.onClick(v, getPosition(), false);
		}

		@Override
		public boolean onLongClick(View v) {
			clickListener.onClick(v, getPosition(), true);
			// Returning true marks the long press as handled, so it is not also delivered as a
			// tap.
			return true;
		}

	}
}
