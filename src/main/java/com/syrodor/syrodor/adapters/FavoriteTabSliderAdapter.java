package com.syrodor.syrodor.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.syrodor.syrodor.favorites.FavoriteUserFragment;
import com.syrodor.syrodor.marketplace.MarketPlaceFragment;

public class FavoriteTabSliderAdapter extends FragmentStatePagerAdapter {
	
		private CharSequence Titles[]; // This will Store the Titles 
	    private final int TOTAL_SLIDER_COUNT; // Store the number of tabs
	    private String mUserId;
	  
	    public FavoriteTabSliderAdapter(FragmentManager fm,CharSequence titles[], String userId) {
	        super(fm);
	        Titles = titles;
	        mUserId = userId;
	        // Tab count is fixed by the titles array length at construction.
	        TOTAL_SLIDER_COUNT = Titles.length;
	    }
	  
	   //This method return the fragment for the particular tab
	    @Override
	    public Fragment getItem(int position) {
	  
	        // Positions past 1 return null, so Titles must hold at most two entries.
	        if(position == 0){
	            return  MarketPlaceFragment.newInstance(3,1, mUserId);
	        } else if(position == 1){
	            return FavoriteUserFragment.newInstance();        
	        }
	  
	        return null;
	    }
	  
	    // This method return the titles for the Tabs in the Tab Strip 
	    @Override
	    public CharSequence getPageTitle(int position) {
	        return Titles[position];
	    }
	  
	    //This method return the Number of tabs for the tabs Strip
	    @Override
	    public int getCount() {
	        return TOTAL_SLIDER_COUNT;
	    }
	  
	    /**
	     * Empty on purpose: saved page state is dropped, so pages are rebuilt through getItem
	     * instead of restored.
	     */
	    @Override
	    public void restoreState(Parcelable state, ClassLoader loader) {
	    }
	  
	}
