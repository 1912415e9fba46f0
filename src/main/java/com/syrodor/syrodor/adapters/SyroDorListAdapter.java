/*
 * Shows a RecyclerView of SwapBidsInfo rows, each drawn as a contact row, a no-data notice or a
 * load-more spinner. getItemViewType reads each row's isFooter and isNoData flags,
 * onCreateViewHolder builds the matching view, the ViewHolder looks up only that type's child
 * views and records the type in Holderid, and onBindViewHolder fills the row from them. A tap on a
 * contact row goes from the holder to a listener set during binding and on to the caller's
 * OnListItemClickListener as a ROW_CLICK with the row's position.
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

import java.util.List;

public class SyroDorListAdapter extends
		RecyclerView.Adapter<SyroDorListAdapter.ViewHolder> {

	/**
	 * Type codes shared by getItemViewType, onCreateViewHolder and the ViewHolder constructor.
	 */
	private static final int TYPE_NO_DATA = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_LOAD_MORE = 2;

	private Context mContext;
	private List<SwapBidsInfo> mListSwapBids;
	private BaseListener.OnListItemClickListener mListener;
	private String mNoDataText;

	public SyroDorListAdapter(Context context,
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
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v;
		ViewHolder holder = null;
		if (viewType == TYPE_ITEM) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_swap_bids_item, parent, false);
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

		// Holderid, not the position, decides which fields are used, because the holder only
		// looked up the views of its own type.
		if (holder.Holderid == TYPE_ITEM) {
			// The position is checked against the list size before reading; a position past the
			// end leaves the row as it was.
			if (mListSwapBids.size() > position) {
				SwapBidsInfo swapInfo = mListSwapBids.get(position);

                String imgUrl = swapInfo.getSmallUserPhoto();
                
				// The spinner shows while the photo loads. With no URL it is hidden. Either way the
				// recycled image view first gets the layout's profile icon back.
				holder.ivProfilePic.setImageResource(R.drawable.ic_profile_round_list);
				if (imgUrl != null) {
					holder.pbProfilePic.setVisibility(View.VISIBLE);
	                App.getInstance().getImageLoader().displayImage(imgUrl, holder.ivProfilePic, holder.pbProfilePic, 1);
				}else{
					holder.pbProfilePic.setVisibility(View.GONE);
				}

				holder.tvTitle.setText(swapInfo.getFirstName());
				String description = swapInfo.getLatestMessage();
				
				// A message that is empty or only whitespace hides the description line instead of
				// showing a blank one.
				if(description.trim().length() == 0){
					holder.tvDescription.setVisibility(View.GONE);
				}else{
					holder.tvDescription.setVisibility(View.VISIBLE);
					holder.tvDescription.setText(description);
				}
				
				// A seen status of exactly "1" gives the plain row background; any other value,
				// such as "0", gives the selected background.
				if (swapInfo.getSeenStatus().equals("1")) {
					holder.llMainLayout.setBackgroundDrawable(mContext
							.getResources().getDrawable(
									R.drawable.marketplace_row_item));
				} else {
					holder.llMainLayout
							.setBackgroundDrawable(mContext.getResources()
									.getDrawable(
											R.drawable.marketplace_row_item_selected));
				}
				
				// A new listener is set on every bind, so a recycled holder reports clicks for the
				// row it now shows; the position passed on is the holder's position at tap time.
				holder.setClickListener(new RecyclerViewListClickListener() {

					@Override
					public void onClick(View v, int position, boolean isLongClick) {
						mListener.onListItemButtonClick(v,
								position,
								ListItemClickedButtonEnum.ROW_CLICK);
					}
				});
			}
		} else if (holder.Holderid == TYPE_NO_DATA) {
			holder.tvNoProductInfo.setText(mNoDataText);
		}
	}

	/**
	 * The count includes footer and no-data marker rows, since they are entries of the same list.
	 */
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
			View.OnClickListener {

		private LinearLayout llMainLayout;
		private ImageView ivProfilePic;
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
				ivProfilePic = (ImageView) itemView
						.findViewById(R.id.ivProfilePic);
				tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
				tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
				pbProfilePic = (ProgressBar) itemView.findViewById(R.id.pbProfilePic);

				tvTitle.setTypeface(App.getInstance().getFontNormal());
				tvDescription.setTypeface(App.getInstance().getFontNormal());

				// Only contact rows listen for taps; no-data and spinner rows never reach onClick.
				itemView.setOnClickListener(this);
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
			// Passes false as the long-click flag, since this holder handles only taps.
			clickListener.onClick(v, getPosition(), false);
		}

	}
}
