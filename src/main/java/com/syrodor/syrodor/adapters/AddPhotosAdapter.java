/*
 * Lays out one tile per string in the caller's list and never changes that list itself. Each click
 * is handed to the listener with the tile's position and which control was hit (add or delete).
 * The caller is expected to change the list and refresh the grid. Photo thumbnails come from the
 * app's local image loader, decoded at one fixed size read from resources.
 */
package com.syrodor.syrodor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;

import java.util.List;

/**
 * Tiles for the photos of a new product: each entry is a local image path shown with a remove
 * cross, and the entry "Add" is the add-photo tile.
 */
public class AddPhotosAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference, so changes the caller makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private List<String> mListImagePaths;
	private BaseListener.OnListItemClickListener mListener;
	private int mImageSize;

	public AddPhotosAdapter(Context context, List<String> listImagePaths,
			BaseListener.OnListItemClickListener listener) {
		this.mContext = context;
		this.mListImagePaths = listImagePaths;
		this.mListener = listener;
		// Read once and passed as both width and height when decoding each thumbnail.
		mImageSize = (int) context.getResources().getDimension(R.dimen.adapters_add_photo_size);
	}

	@Override
	public int getCount() {
		return mListImagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mListImagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_photo, parent, false);
		}
		ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
		TextView tvAddPhoto = (TextView) convertView.findViewById(R.id.tvAddPhoto);
		ImageView ivRemovePhoto = (ImageView) convertView.findViewById(R.id.ivRemovePhoto);
		String path = mListImagePaths.get(position);
		// The marker is compared ignoring case, so a path equal to "add" in any case is also drawn
		// as the add tile.
		if (path.equalsIgnoreCase("Add")) {
			ivPhoto.setVisibility(View.GONE);
			ivRemovePhoto.setVisibility(View.GONE);
			tvAddPhoto.setVisibility(View.VISIBLE);
			tvAddPhoto.setTypeface(App.getInstance().getFontNormal());
			// Listeners are set again on every bind because a recycled view may still carry the
			// listener of another position.
			tvAddPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onListItemButtonClick(v, position, ListItemClickedButtonEnum.ADD_PHOTO_CLICK);
				}
			});
		} else {
			tvAddPhoto.setVisibility(View.GONE);
			ivPhoto.setVisibility(View.VISIBLE);
			ivRemovePhoto.setVisibility(View.VISIBLE);
			// Visibility is set in both branches because a recycled view may come from the other
			// kind of tile.
			ivPhoto.setImageBitmap(App.getInstance().getLocalImageLoader()
					.getBitmapFromMemCache(path, 1, mImageSize, mImageSize));
			ivRemovePhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onListItemButtonClick(v, position, ListItemClickedButtonEnum.DELETE_CLICK);
				}
			});
		}
		return convertView;
	}
}
