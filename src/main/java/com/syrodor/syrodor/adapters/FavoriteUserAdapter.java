/*
 * Lists favorite users in a RecyclerView whose entries also say how they render: isFooter gives a
 * load-more row, isNoData gives a message row, and any other entry gives a user row with photo,
 * first name, optional distance and product count. getItemViewType reads these flags,
 * onCreateViewHolder builds the matching view, and ViewHolder records the type in Holderid.
 * onBindViewHolder then switches on Holderid. User-row clicks reach the listener as ROW_CLICK with
 * the holder's position, which indexes the same list. setNoDataText changes the message for later
 * binds of the no-data row.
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
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.widget.DotsProgressBar;
import com.syrodor.syrodor.widget.RecyclerViewListClickListener;

import java.util.List;

@SuppressLint("DefaultLocale")
public class FavoriteUserAdapter extends RecyclerView.Adapter<FavoriteUserAdapter.ViewHolder> {

	private List<RegistrationRequesResponse> mListUsers;
	private BaseListener.OnListItemClickListener mListener;
	private Context mContext;
	/**
	 * The three view types match the entry flags read in getItemViewType.
	 */
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_NO_DATA = 0;
	private static final int TYPE_LOAD_MORE = 2;
	/**
	 * Defaults to the resource text; setNoDataText can replace it.
	 */
	private String mNoDataText;
	/**
	 * The singular and plural labels are chosen by the product count when binding.
	 */
	private String mProductText;
	private String mProductsText;
	private String mKmAwayText;
	
	public FavoriteUserAdapter(Context context, List<RegistrationRequesResponse> listUsers, 
			BaseListener.OnListItemClickListener listener) {
		mContext = context;
		mListUsers = listUsers;
		mListener = listener;
		mNoDataText = context.getString(R.string.no_favorite_user);
		mProductText = context.getString(R.string.product);
		mProductsText = context.getString(R.string.products);
		mKmAwayText = mContext.getResources().getString(R.string.km_away);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = null;
		if(viewType == TYPE_ITEM) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_favorite_user_item, parent, false);
			holder = new ViewHolder(v, viewType);
		} else if(viewType == TYPE_NO_DATA) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_no_product, parent, false);
			holder = new ViewHolder(v, viewType);
		} else if(viewType == TYPE_LOAD_MORE) {
			// The load-more row has no layout file; a DotsProgressBar is built in code with
			// padding_common on all four sides.
			DotsProgressBar dots = new DotsProgressBar(mContext);
			int padding = (int) mContext.getResources().getDimension(R.dimen.padding_common);
			dots.setPadding(padding, padding, padding, padding);
			holder = new ViewHolder(dots, viewType);
		}
		
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (holder.Holderid == TYPE_ITEM) {
			// A position past the end of the list leaves the row as it was instead of throwing.
			if (mListUsers.size() > position) {
				RegistrationRequesResponse userDetails = mListUsers.get(position);
				String imgUrl = userDetails.getSmallProfilePhoto();
				// A recycled row gets the layout's profile icon back until this user's photo loads.
				holder.ivProfilePic.setImageResource(R.drawable.ic_profile_round_list);
				// Only a null URL hides the progress bar; any other value goes to the loader with
				// the bar visible.
				if (imgUrl != null) {
					holder.pbProfilePic.setVisibility(View.VISIBLE);
					App.getInstance().getImageLoader().displayImage(imgUrl, holder.ivProfilePic, holder.pbProfilePic,
							1);
				} else {
					holder.pbProfilePic.setVisibility(View.GONE);
				}
				holder.tvTitle.setText(userDetails.getFirstName());
				
				// Distance is shown only when the flag is exactly 1; otherwise the view is hidden,
				// so a recycled row does not show the previous user's distance.
				if(userDetails.getIsDistance() == 1) {
					holder.tvDistance.setText(userDetails.getDistance() + " " + mKmAwayText);
					holder.tvDistance.setVisibility(View.VISIBLE);
				} else {
					holder.tvDistance.setVisibility(View.GONE);
				}
				
				holder.setClickListener(new RecyclerViewListClickListener() {
					
					@Override
					public void onClick(View v, int position, boolean isLongClick) {
						mListener.onListItemButtonClick(v, position, ListItemClickedButtonEnum.ROW_CLICK);
					}
				});
				
				// The count arrives as a string. Null or empty hides the label. Otherwise it is
				// parsed, so "1" shows "1 " plus the product text and "4" shows "4 " plus the
				// products text. A value that is not a decimal integer makes Integer.parseInt
				// throw NumberFormatException here.
				if (userDetails.getProductCount() != null && userDetails.getProductCount().length() > 0) {
					int countProduct = Integer.parseInt(userDetails.getProductCount());
					holder.tvTotalProduct.setText(countProduct + " "
							+ (countProduct == 1 ? mProductText : mProductsText));
					holder.tvTotalProduct.setVisibility(View.VISIBLE);
				} else {
					holder.tvTotalProduct.setVisibility(View.GONE);
				}
			}
		} else if(holder.Holderid == TYPE_NO_DATA) {
			// Set on every bind, so text changed through setNoDataText shows the next time the row
			// binds.
			holder.tvNoProductInfo.setText(mNoDataText);
		}
	}
	
	public void setNoDataText(String noDataText){
		mNoDataText = noDataText;
	}
	
	@Override
	public int getItemCount() {
		// Counts the footer and no-data entries too, since they live in the same list.
		return mListUsers.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// isFooter is checked first, so an entry with both flags set renders as the load-more row.
		return mListUsers.get(position).isFooter ? TYPE_LOAD_MORE : mListUsers.get(position).isNoData? TYPE_NO_DATA : TYPE_ITEM;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private int Holderid;   
		private RecyclerViewListClickListener clickListener;
		
		private ImageView ivProfilePic;
		private TextView tvTitle;
		private TextView tvTotalProduct;
		private TextView tvDistance;
 		private ProgressBar pbProfilePic;
 		
 		private TextView tvNoProductInfo;
 		
		public ViewHolder(View itemView, int ViewType) {       
			super(itemView);
			if(ViewType == TYPE_ITEM) {
				ivProfilePic = (ImageView) itemView.findViewById(R.id.ivProfilePic);
				tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
				tvTotalProduct = (TextView) itemView.findViewById(R.id.tvTotalProduct);
				tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
				pbProfilePic = (ProgressBar) itemView.findViewById(R.id.pbProfilePic);
				
				tvTitle.setTypeface(App.getInstance().getFontNormal());
				tvTotalProduct.setTypeface(App.getInstance().getFontNormal());
				tvDistance.setTypeface(App.getInstance().getFontNormal());
				
				itemView.setOnClickListener(this);
				Holderid = TYPE_ITEM;
			}  else if(ViewType == TYPE_NO_DATA) {
				tvNoProductInfo = (TextView) itemView.findViewById(R.id.tvNoProductInfo);
				tvNoProductInfo.setTypeface(App.getInstance().getFontNormal());
				Holderid = TYPE_NO_DATA;
			} else {
				// The load-more holder keeps no child views and no click handler, and
				// onBindViewHolder does nothing for it.
				Holderid = TYPE_LOAD_MORE;
			}
		}

		public void setClickListener(RecyclerViewListClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void onClick(View v) {
			// Only user rows register this handler, and their clickListener is set during binding.
			clickListener.onClick(v, getPosition(), false);
		}
	}
}
