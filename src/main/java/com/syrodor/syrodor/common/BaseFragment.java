package com.syrodor.syrodor.common;

import android.support.v4.app.Fragment;

/**
 * Base of every fragment: gives the hosting BaseActivity, the saved preferences, the drawer's
 * fragment that holds the item stacks, and the hooks that the search screen calls on its tabs.
 */
public class BaseFragment extends Fragment {

	/**
	 * The drawer's container fragment, shared so that the fragments shown inside it can reach it.
	 */
	protected static BaseFragment mDrawerItemFragment;
	protected AppPreferences mPreferences = new AppPreferences();

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	public BaseFragment getDrawerItemFragment() {
		return mDrawerItemFragment;
	}

	protected void setDrawerItemFragment(BaseFragment drawerItemFragment) {
		mDrawerItemFragment = drawerItemFragment;
	}

	/**
	 * Sets the toolbar title; done by the drawer's container fragment.
	 */
	public void setDrawerItemheader(String title) {
	}

	/**
	 * Shows fragment under the drawer item tag; done by the drawer's container fragment.
	 */
	public void pushFragments(String tag, BaseFragment fragment, boolean shouldAdd, boolean shouldReplace, boolean shouldAnimate) {
	}

	/**
	 * Returns true when this fragment leaves the back press to its container.
	 */
	public boolean onBackPressed() {
		return true;
	}

	public void onTextChangeSearch(String query) {
	}

	public void onSubmitSearch(String query) {
	}

	public void onClearSearch() {
	}

	public void onFilterClicked(float startPrice, float endPrice, float startDistance, float endDistance) {
	}
}
