/*
 * Shows another user's profile in a ProfileFragment and lets the viewer favorite, share or report
 * that user from the toolbar menu. The user id and name arrive as intent extras written by launch
 * or launchForResult, and onCreate hands them to the fragment. The favorite state lives in
 * mFavoriteStatus as "Yes" or "No": it is set either by a call to changeFavoriteIcon with a value,
 * or by a menu tap that flips it at once, posts it to the server and flips it back if the reply is
 * not SUCCESS. The menu and the status can arrive in either order, so onCreateOptionsMenu and
 * changeFavoriteIcon each check for the other. On back, the current status is returned as the
 * "isFavoured" result.
 */
package com.syrodor.syrodor.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.syrodor.syrodor.MixPanelUtil;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.google.address.GPSTracker;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.loginregistration.SkipLoginRegistrationActivity;
import com.syrodor.syrodor.widget.DialogMenu;

public class ProfileOtherUserActivity extends BaseActivity {

    /**
     * Both come from the launching intent and stay null when the extras are absent.
     */
    private String mOtherUserId, mOtherUserName;
    private BaseFragment mFragmentProfile;
    /**
     * Intent extra keys; launch, launchForResult and onCreate must use the same ones.
     */
    public static String OTHER_USER_ID = "OTHER_USER_ID";
    public static String OTHER_USER_NAME = "OTHER_USER_NAME";
    /**
     * Null until a status is supplied or the user taps the favorite item; compared
     * case-insensitively with "yes", so any other value counts as not favorited.
     */
    private String mFavoriteStatus;
    /**
     * Null until onCreateOptionsMenu runs; changeFavoriteIcon returns early while it is null.
     */
    private Menu mMenu;

    @SuppressLint("NewApi")
    public static void launch(BaseActivity activity, String userId, String userName) {
        Intent intent = new Intent(activity, ProfileOtherUserActivity.class);
        intent.putExtra(OTHER_USER_ID, userId);
        intent.putExtra(OTHER_USER_NAME, userName);
        activity.startActivity(intent);
    }

    /**
     * The result delivered back is the intent built in onBackPressed, which carries the favorite
     * status under "isFavoured".
     */
    @SuppressLint("NewApi")
    public static void launchForResult(BaseActivity activity, String userId, String userName, BaseFragment fragment, int requestCode) {
        Intent intent = new Intent(activity, ProfileOtherUserActivity.class);
        intent.putExtra(OTHER_USER_ID, userId);
        intent.putExtra(OTHER_USER_NAME, userName);
        activity.startActivityForResult(fragment, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_profile);

        Toolbar tbActionBar = (Toolbar) findViewById(R.id.toolbar);
        Intent intent = getIntent();
        if (intent != null) {
            mOtherUserId = intent.getStringExtra(OTHER_USER_ID);
            mOtherUserName = intent.getStringExtra(OTHER_USER_NAME);
        }

        setSupportActionBar(tbActionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.profile));
        tbActionBar.setNavigationIcon(R.drawable.ic_back_arrow);

        TextView actionBarTitleTextView = Utility.getActionBarTextView(tbActionBar);
        if (actionBarTitleTextView != null) {
            actionBarTitleTextView.setTextColor(getResources().getColor(R.color.text_white));
            actionBarTitleTextView.setTypeface(App.getInstance().getFontMedium());
            actionBarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_toolbar));
        }

        // On Lollipop and later the toolbar gets a top padding equal to the status bar height so
        // its content sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Utility.getStatusBarHeight(getResources());
            tbActionBar.setPadding(0, statusBarHeight, 0, 0);
        }


        // Show profile
        mFragmentProfile = ProfileFragment.newInstance(tbActionBar, 2, mOtherUserId, mOtherUserName);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace drops any fragment already in flContent, so only this profile fragment is shown
        // there.
        transaction.replace(R.id.flContent, mFragmentProfile);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_other_user_profile, menu);
        // The favorite item stays hidden until a status is known; changeFavoriteIcon makes it
        // visible.
        menu.findItem(R.id.mnu_favorite).setVisible(false);
        // The user's info may have come before the menu was made
        if (mFavoriteStatus != null) changeFavoriteIcon(mFavoriteStatus);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.mnu_favorite:
                favoriteUnfavoriteUser(item);
                break;
            case R.id.mnu_share:
                showShareDialog();
                break;
        }
        // The superclass is still called after the item is handled, whichever branch ran.
        return super.onOptionsItemSelected(item);
    }


    private void showShareDialog() {
        final DialogMenu dialogMenu = new DialogMenu(mThisActivity, R.layout.dialog_report_share);

        // One listener serves all three rows; every branch ends with the dismiss below, so the
        // dialog closes after any choice.
        final View.OnClickListener dialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tvReportAbuse) {
                    // Report opens a mail compose screen aimed at one app's compose activity, with
                    // the reported user's id appended to the subject.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setType("plain/text");
                    sendIntent.setData(Uri.parse("info@marketplace.example"));
                    sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@marketplace.example"});
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_user) + " " + mOtherUserId);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.report_reason));
                    startActivity(sendIntent);
                }
                else if (id == R.id.tvShare) {

                    // String.format writes "null" for a missing id or name, so the link is always
                    // built.
                    String link = String.format("http://www.marketplace.example/user/%s/%s", mOtherUserId, mOtherUserName);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, link);
                    intent.setType("text/plain");
                    // From KitKat on, the share intent is started directly; on older versions it
                    // is wrapped in a chooser.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        startActivity(intent);
                    } else {
                        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
                    }

                } else if (id == R.id.tvCancel) {
                    dialogMenu.dismiss();
                }

                dialogMenu.dismiss();

            }
        };

        dialogMenu.findViewById(R.id.tvReportAbuse).setOnClickListener(dialogClickListener);
        dialogMenu.findViewById(R.id.tvShare).setOnClickListener(dialogClickListener);
        dialogMenu.findViewById(R.id.tvCancel).setOnClickListener(dialogClickListener);

    }

    /**
     * A logged-out user is sent to the login screen and the status is left unchanged. Otherwise
     * the status flips before the request is sent: "yes" in any case becomes "No", while null or
     * anything else becomes "Yes", so a first tap before any status is known favorites the user.
     */
    private void favoriteUnfavoriteUser(MenuItem menuItem) {
        if (!mPreferences.getBoolean("IsLoggedIn", false)) {
            SkipLoginRegistrationActivity.launch(mThisActivity);
        } else {
            if (mFavoriteStatus != null && mFavoriteStatus.equalsIgnoreCase("yes")) {
                mFavoriteStatus = "No";
                callFavoritesService();
            } else {
                mFavoriteStatus = "Yes";
                callFavoritesService();
            }
            // Called without arguments, so the new status is also pushed to the profile fragment
            // and the icon changes before the server replies.
            changeFavoriteIcon();
        }
    }

    /**
     * With a value, only the stored status and the icon are updated. With no value, the current
     * status is pushed to a ProfileFragment. Either way the item is shown as red for "yes" and
     * white otherwise, once the menu exists.
     */
    public void changeFavoriteIcon(String... favoriteStatus) {
        if (favoriteStatus.length > 0) {
            mFavoriteStatus = favoriteStatus[0];
        } else if (mFragmentProfile instanceof ProfileFragment) {
            ((ProfileFragment) mFragmentProfile).changeFavoriteStatus(mFavoriteStatus);
        }
        // Before the menu is created the status is only stored; onCreateOptionsMenu applies it
        // later.
        if (mMenu == null) return;
        MenuItem favoriteMenuItem = mMenu.findItem(R.id.mnu_favorite);
        favoriteMenuItem.setVisible(true);

        if (mFavoriteStatus != null && mFavoriteStatus.equalsIgnoreCase("yes")) {
            favoriteMenuItem.setIcon(R.drawable.ic_favorite_red);
        } else {
            favoriteMenuItem.setIcon(R.drawable.ic_favorite_white);
        }
    }

    /**
     * The request carries the viewer's id, the other user's id in the deal id field, and the new
     * status, so the server is told the target state rather than asked to toggle.
     */
    private void callFavoritesService() {
        ProductDetails detail = new ProductDetails();
        detail.setURL("http://api.tradeapp.example/?c=user&func=favour_user");
        detail.setShowProgressDialog(false);
        detail.setProgressCancellable(false);
        detail.setUserId(mPreferences.getString("UserId"));
        detail.setDealId(mOtherUserId);
        detail.setIsFavoured(mFavoriteStatus);

        final GPSTracker gpsTracker = new GPSTracker(mThisActivity);
        Location location = gpsTracker.getLocation();
        // Without a location fix the latitude and longitude are not set and the request is sent
        // without them.
        if (location != null) {
            detail.setLatitude(String.valueOf(location.getLatitude()));
            detail.setLongitude(String.valueOf(location.getLongitude()));
        }

        HttpConnectionUtil.callWebService(detail, mThisActivity, mOnWebServiceCompleteListener);
    }

    private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {

        @Override
        public void onWebServiceComplete(BaseBean baseObject) {
            if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
                MixPanelUtil.fireEvent("Favorited", "User");
            } else {
                // On failure the server's error message is shown before the local state is
                // reverted.
                showAlertDialog(getString(R.string.app_name), baseObject.getErrorMsg());
                // The server kept the old status, so the toggle is undone
                mFavoriteStatus = mFavoriteStatus.equalsIgnoreCase("yes") ? "No" : "Yes";
                changeFavoriteIcon();
            }

        }

    };

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK; the status may be null if it was never set.
        Intent intent = new Intent();
        intent.putExtra("isFavoured", mFavoriteStatus);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
