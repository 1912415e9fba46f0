/*
 * Shows a list of images full screen in a swipeable pager, starting at a chosen index and, on
 * newer platforms, entering with a shared-element transition. The list and start index arrive only
 * through the intent extras that launch sets. The header title reads "current/total" and is kept
 * up to date by the page indicator's slider callback. An upward swipe on an image or the OK button
 * closes the screen, and the share button writes the current image's loaded bitmap to storage and
 * offers it to other apps.
 */
package com.syrodor.syrodor.products;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.FullScreenImagePagerAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.widget.CirclePageIndicator;
import com.syrodor.syrodor.widget.TouchImageView;
import com.syrodor.syrodor.widget.ViewPagerCustomDuration;

import java.io.File;
import java.util.ArrayList;

public class ImageFullScreenActivity extends BaseActivity {

    private ViewPagerCustomDuration vpFullScreenImage;
    private CirclePageIndicator cpiCircleIndicator;
    private FrameLayout layoutHeader;
    private TextView tvTitle, tvOk;
    private ImageButton ivShare;

    /**
     * Set once in onCreate and used as the denominator of the title.
     */
    private int mTotalImage;
    private ArrayList<String> mListPhotos;

    /**
     * Extra keys shared by launch, which writes them, and onCreate, which reads them.
     */
    private static final String CURRENT_POSITION = "CURRENT_POSITION";
    private static final String LIST_IMAGE = "LIST_IMAGE";

    /**
     * On Lollipop and later, the given view and the pager share the named transition; earlier
     * versions start the activity without it.
     */
    @SuppressLint("NewApi")
    public static void launch(BaseActivity activity, View transitionView, ArrayList<String> listPhotos, int selectedPosition) {
        final Intent intent = new Intent(activity, ImageFullScreenActivity.class);
        intent.putExtra(CURRENT_POSITION, selectedPosition);
        intent.putStringArrayListExtra(LIST_IMAGE, listPhotos);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity,
                    transitionView, activity.getString(R.string.transition_image_fullscreen));
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_screen);
        initControls();

        // On Lollipop and later the header gets the status bar height as top padding. Its side
        // padding is padding_common divided by the screen density, so for example 32 at density
        // 2.0 gives 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Utility.getStatusBarHeight(getResources());
            int padding = (int) (getResources().getDimension(R.dimen.padding_common) / App.getInstance().getScreen_density());
            layoutHeader.setPadding(padding, statusBarHeight, padding, 0);
        }

        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing, which gives the title "0/total".
        final int currentPosition = intent.getIntExtra(CURRENT_POSITION, -1);
        mListPhotos = intent.getStringArrayListExtra(LIST_IMAGE);
        // The list extra must be present, because its size is read straight away.
        mTotalImage = mListPhotos.size();

        final FullScreenImagePagerAdapter adapter = new FullScreenImagePagerAdapter(mThisActivity, mListPhotos, mSwipeListener);
        vpFullScreenImage.setAdapter(adapter);
        vpFullScreenImage.setScrollDurationFactor(2.00);

        // The indicator is bound to the pager only when there are at least two photos.
        if (mListPhotos.size() > 1) {
            cpiCircleIndicator.setViewPager(vpFullScreenImage);
            cpiCircleIndicator.setPageColor(getResources().getColor(R.color.text_color_button_skip));
        }
        // The title is one-based: start index 2 of 5 photos shows "3/5".
        tvTitle.setText((currentPosition + 1) + "/" + mTotalImage);
        vpFullScreenImage.setCurrentItem(currentPosition);

        // Add Event Listener for image change
        cpiCircleIndicator.setSliderChangeListener(mSliderChangeListener);

        // Add Event Listener for Click
        tvOk.setOnClickListener(mClickListener);
        ivShare.setOnClickListener(mClickListener);
    }

    private void initControls() {
        vpFullScreenImage = (ViewPagerCustomDuration) findViewById(R.id.vpFullScreenImage);
        cpiCircleIndicator = (CirclePageIndicator) findViewById(R.id.cpiCircleIndicator);
        layoutHeader = (FrameLayout) findViewById(R.id.layoutHeader);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvOk = (TextView) findViewById(R.id.tvOk);
        ivShare = (ImageButton) findViewById(R.id.ivShare);

        tvTitle.setTypeface(App.getInstance().getFontNormal());
        tvOk.setTypeface(App.getInstance().getFontNormal());
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onClick(View v) {
            if (v == tvOk) {
                onBackPressed();

            } else if (v == ivShare) {
                // Looks up the image loader's bitmap for the page now shown; when that returns
                // null, nothing is shared.
                Bitmap bitmap = App.getInstance().getImageLoader().getBitmap(mListPhotos.get(vpFullScreenImage.getCurrentItem()));

                if (bitmap != null) {
                    // The bitmap is written to a file and shared as a file URI with an empty
                    // subject and text.
                    String pathOfBmp = Utility.saveToSDCard(bitmap, null);
                    Uri bmpUri = Uri.fromFile(new File(pathOfBmp));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    startActivity(Intent.createChooser(shareIntent, "Share Cover Image"));
                }
            }
        }
    };

    /**
     * Only an upward swipe does anything; the other directions and the animation-end callback are
     * empty.
     */
    private TouchImageView.TouchImageViewSwipeListener mSwipeListener = new TouchImageView.TouchImageViewSwipeListener() {
        /**
         * Swipe from Bottom to top.... close Full Screen image
         */
        @Override
        public void onBottomToTopSwipe() {
            onBackPressed();
        }

        @Override
        public void onTopToBottomSwipe() {}
        @Override
        public void onRightToLeftSwipe() {}
        @Override
        public void onLeftToRightSwipe() {}
        @Override
        public void onAnimationCompleted() {}
    };

    private BaseListener.OnSliderChangeListener mSliderChangeListener = new BaseListener.OnSliderChangeListener() {
        @Override
        public void onSliderPositionChanged(int position) {
            // The position is zero-based, so position 0 of 4 photos shows "1/4".
            tvTitle.setText((position + 1) + "/" + mTotalImage);
        }
    };

}
