/*
 * Hosts the drawer sections inside one fragment and keeps a separate back stack of child fragments
 * for each section, keyed by the section's localized title. onCreateView builds the stacks in
 * initControls, then calls selectDrawerItem to open the marketplace, or messages when isGcm is
 * set. selectDrawerItem picks the section's fragment, sets toolbar elevation, title and menu
 * items, and passes the fragment to pushFragments, which shows it in flRealContent through the
 * child fragment manager. onBackPressed and popFragments move the current section's stack back one
 * step. The static currentDrawerItem holds the open section and is cleared in onDestroy.
 */
package com.syrodor.syrodor.drawerpanel;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.favorites.FavoritesFragment;
import com.syrodor.syrodor.marketplace.MarketPlaceFragment;
import com.syrodor.syrodor.messages.MessagesFragment;
import com.syrodor.syrodor.profile.ProfileFragment;
import com.syrodor.syrodor.profile.SettingsFragment;

import java.util.HashMap;
import java.util.Stack;

public class DrawerItemFragment extends BaseFragment {

    /**
     * Static, so every instance shares it. It starts empty, so the first selectDrawerItem call
     * always differs from it and pushes a fragment.
     */
    public static String currentDrawerItem = "";

    /*
     * UTILITY FIELDS
     */
    private boolean isGcm;

    /*
     * DRAWER ITEMS VARIABLES
     */
    private String MY_PROFILE;
    private String MARKETPLACE;
    private String MY_PRODUCTS;
    private String MESSAGE;
    private String FAVORITES;
    private String SETTINGS;

    /*
     * LAYOUT FIELDS
     */
    private Menu mMenu;
    private Toolbar mTbActionBar;
    /**
     * Keys come from the same string resources that selectDrawerItem reads, so its lookups by
     * title find these stacks.
     */
    private HashMap<String, Stack<BaseFragment>> mStacks;

    /**
     * Creates, stores the given arguments and returns new instance of
     * {@link DrawerItemFragment}
     *
     * @param tbActionBar            toolbar to change title
     * @param isGcm                  true to open the messages item first
     */
    public static DrawerItemFragment newInstance(Menu menu,
                                                 Toolbar tbActionBar,
                                                 boolean isGcm) {
        // The menu and toolbar are stored directly on the instance, not in an arguments Bundle,
        // and selectDrawerItem needs both.
        DrawerItemFragment fragment = new DrawerItemFragment();
        fragment.mMenu = menu;
        fragment.mTbActionBar = tbActionBar;
        fragment.isGcm = isGcm;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer_items, container, false);
        initControls(view);

        // In selectDrawerItem, position 2 maps to messages and 0 to the marketplace.
        if (isGcm) {
            selectDrawerItem(2, mTbActionBar);
        } else {
            selectDrawerItem(0, mTbActionBar);
        }

        return view;
    }

    /**
     * Initializes the drawer item names and a fragment stack for each of them.
     *
     * @param view the reference (parent) view where views are declared
     */
    private void initControls(View view) {
        /*
         * INITIALIZE THE DRAWER ITEMS VARIABLES
         */
        MY_PROFILE = getString(R.string.drawer_my_profile);
        MARKETPLACE = getString(R.string.drawer_marketplace);
        MY_PRODUCTS = getString(R.string.drawer_my_products);
        MESSAGE = getString(R.string.drawer_messages);
        FAVORITES = getString(R.string.drawer_favorites);
        SETTINGS = getString(R.string.drawer_settings);

        mStacks = new HashMap<String, Stack<BaseFragment>>();

        mStacks.put(MY_PROFILE, new Stack<BaseFragment>());
        mStacks.put(MARKETPLACE, new Stack<BaseFragment>());
        mStacks.put(MY_PRODUCTS, new Stack<BaseFragment>());
        mStacks.put(MESSAGE, new Stack<BaseFragment>());
        mStacks.put(FAVORITES, new Stack<BaseFragment>());
        mStacks.put(SETTINGS, new Stack<BaseFragment>());
    }

    /**
     * Replaces the frame content with the specified fragment
     *
     * @param position    drawer item position
     * @param tbActionbar toolbar to change title
     */

    @SuppressLint("NewApi")
    public void selectDrawerItem(int position,
                                 Toolbar tbActionbar) {
        try {
            String drawerItem = null;
            BaseFragment fragment = null;


            // The default elevation is set first, and the profile, messages and favorites branches
            // below lower it to zero.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tbActionbar.setElevation(getResources().getDimension(R.dimen.elevation_button_default));
            }

            // All four items are hidden first so each branch only re-shows its own: search and
            // filter for the marketplace, edit for the profile, done for settings.
            mMenu.findItem(R.id.mnu_search).setVisible(false);
            mMenu.findItem(R.id.mnu_filter).setVisible(false);
            mMenu.findItem(R.id.mnu_edit).setVisible(false);
            mMenu.findItem(R.id.mnu_done).setVisible(false);

            // Positions map as -1 profile, 0 marketplace, 1 the user's products (same fragment
            // class, first argument 2 instead of 1), 2 messages, 3 favorites, 4 settings.
            if (position == -1) {
                drawerItem = getString(R.string.drawer_my_profile);
                mMenu.findItem(R.id.mnu_edit).setVisible(true);
                fragment = ProfileFragment.newInstance(tbActionbar, 1, mPreferences.getString("UserId"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tbActionbar.setElevation(0.0F);
                }
            } else if (position == 0) {
                drawerItem = getString(R.string.drawer_marketplace);
                fragment = MarketPlaceFragment.newInstance(1,
                        1, mPreferences.getString("UserId"));
                mMenu.findItem(R.id.mnu_search).setVisible(true);
                mMenu.findItem(R.id.mnu_filter).setVisible(true);
            } else if (position == 1) {
                drawerItem = getString(R.string.drawer_my_products);
                fragment = MarketPlaceFragment.newInstance(2,
                        1, mPreferences.getString("UserId"));
            } else if (position == 2) {
                drawerItem = getString(R.string.drawer_messages);
                fragment = MessagesFragment.newInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tbActionbar.setElevation(0.0F);
                }
            } else if (position == 3) {
                drawerItem = getString(R.string.drawer_favorites);
                fragment = FavoritesFragment.newInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tbActionbar.setElevation(0.0F);
                }
            } else if (position == 4) {
                mMenu.findItem(R.id.mnu_done).setVisible(true);
                drawerItem = getString(R.string.drawer_settings);
                fragment = SettingsFragment.newInstance(tbActionbar);
            }

            // Reselecting the open section pushes nothing, so its stack keeps its depth, but the
            // title is still set. For example, selecting 0 twice leaves one marketplace fragment
            // on the stack.
            if (!currentDrawerItem.equals(drawerItem)) {
                currentDrawerItem = drawerItem;
                pushFragments(drawerItem, fragment, true, false, false);
            }

            tbActionbar.setTitle(drawerItem);
            setDrawerItemFragment(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setDrawerItemFragment(BaseFragment drawerItemFragment) {
        // The argument is ignored, and the inherited field always receives this host fragment.
        mDrawerItemFragment = this;
    }

    @Override
    public void setDrawerItemheader(String title) {

        mTbActionBar.setTitle(title);

    }

    @Override
    public void pushFragments(String tag,
                              BaseFragment fragment,
                              boolean shouldAdd,
                              boolean shouldReplace,
                              boolean shouldAnimate) {
        // With shouldAdd the fragment goes on top of tag's stack. With shouldReplace the current
        // section's top is popped first. With neither flag no stack changes and the fragment is
        // only displayed.
        if (shouldAdd)
            mStacks.get(tag).push(fragment);
        else if (shouldReplace) {
            mStacks.get(currentDrawerItem).pop();
            mStacks.get(tag).push(fragment);
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        // replace detaches whatever is in flRealContent, so only one fragment is attached at a
        // time while the stacks still hold the others.
        fragmentTransaction.replace(R.id.flRealContent, fragment);
        fragmentTransaction.commit();
    }

    private void popFragments() {
        // This takes the element below the top, so at least two entries are needed; onBackPressed
        // calls it only when the size is not 1. With [A, B, C], B is shown and C is popped.
        BaseFragment fragment = mStacks.get(currentDrawerItem).elementAt(mStacks.get(currentDrawerItem).size() - 2);

        /* pop current fragment from stack.. */
        mStacks.get(currentDrawerItem).pop();

		/* We have the target fragment in hand.. Just show it.. */
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.flRealContent, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onBackPressed() {
        boolean consume;

        /** Asking the top BaseFragment of the current stack to handle back press. */
        boolean isChildConsumeBackPressed = mStacks.get(currentDrawerItem).lastElement().onBackPressed();

        if (isChildConsumeBackPressed) {

        /* checking whether 'stack' has any more fragments or not.. */
            if (mStacks.get(currentDrawerItem).size() == 1) {
                consume = true;
            } else {

                popFragments();

                consume = false;
            }
        } else {
            consume = false;
        }

        return consume;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so a later instance's first selection is not skipped as a reselection.
        currentDrawerItem = "";
    }
}
