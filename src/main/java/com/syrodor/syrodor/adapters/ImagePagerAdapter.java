package com.syrodor.syrodor.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.DealPhotos;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;

import java.util.List;

/**
 * <h1>Horizontal product image pager adapter</h1>This class is for displaying the photos of a deal.
 * A deal can have multiple photos, it uses a horizontal ViewPager for utilities. It passes each DealPhotos item
 * to ViewPager for displaying the image
 */
public class ImagePagerAdapter extends PagerAdapter
{	
	private List<DealPhotos> mListDealPhotos;
	private LayoutInflater mInflater;
	private BaseListener.OnListItemClickListener mListener;
	
	/**
	 * This constructor will simply assigned value to the global object
	 * @param listDealPhotos - List of DealPhotos
	 * @param listener - Listener param to give click event for special view
	 */
	public ImagePagerAdapter(Context context, List<DealPhotos> listDealPhotos, BaseListener.OnListItemClickListener listener)
	{
		this.mListDealPhotos = listDealPhotos;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.mListener = listener;
	}
	
	/**
	 * This is the default method of ViewPagerAdapter
	 * In this method inflate the  view for displaying for each child items
	 * This method will be called for every item in the list at the time of scroll
	 */
	@Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
                // Inflated without attaching; the view is added to the container below and
                // returned as the page's key object.
                View itemView = mInflater.inflate(R.layout.row_product_image_pager, container, false);
                
                ImageView ivBanner = (ImageView)itemView.findViewById(R.id.ivProductImage);
                ProgressBar pbBannerImage = (ProgressBar)itemView.findViewById(R.id.pbProductImage);
                pbBannerImage.setVisibility(View.VISIBLE);
                // The list is kept by reference, so the position must still be valid for it when
                // the pager asks for this page.
                String url = mListDealPhotos.get(position).getDealPhoto();
				App.getInstance().getImageLoader().displayImage(url, ivBanner, pbBannerImage, 1, mBitmapListener);
				ivBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reports the page index captured when the page was built, tagged as a
						// single image click.
						mListener.onListItemButtonClick(v, position, ListItemClickedButtonEnum.PARTICULAR_IMAGE_CLICK);
					}
				});
                // The same view is returned and later removed in destroyItem, so adding it here
                // keeps the two in step.
                container.addView(itemView);
                return itemView;
    }
 
	/**
	 * Default method of ViewPagerAdapter, Return the number of photos
	 */
	@Override
	public int getCount() {
		return mListDealPhotos.size();
	}
 
	/**
	 * Default method of ViewPagerAdapter, Return true of given object and view same
	 */
	@Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, so plain identity decides the match.
        return view == object;
    }
 
	/**
	 * Default method of ViewPagerAdapter, Destroy the view at the position
	 */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
    
    /**
     * Note: For OptimizeProductImage Loading
     * Custom implementation of BitmapDownoadListener
     * Call back after a bitmap get downloaded from server
     */
    private BaseListener.BitmapDownoadListener mBitmapListener = new BaseListener.BitmapDownoadListener() {
		@Override
		public void onBitmapDownloaded(Bitmap bitmap,View v) {
			int screenWidth = App.getInstance().getScreen_width();
			
			// First forced to a square the width of the screen, e.g. 1080 wide gives 1080 x 1080,
			// before the fixed crop below.
			bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, false);
			bitmap = Utility.scaleCenterCrop(bitmap, 480, 640);
			((ImageView) v).setImageBitmap(bitmap);
		}
	};
}
