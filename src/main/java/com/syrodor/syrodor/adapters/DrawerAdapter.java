/*
 * Backs a navigation drawer list in which adapter position 0 is a header with the user's name and
 * profile picture, and every later position is a menu row from mListDrawer shifted by one.
 * getItemViewType picks the header for position 0; onCreateViewHolder inflates the matching
 * layout, and ViewHolder looks up that layout's views. onBindViewHolder fills rows from list entry
 * position − 1 and reports row clicks with that list index as ROW_CLICK. Taps on the header's
 * profile image report PARTICULAR_IMAGE_CLICK with index 0. updateData only replaces the stored
 * name and URL, so the header shows them after its next bind.
 */
package com.syrodor.syrodor.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.DrawerListItem;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.widget.RecyclerViewListClickListener;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

	private List<DrawerListItem> mListDrawer;
	private Context mContext;
	private BaseListener.OnListItemClickListener mListener;
	
	private String mName;
	private String mProfilePicUrl;
	
	private static final int TYPE_HEADER = 0; //Declaring Variable to Understand which View is being worked on 
	private static final int TYPE_ITEM = 1; //IF the view under inflation and population is header or Item
		
	/**
	 * Called by the image loader for the header picture. A non-null bitmap is scaled and
	 * center-cropped to the drawer dimensions, then set on the view, which is cast to ImageView. A
	 * null bitmap leaves the view unchanged.
	 */
	private BaseListener.BitmapDownoadListener mBitmapListener = new BaseListener.BitmapDownoadListener() {
		
		@Override
		public void onBitmapDownloaded(Bitmap bitmap, View view) {
			if(bitmap != null) {
				Bitmap finalBitmap = Utility.scaleCenterCrop(bitmap, (int)bitmapHeight, (int)bitmapWidth);
		        ((ImageView)view).setImageBitmap(finalBitmap);
			}
		}
	};
	
	/**
	 * Pixel sizes from dimension resources, read in the constructor and truncated to int when the
	 * bitmap is cropped.
	 */
	private float bitmapWidth,bitmapHeight;
	
	public DrawerAdapter(Context context, List<DrawerListItem> listDrawer, String name,
			String profilePicUrl, BaseListener.OnListItemClickListener listener) {
		mContext = context;
		mListDrawer = listDrawer;
		mName = name;
		mProfilePicUrl = profilePicUrl;
		mListener = listener;
		
		bitmapWidth = mContext.getResources().getDimension(R.dimen.width_drawer);
		bitmapHeight = mContext.getResources().getDimension(R.dimen.height_drawer_image);	
	}
	
	/**
	 * Does not notify the RecyclerView; the caller must trigger a rebind of position 0 for the new
	 * values to show.
	 */
	public void updateData(String name, String profilePicUrl) {
		mName = name;
		mProfilePicUrl = profilePicUrl;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType ) {
		ViewHolder holder = null;
		if(viewType==TYPE_ITEM) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_drawer_item, parent, false);
			holder = new ViewHolder(v,viewType);
		} else if (viewType==TYPE_HEADER) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_drawer_header,parent,false);
			holder = new ViewHolder(v,viewType);
		}
		
		return holder;
	}


	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if(holder.Holderid ==TYPE_ITEM) {
			// Offsets past the header: adapter position 1 reads list index 0, and position 3 reads
			// index 2.
			DrawerListItem rowItem = mListDrawer.get(position - 1);
			
			holder.tvTitle.setText(rowItem.getTitle());
			
			// The count badge appears only for a positive count. INVISIBLE rather than GONE keeps
			// the badge's space in the row.
			if(rowItem.getCount() > 0) {
				holder.tvCount.setVisibility(View.VISIBLE);
				holder.tvCount.setText(String.valueOf(rowItem.getCount()));
			} else {
				holder.tvCount.setVisibility(View.INVISIBLE);
			}
			
			// Both branches set the text color and the icon, so a recycled row never keeps the
			// previous item's selected look.
			if(rowItem.isSelected()) {
				holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.green_drawer_selected));
				holder.ivIcon.setImageResource(rowItem.getIconSelected());
			} else {
				holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_hint_color));
				holder.ivIcon.setImageResource(rowItem.getIconNormal());
			}
			
			holder.setClickListener(new RecyclerViewListClickListener() {
				
				@Override
				public void onClick(View v, int position, boolean isLongClick) {
					// Converts the clicked adapter position back to a list index, as in the bind
					// above; a tap at position 2 reports 1.
					mListener.onListItemButtonClick(v, position - 1, ListItemClickedButtonEnum.ROW_CLICK);
				}
			});
		} else {
			// set values to the header view
			App.getInstance().getImageLoader().displayImage(mProfilePicUrl, holder.ivProfile, holder.pbImage,
					1, mBitmapListener);
			
			holder.tvName.setText(mName);
			
			holder.setClickListener(new RecyclerViewListClickListener() {
				
				@Override
				public void onClick(View v, int position, boolean isLongClick) {
					// A fixed index of 0 is sent with a different enum, so the listener can tell
					// this tap apart from a ROW_CLICK on the first menu row, which also reports 0.
					mListener.onListItemButtonClick(v, 0, ListItemClickedButtonEnum.PARTICULAR_IMAGE_CLICK);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// One extra slot for the header, so an empty list still shows a header-only drawer.
		return mListDrawer.size() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER : TYPE_ITEM;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private int Holderid;  
		private TextView tvTitle;
		private TextView tvCount;
		private ImageView ivIcon;
		private RecyclerViewListClickListener clickListener;
		
		private TextView tvName;
		private ImageView ivProfile;
		private ProgressBar pbImage;
		
		public ViewHolder(View itemView, int ViewType) {       
			super(itemView);                                                 
			if(ViewType == TYPE_ITEM) {
				tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
				ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
				tvCount = (TextView) itemView.findViewById(R.id.tvCount);
				// The whole menu row is clickable.
				itemView.setOnClickListener(this);
				tvTitle.setTypeface(App.getInstance().getFontNormal());
				Holderid = TYPE_ITEM;                                              
			} else {
				tvName = (TextView) itemView.findViewById(R.id.tvName);
				ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
				pbImage = (ProgressBar) itemView.findViewById(R.id.pbImage);
				// In the header, only the profile image takes clicks, not the name.
				ivProfile.setOnClickListener(this);
				tvName.setTypeface(App.getInstance().getFontNormal());
				// Every holder not marked TYPE_ITEM is bound as the header.
				Holderid = TYPE_HEADER;
			}   
		}
		
		public void setClickListener(RecyclerViewListClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void onClick(View v) {
			clickListener.onClick(v, getPosition(), false);
		}
	}

}
