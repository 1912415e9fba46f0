/*
 * Hosts the intro slides in a pager and drives the arrows, page indicator and skip text from the
 * current page. The launch extra picks the starting page, and an arrow click moves one page with a
 * slower animation. Each page change reported by the indicator resets the arrows, skip text and
 * indicator colors, then applies the cases for page 0 and page 3. The activity also relays social
 * sign-in: clickOnFacebookButton keeps the caller's listener, and onFacebookAuthComplete passes
 * the auth result to it. Back must be pressed twice within DELAY_EXIT milliseconds to leave.
 */
package com.syrodor.syrodor.slider;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Explode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.SliderAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.socialmedia.SocialMediaActivity;
import com.syrodor.syrodor.widget.CirclePageIndicator;
import com.syrodor.syrodor.widget.DepthPageTransformer;
import com.syrodor.syrodor.widget.ViewPagerCustomDuration;

/**
 * This activity act as container for all slider fragment.
 */
public class SliderActivity extends SocialMediaActivity {

    private ViewPagerCustomDuration vpSliderPager;
    private CirclePageIndicator cpiCircleIndicator;
    private SliderAdapter mSliderAdapter;
    private ImageView ivLeftArrow, ivRightArrow;
    private TextView tvSkip;
    /**
     * Holds the listener passed to clickOnFacebookButton; onFacebookAuthComplete hands the auth
     * result to it.
     */
    private BaseListener.SocialMediaCallBackListener mSocialMediaCallBackListener;
    /**
     * Time in milliseconds during which a second back press exits.
     */
    private static final int DELAY_EXIT = 1500;

    /**
     * The start page travels as the sliderPos extra and is read in onCreate.
     */
    @SuppressLint("NewApi")
    public static void launch(BaseActivity baseActivity, int sliderPos) {
        Intent intent = new Intent(baseActivity, SliderActivity.class);
        intent.putExtra("sliderPos", sliderPos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            baseActivity.startActivity(intent);
        } else {
            baseActivity.startActivity(intent);
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliders);

        initControls();

        // Hide left arrow
        ivLeftArrow.setVisibility(View.INVISIBLE);

        // create slider adapter
        mSliderAdapter = new SliderAdapter(getSupportFragmentManager());

        // set slider adapter
        vpSliderPager.setAdapter(mSliderAdapter);
        // Page changes use the depth transformer. The duration factor of 2 set here is the base
        // value that the click listener restores after each arrow move.
        vpSliderPager.setPageTransformer(true, new DepthPageTransformer());
        vpSliderPager.setScrollDurationFactor(2);

        // Attach circular indicator
        cpiCircleIndicator.setViewPager(vpSliderPager);

        // Set click listener
        ivLeftArrow.setOnClickListener(mClickListener);
        ivRightArrow.setOnClickListener(mClickListener);
        tvSkip.setOnClickListener(mClickListener);

        // The indicator, not the pager, reports page changes to mSliderChangeListener, which keeps
        // the arrows and skip text in step.
        cpiCircleIndicator.setSliderChangeListener(mSliderChangeListener);

        // Falls back to the first page when the extra is missing.
        int sliderPos = getIntent().getIntExtra("sliderPos", 0);
        vpSliderPager.setCurrentItem(sliderPos);
    }

    private void initControls() {
        vpSliderPager = (ViewPagerCustomDuration) findViewById(R.id.vpSliderPager);
        cpiCircleIndicator = (CirclePageIndicator) findViewById(R.id.cpiCircleIndicator);
        ivLeftArrow = (ImageView) findViewById(R.id.ivLeftArrow);
        ivRightArrow = (ImageView) findViewById(R.id.ivRightArrow);
        tvSkip = (TextView) findViewById(R.id.tvSkip);

        tvSkip.setTypeface(App.getInstance().getFontNormal());

    }

    /**
     * Click listener for arrow and skip
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onClick(View v) {
            // The explode exit transition is only set on Lollipop and newer, where the class
            // exists; it plays when this window is left, as on the skip path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setExitTransition(new Explode());
            }
            int pos = vpSliderPager.getCurrentItem();

            // Arrow moves are animated with the duration factor raised to 5. It is put back to 2
            // after the branch so swipes keep the normal speed.
            vpSliderPager.setScrollDurationFactor(5);
            if (v == ivLeftArrow) {
                vpSliderPager.setCurrentItem(pos - 1, true);
            } else if (v == ivRightArrow) {
                vpSliderPager.setCurrentItem(pos + 1, true);
            } else if (v == tvSkip) {
                // Skipping opens the drawer screen with the user marked as not logged in and
                // closes the slides.
                mPreferences.putBoolean("IsLoggedIn", false);
                DrawerActivity.launch(mThisActivity);
                finish();
            }
            vpSliderPager.setScrollDurationFactor(2);
        }
    };

    /**
     * Slider change listener, to notify when slider position change
     */
    private BaseListener.OnSliderChangeListener mSliderChangeListener = new BaseListener.OnSliderChangeListener() {

        // Each call first restores the default look: dark left arrow, both arrows shown, skip
        // hidden, default indicator colors. Only pages 0 and 3 then need changes of their own. For
        // example, going from page 3 back to page 2 brings the right arrow back and hides skip
        // without any branch for page 2.
        @Override
        public void onSliderPositionChanged(int pos) {
            ivLeftArrow.setImageResource(R.drawable.ic_left_dark_arrow);
            ivLeftArrow.setVisibility(View.VISIBLE);
            ivRightArrow.setVisibility(View.VISIBLE);
            tvSkip.setVisibility(View.INVISIBLE);

            cpiCircleIndicator.setFillColor(getResources().getColor(
                    R.color.default_circle_indicator_fill_color));
            cpiCircleIndicator.setPageColor(getResources().getColor(
                    R.color.default_circle_indicator_page_color));

            if (pos == 0) { // hide left arrow
                ivLeftArrow.setVisibility(View.INVISIBLE);
            } else if (pos == 3) { // else show skip
                // On page 3 the right arrow is hidden, skip takes its place, and the left arrow
                // and the indicator switch to their alternate colors.
                ivLeftArrow.setImageResource(R.drawable.ic_left_gray_arrow);
                ivRightArrow.setVisibility(View.INVISIBLE);
                tvSkip.setVisibility(View.VISIBLE);

                cpiCircleIndicator.setFillColor(getResources().getColor(
                        R.color.text_black));
                cpiCircleIndicator.setPageColor(getResources().getColor(
                        R.color.login_circle_indicator_fill_color));
            }
        }
    };

    /**
     * Starts facebook authentication and keeps the listener to notify on completion
     *
     * @param socialMediaCallBackListener
     */
    @Override
    public void clickOnFacebookButton(BaseListener.SocialMediaCallBackListener socialMediaCallBackListener) {
        super.clickOnFacebookButton();
        mSocialMediaCallBackListener = socialMediaCallBackListener;
    }

    /**
     * ****************************************************************************************
     * * Facebook module implementation (Start) ** * *
     * ****************************************************************************************
     */

    /**
     * notifies the registered listener when Facebook auth completes
     */
    @Override
    protected void onFacebookAuthComplete(RegistrationRequesResponse baseRequest) {
        // Passes the request built by the base class on unchanged to the listener kept by
        // clickOnFacebookButton.
        mSocialMediaCallBackListener.onSocialMediaReadyToUse(baseRequest);
    }

    /**
     * ****************************************************************************************
     * * Facebook module implementation (End) ** * *
     * ****************************************************************************************
     */


    /**
     * When back to exit pressed
     */
    private boolean mRecentlyBackPressed = false;

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set performs the normal back action. For example,
        // presses 1000 ms apart exit. Presses 2000 ms apart show the toast twice, because the
        // delayed reset cleared the flag at 1500 ms.
        if (mRecentlyBackPressed) {
            super.onBackPressed();
        } else {
            mRecentlyBackPressed = true;
            Toast.makeText(mThisActivity,
                    getString(R.string.again_back_to_exit), Toast.LENGTH_SHORT)
                    .show();
            // The Handler binds to the main thread's looper, since onBackPressed runs there, so
            // the reset runs on the same thread that reads the flag.
            Handler exitHandler = new Handler();
            exitHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mRecentlyBackPressed = false;
                }
            }, DELAY_EXIT);
        }
    }
}
