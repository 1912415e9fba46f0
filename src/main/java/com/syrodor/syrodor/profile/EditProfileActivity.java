/*
 * Hosts SettingsFragment under a toolbar that acts as the action bar, with a back arrow and a
 * styled title. The options menu is inflated here, and its selections pass through to
 * BaseActivity.
 */
package com.syrodor.syrodor.profile;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;

/**
 * Edits the user's own profile in SettingsFragment; the toolbar's done item saves it.
 */
public class EditProfileActivity extends BaseActivity {

    public static void launch(BaseActivity activity) {
        activity.startActivity(new Intent(activity, EditProfileActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_content);

        Toolbar tbActionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tbActionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.profile));
        // The navigation icon is set after setSupportActionBar, so it replaces the default up
        // icon.
        tbActionBar.setNavigationIcon(R.drawable.ic_back_arrow);

        // The title view may not be found, so styling is skipped when it is null.
        TextView actionBarTitleTextView = Utility.getActionBarTextView(tbActionBar);
        if (actionBarTitleTextView != null) {
            actionBarTitleTextView.setTextColor(getResources().getColor(R.color.text_white));
            actionBarTitleTextView.setTypeface(App.getInstance().getFontMedium());
            // getDimension already returns pixels, so the unit is PX to avoid scaling the size a
            // second time.
            actionBarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_toolbar));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the toolbar is padded at the top by the status bar height so its
            // content sits below the status bar.
            tbActionBar.setPadding(0, Utility.getStatusBarHeight(getResources()), 0, 0);
        }

        // SettingsFragment registers itself for the toolbar clicks, so mnu_done reaches it
        // through BaseActivity.onOptionsItemSelected.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, SettingsFragment.newInstance(tbActionBar)).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the back arrow, and tapping it behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // super is called for every item, including home, so items such as mnu_done still reach
        // BaseActivity's handling.
        return super.onOptionsItemSelected(item);
    }
}
