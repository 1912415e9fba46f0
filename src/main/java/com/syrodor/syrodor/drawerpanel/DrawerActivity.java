/*
 * Runs the main screen: onCreate builds the drawer rows and the toolbar, and DrawerItemFragment is
 * added only once the options menu exists. Row clicks, push-notification intents and back presses
 * are routed to that fragment. mListDrawer is shared with DrawerAdapter, whose position 0 is the
 * profile header, so list index i appears as adapter row i + 1. On each resume the header is
 * refreshed, and for a signed-in user the unread message count is fetched and shown on the
 * messages row.
 */
package com.syrodor.syrodor.drawerpanel;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.DrawerAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.DrawerListItem;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.profile.EditProfileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a navigation drawer (profile header, then marketplace, my products, messages,
 * favorites, settings) over DrawerItemFragment, which shows the selected item.
 */
public class DrawerActivity extends BaseActivity {

    /**
     * The toolbar of the drawer, used by the drawer's fragments for their transitions.
     */
    public static Toolbar tbActionBar;

    /**
     * Index of the messages row in mListDrawer, and the position DrawerItemFragment is given for
     * it; its adapter row is 3 because the header takes row 0.
     */
    private static final int MESSAGES_POSITION = 2;

    private DrawerLayout dlDrawer;
    private DrawerAdapter mDrawerAdapter;
    /**
     * Selection and badge state live in these items; after each change the adapter must be
     * notified, or the drawer keeps showing the old state.
     */
    private List<DrawerListItem> mListDrawer = new ArrayList<DrawerListItem>();
    private DrawerItemFragment mDrawerItemFragment;

    public static void launch(BaseActivity baseActivity) {
        baseActivity.startActivity(new Intent(baseActivity, DrawerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        dlDrawer = (DrawerLayout) findViewById(R.id.dlDrawer);
        RecyclerView rvDrawer = (RecyclerView) findViewById(R.id.rvDrawer);
        tbActionBar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(tbActionBar);

        TextView actionBarTitleTextView = Utility.getActionBarTextView(tbActionBar);
        if (actionBarTitleTextView != null) {
            actionBarTitleTextView.setTextColor(getResources().getColor(R.color.text_white));
            actionBarTitleTextView.setTypeface(App.getInstance().getFontMedium());
            actionBarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_toolbar));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up the toolbar's content is pushed down by the status bar height,
            // which is 0 when the system has no such dimension.
            tbActionBar.setPadding(0, Utility.getStatusBarHeight(getResources()), 0, 0);
        }

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, dlDrawer, tbActionBar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The badge is refreshed every time the drawer opens, from the count App holds at
                // that moment.
                showUnreadCount();
            }
        };
        dlDrawer.addDrawerListener(drawerToggle);
        // Matches the toggle's icon to the drawer's current open or closed state.
        drawerToggle.syncState();

        // Same order as DrawerItemFragment.selectDrawerItem's positions 0 to 4
        int[] titles = {R.string.drawer_marketplace, R.string.drawer_my_products, R.string.drawer_messages,
                R.string.drawer_favorites, R.string.drawer_settings};
        for (int title : titles) {
            mListDrawer.add(new DrawerListItem(getString(title), R.drawable.ic_drawer_item,
                    R.drawable.ic_drawer_item_selected));
        }
        // When launched from a push notification, the messages row starts selected, matching the
        // flag passed on to DrawerItemFragment; otherwise the marketplace row (index 0) starts
        // selected.
        mListDrawer.get(getIntent().getBooleanExtra("isGcm", false) ? MESSAGES_POSITION : 0).setSelected(true);

        mDrawerAdapter = new DrawerAdapter(mThisActivity, mListDrawer, null, null, mListItemClickListener);
        rvDrawer.setLayoutManager(new LinearLayoutManager(mThisActivity));
        rvDrawer.setAdapter(mDrawerAdapter);
    }

    /**
     * DrawerItemFragment needs the menu, so it is added once the menu exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_drawer, menu);
        // The null check stops a later menu inflation on this activity from replacing the fragment
        // and losing its item stacks.
        if (mDrawerItemFragment == null) {
            mDrawerItemFragment = DrawerItemFragment.newInstance(menu, tbActionBar,
                    getIntent().getBooleanExtra("isGcm", false));
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, mDrawerItemFragment).commit();
        }
        return true;
    }

    /**
     * A tapped push notification reaches the open drawer here and shows the messages.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Ignored while mDrawerItemFragment is null, because selectItem calls into it.
        if (intent.getBooleanExtra("isGcm", false) && mDrawerItemFragment != null) {
            selectItem(MESSAGES_POSITION);
        }
    }

    /**
     * Refreshes the header after a sign-in or a profile edit and asks for the unread messages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Missing names read as "" from AppPreferences, so a user with no saved name shows a
        // single space.
        mDrawerAdapter.updateData(mPreferences.getString("FirstName") + " " + mPreferences.getString("LastName"),
                mPreferences.getString("ProfilePhoto"));
        // Row 0 is the header.
        mDrawerAdapter.notifyItemChanged(0);

        // The unread count is requested only for a signed-in user; otherwise no request is sent,
        // and the badge shows whatever App holds when the drawer opens.
        if (mPreferences.getBoolean("IsLoggedIn", false)) {
            RegistrationRequesResponse registration = new RegistrationRequesResponse();
            registration.setURL("http://api.tradeapp.example/?c=message&func=count_unread");
            registration.setUserId(mPreferences.getString("UserId"));
            HttpConnectionUtil.callWebService(registration, mThisActivity, mUnreadCountListener);
        }
    }

    private BaseListener.OnWebServiceCompleteListener<BaseBean> mUnreadCountListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
        @Override
        public void onWebServiceComplete(BaseBean response) {
            // The response itself is not read: the badge is set from the count App holds.
            showUnreadCount();
        }
    };

    private void showUnreadCount() {
        mListDrawer.get(MESSAGES_POSITION).setCount(App.getInstance().getMessageUnreadCount());
        mDrawerAdapter.notifyItemChanged(MESSAGES_POSITION + 1);
    }

    /**
     * A row shows its item; the header's profile photo shows the profile (position -1).
     */
    private BaseListener.OnListItemClickListener mListItemClickListener = new BaseListener.OnListItemClickListener() {
        @Override
        public void onListItemButtonClick(View view, int position, ListItemClickedButtonEnum buttonEnum, Object... objects) {
            selectItem(buttonEnum == ListItemClickedButtonEnum.PARTICULAR_IMAGE_CLICK ? -1 : position);
        }
    };

    /**
     * Marks only the row at position as selected (none for -1), redraws the whole list, asks
     * DrawerItemFragment to show that item and closes the drawer; it needs mDrawerItemFragment to
     * exist.
     */
    private void selectItem(int position) {
        for (int i = 0; i < mListDrawer.size(); i++) {
            mListDrawer.get(i).setSelected(i == position);
        }
        mDrawerAdapter.notifyDataSetChanged();
        mDrawerItemFragment.selectDrawerItem(position, tbActionBar);
        dlDrawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mnu_edit) {
            // The edit item also reaches super, which passes its id on to any toolbar listener set
            // through BaseActivity.
            EditProfileActivity.launch(mThisActivity);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the drawer first; then the shown item goes back through its stack, and the screen
     * closes when the item has nothing left to go back to.
     */
    @Override
    public void onBackPressed() {
        if (dlDrawer.isDrawerOpen(GravityCompat.START)) {
            dlDrawer.closeDrawer(GravityCompat.START);
        } else if (mDrawerItemFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
