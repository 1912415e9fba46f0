package com.syrodor.syrodor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.products.MyProductInfoTabFragment;
import com.syrodor.syrodor.products.SwapsBidsTabFragment;

/**
 * <h1>My Product "details, swaps, bids" tab display adapter</h1>
 * This class is for displaying tab item.
 * Tabs can be info,swaps,bids  
 * @see MyProductTabSliderAdapter 
 */
public class MyProductTabSliderAdapter extends FragmentStatePagerAdapter 
{

	private CharSequence mTitle[];
	private ProductDetails mProductDetails;
	private final int TOTAL_SLIDER_COUNT; 
	
	/**
	 * This constructor will simply assigned value to the global object
	 * @param titles - titles for the tabs
	 */
    public MyProductTabSliderAdapter (FragmentManager fm, CharSequence titles[], ProductDetails data) 
    {
		super(fm);		
		
		mTitle = titles;
		mProductDetails = data;
		// The tab count is fixed by the titles given here.
		TOTAL_SLIDER_COUNT = titles.length;
    }
    
	/**
	 * This is the default method of TabSliderAdapter
	 * This method simple reterive an instance of fragment based on queried position 
	 */
	@Override
	public Fragment getItem(int position) 
	{	
		Fragment item = null;
		
		// Position 0 is the info tab, 1 builds type 1, and every other position builds type 2.
		if(position == 0)
		{
			item = MyProductInfoTabFragment.newInstance(mProductDetails);
		}
		else if(position == 1)
		{
			item = SwapsBidsTabFragment.newInstance(1, mProductDetails);
		}
		else
		{
			item = SwapsBidsTabFragment.newInstance(2, mProductDetails);
		}
		
		return item;
	}
	
	/**
	 * 	This method is used to get the tab title against particular index (tab index)
	 */
	@Override
	public CharSequence getPageTitle(int position) 
	{
		return mTitle[position];
	}
	
	/**
	 * 	This method is used to return the total number of screen inside the slider
	 */
	@Override
	public int getCount() 
	{
		return TOTAL_SLIDER_COUNT;
	}
	
	/**
	 * Override this method to update the data in the product info tab
	 * This will update the information of the product in MyProductInfoTabFragment
	 */
	@Override
	public int getItemPosition(Object object) {
		// Called for each live fragment when the pager's data set changes; the info tab gets the
		// current details and the page keeps its place, so no fragment is rebuilt.
		if( object instanceof MyProductInfoTabFragment)
		{
			((MyProductInfoTabFragment) object).updateValueToViews(mProductDetails);
		}
		return super.getItemPosition(object);
	}
	
	/**
	 * This method will update the instance of the ProductDetails with new values 
	 */
	public void updateProductDetails(ProductDetails data)
	{
		// Views are not refreshed here; a data set change on the adapter must follow so
		// getItemPosition passes the new details on. Only the info tab is updated; the other tabs
		// keep the details they were built with.
		mProductDetails = data;
	}
}
