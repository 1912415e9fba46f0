/*
 * Pages full-screen images from a list of URLs in a ViewPager. instantiateItem inflates one page
 * per position, starts the image load with a visible progress bar and attaches the shared swipe
 * listener. destroyItem removes that page again. The page view itself is the key object returned
 * to the pager, so isViewFromObject compares identity.
 */
package com.syrodor.syrodor.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.widget.TouchImageView;

import java.util.List;

public class FullScreenImagePagerAdapter extends PagerAdapter {

	private List<String> mListPhotos;
	private LayoutInflater mInflater;
	private TouchImageView.TouchImageViewSwipeListener mSwipeListener;
	
	public FullScreenImagePagerAdapter(Context context, List<String> listPhotos,
			TouchImageView.TouchImageViewSwipeListener swipeListener) {
		mListPhotos = listPhotos;
		mSwipeListener = swipeListener;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mInflater.inflate(R.layout.row_image_full_screen, container, false);
		
		final TouchImageView ivFullscreenImage = (TouchImageView) view.findViewById(R.id.ivFullscreenImage);
		ivFullscreenImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		final ProgressBar pbProductImage = (ProgressBar) view.findViewById(R.id.pbProductImage);
		pbProductImage.setVisibility(View.VISIBLE);
        
		String url = mListPhotos.get(position);
		// The image view carries its page index as its tag.
		ivFullscreenImage.setTag(position);

		// The progress bar is handed to the loader together with the image view.
		App.getInstance().getImageLoader().displayImage(url, ivFullscreenImage, pbProductImage, 1);
        
        ivFullscreenImage.setSwipeListener(mSwipeListener);
		// The view is inflated without attaching, then added here, because the pager expects the
		// page to be in the container before instantiateItem returns.
		container.addView(view);
		return view;
	}
	
	@Override
	public int getCount() {
		return mListPhotos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the page view itself as its key.
		return view == object;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}
}
