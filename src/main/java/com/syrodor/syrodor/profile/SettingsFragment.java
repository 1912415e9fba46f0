/*
 * Shows the signed-in user's profile from values kept in mPreferences, lets the user edit it, and
 * offers rows for sharing, feedback, legal pages and logout. onCreateView inflates the layout,
 * binds the views, fills them from preferences and gives every tappable row one shared click
 * listener. The toolbar's done item validates the fields and posts them to the server; a success
 * response is written back into preferences. Changing the photo runs a chain of activity results:
 * the gallery, document or camera result goes to cropImage, and the crop result is shown and
 * uploaded. The location fields are shared state set by the location dialog, a background
 * geocoding runnable or a picker result, and are sent with the next edit.
 */
package com.syrodor.syrodor.profile;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.internal.SessionTracker;
import com.syrodor.syrodor.MixPanelUtil;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.apputility.Validation;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.google.address.GPSTracker;
import com.syrodor.syrodor.google.address.MyGeoCoder;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.products.ImageFullScreenActivity;
import com.syrodor.syrodor.products.LocationActivity;
import com.syrodor.syrodor.slider.SliderActivity;
import com.syrodor.syrodor.widget.DialogMenu;
import com.syrodor.syrodor.widget.RoundedImageView;
import com.syrodor.syrodor.widget.observablescrollview.ObservableScrollViewCallbacks;
import com.syrodor.syrodor.widget.observablescrollview.ObservableScrollViewWithFling;
import com.syrodor.syrodor.widget.observablescrollview.ScrollState;
import com.syrodor.syrodor.widget.viewhelper.ViewHelper;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the scroll callbacks so the observable scroll view can report its offset; only
 * onScrollChanged does any work.
 */
public class SettingsFragment extends BaseFragment implements ObservableScrollViewCallbacks {
    /**
     * Holds a local file path that each step of the photo flow reassigns; after the crop result
     * arrives it is the cropped file that callEditProfilePicWebService uploads.
     */
    private String mImagePath;
    /**
     * Created just before the camera is launched and read back for request 1234, because the code
     * finds the captured photo through this URI and not through the returned intent.
     */
    private Uri mCameraUri;
    private ImageButton ibEditPic;
    private Toolbar mToolbar;
    protected LinearLayout llTintLayer;
    /**
     * One listener shared by all clickable rows; it tells them apart by comparing object identity
     * with the bound fields, so initControls must assign those fields before any click can arrive.
     */
    private android.view.View.OnClickListener mClickListener = new android.view.View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View view) {
            if (view == ibEditPic) {
                // Turns the edit button 45 degrees while the photo dialog is open; the dialog's
                // dismiss listener turns it back to 0.
                ObjectAnimator.ofFloat(ibEditPic, "rotation", 0, 45).start();
                showDialogChooseImagePick();
            } else if (view == tvLogout) {
                callLogoutWebservice();
            } else if (view == tvShare) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_content));
                shareIntent.setType("text/plain");
                // From KitKat on, the share intent is started as is; on older versions it is
                // wrapped in a chooser titled with the share_via string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startActivity(shareIntent);
                } else {
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                }
            } else if (view == tvFeedback) {
                // First targets one mail app's compose activity by explicit class name; if
                // starting it throws, for example because no activity matches, the catch builds a
                // mailto SENDTO intent and shows a chooser with the same subject and recipient.
                try {
                    // Prefer the Gmail composer, fall back to any mail app
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setType("plain/text");
                    sendIntent.setData(Uri.parse("support@mail.example"));
                    sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_syrodor));
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", "support@mail.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_syrodor));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.email)));
                }
            } else if (view == tvTermsOfUse) {
                StaticPageActivity.launch(getBaseActivity(), mToolbar, getString(R.string.terms_of_use),
                        "http://blog.example/terms");
            } else if (view == tvPrivacy) {
                StaticPageActivity.launch(getBaseActivity(), mToolbar, getString(R.string.privacy_policy),
                        "http://blog.example/privacy");
            } else if (view == rivProfile) {
                // Opens the full-screen viewer only when a non-empty photo URL is stored, passing
                // it as a one-item list starting at index 0.
                String profilePhoto = mPreferences.getString("ProfilePhoto");
                if (profilePhoto != null && profilePhoto.length() > 0) {
                    ArrayList<String> listPhoto = new ArrayList<>();
                    listPhoto.add(profilePhoto);
                    ImageFullScreenActivity.launch(getBaseActivity(), view, listPhoto, 0);
                }
            } else if (view == tvLocation) {
                showDialogLocation();
            }
        }
    };
    private EditText etFirstName, etLastName, etEmail, etPhone, etBankDetails;
    private TextView tvLocation, tvShare, tvFeedback, tvTermsOfUse, tvPrivacy, tvLogout;
    private RoundedImageView rivProfile;
    protected FrameLayout flImage;
    private ObservableScrollViewWithFling mScrollView;
    /**
     * Location state: setValueToViews loads it from preferences, the location dialog,
     * mLocationRunnable and request 1245 overwrite it, and callEditProfileWebService sends it.
     * Result 1245 changes only the address, latitude and longitude, so the city and post number
     * keep their earlier values.
     */
    private String mLatitude, mLongitude, mAddress, mPostNumber, mCity;
    /**
     * Last GPS fix, written on the UI thread before the geocoding thread starts and read by
     * mLocationRunnable.
     */
    private Location mLocation;

    /**
     * Replaces the placeholder background once the image arrives; a null bitmap leaves the view as
     * it was. The view is cast to ImageView, so it must be given one, here rivProfile.
     */
    private BaseListener.BitmapDownoadListener mBitmapListener = new BaseListener.BitmapDownoadListener() {
        @Override
        public void onBitmapDownloaded(Bitmap bitmap, View viewToAnimateOn) {
            if (bitmap != null) {
                ((ImageView) viewToAnimateOn).setImageBitmap(bitmap);
                ((ImageView) viewToAnimateOn).setBackgroundDrawable(null);
            }
        }
    };

    /**
     * Stores the toolbar directly on the new instance; it is later passed to
     * StaticPageActivity.launch for the legal pages.
     */
    public static SettingsFragment newInstance(Toolbar tbActionBar) {

        SettingsFragment fragment = new SettingsFragment();
        fragment.mToolbar = tbActionBar;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        flImage = (FrameLayout) view.findViewById(R.id.fl_image);
        mScrollView = (ObservableScrollViewWithFling) view.findViewById(R.id.observable_sv);
        llTintLayer = (LinearLayout) view.findViewById(R.id.ll_above_photo);
        // Must run before setValueToViews and the setOnClickListener calls below, which
        // dereference the fields it assigns.
        initControls(view);
        setValueToViews();
        // Registers with the host activity so a tap on a toolbar menu item reaches
        // mToolbarClickListener.
        getBaseActivity().initializeOptionItemClickListner(mToolbarClickListener);

        tvLocation.setOnClickListener(mClickListener);
        rivProfile.setOnClickListener(mClickListener);
        ibEditPic.setOnClickListener(mClickListener);
        tvShare.setOnClickListener(mClickListener);
        tvFeedback.setOnClickListener(mClickListener);
        tvTermsOfUse.setOnClickListener(mClickListener);
        tvPrivacy.setOnClickListener(mClickListener);
        tvLogout.setOnClickListener(mClickListener);

        // Records a visit to this screen with the analytics helper.
        MixPanelUtil.visitedScreen("Settings");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mScrollView is already bound when its callbacks are wired.
        configureScrollView();
    }

    /**
     * Binds every view this fragment reads or listens to and applies the app's normal font; the
     * label TextViews only get the font and are not kept in fields.
     */
    private void initControls(View view) {
        rivProfile = (RoundedImageView) view.findViewById(R.id.rivProfile);
        ibEditPic = (ImageButton) view.findViewById(R.id.ibEditPic);
        etFirstName = (EditText) view.findViewById(R.id.etFirstName);
        etLastName = (EditText) view.findViewById(R.id.etLastName);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        tvLocation = (TextView) view.findViewById(R.id.tvLocation);
        etBankDetails = (EditText) view.findViewById(R.id.etBankDetails);
        tvShare = (TextView) view.findViewById(R.id.tvShare);
        tvFeedback = (TextView) view.findViewById(R.id.tvFeedback);
        tvTermsOfUse = (TextView) view.findViewById(R.id.tvTermsOfUse);
        tvPrivacy = (TextView) view.findViewById(R.id.tvPrivacy);
        tvLogout = (TextView) view.findViewById(R.id.tvLogout);

        etFirstName.setTypeface(App.getInstance().getFontNormal());
        etLastName.setTypeface(App.getInstance().getFontNormal());
        etEmail.setTypeface(App.getInstance().getFontNormal());
        etPhone.setTypeface(App.getInstance().getFontNormal());
        tvLocation.setTypeface(App.getInstance().getFontNormal());
        etBankDetails.setTypeface(App.getInstance().getFontNormal());
        tvShare.setTypeface(App.getInstance().getFontNormal());
        tvFeedback.setTypeface(App.getInstance().getFontNormal());
        tvTermsOfUse.setTypeface(App.getInstance().getFontNormal());
        tvPrivacy.setTypeface(App.getInstance().getFontNormal());
        tvLogout.setTypeface(App.getInstance().getFontNormal());

        ((TextView) view.findViewById(R.id.tvFirstName)).setTypeface(App.getInstance().getFontNormal());
        ((TextView) view.findViewById(R.id.tvLastName)).setTypeface(App.getInstance().getFontNormal());
        ((TextView) view.findViewById(R.id.tvEmail)).setTypeface(App.getInstance().getFontNormal());
        ((TextView) view.findViewById(R.id.tvPhone)).setTypeface(App.getInstance().getFontNormal());
        ((TextView) view.findViewById(R.id.tvAddress)).setTypeface(App.getInstance().getFontNormal());
        ((TextView) view.findViewById(R.id.tvBankDetails)).setTypeface(App.getInstance().getFontNormal());
        ((TextView) view.findViewById(R.id.tvLogout)).setTypeface(App.getInstance().getFontNormal());

    }

    /**
     * Copies stored profile values into the views and location fields; the photo loads
     * asynchronously and reaches rivProfile through mBitmapListener.
     */
    private void setValueToViews() {
        App.getInstance()
                .getImageLoader()
                .displayImage(mPreferences.getString("ProfilePhoto"), rivProfile, null,
                        1, mBitmapListener);

        etFirstName.setText(mPreferences.getString("FirstName"));
        etLastName.setText(mPreferences.getString("LastName"));
        etEmail.setText(mPreferences.getString("EmailId"));
        etPhone.setText(mPreferences.getString("ContactNo"));
        // Kept in a field as well as shown, so choosing a location can replace or restore it.
        mAddress = mPreferences.getString("Address");
        tvLocation.setText(mAddress);
        etBankDetails.setText(mPreferences.getString("BankInfo"));

        mLatitude = mPreferences.getString("Latitude");
        mLongitude = mPreferences.getString("Longitude");
        mCity = mPreferences.getString("City");
        mPostNumber = mPreferences.getString("PostNumber");
    }

    /**
     * Reacts only to the mnu_done item; when validation fails the request is not sent and the
     * error markers stay on the fields.
     */
    private BaseListener.OnToolbarIconClickListener mToolbarClickListener = new BaseListener.OnToolbarIconClickListener() {
        @Override
        public void onToolbarIconClick(int menuId) {
            if (R.id.mnu_done == menuId) {
                if (fieldValidation())
                    callEditProfileWebService();
            }
        }
    };

    /**
     * Handles the edit-profile response. The status is compared with SUCCESS ignoring case. On
     * success it shows an alert that also finishes the screen when the host is
     * EditProfileActivity, and a plain alert otherwise, then stores the values the server echoes
     * so the next setValueToViews shows them. The EmailId and ProfilePhoto keys are not written
     * here. Any other status shows the server's error message.
     */
    private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
        @Override
        public void onWebServiceComplete(BaseBean baseObject) {
            if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
                if (getBaseActivity() instanceof EditProfileActivity)
                {
                    getBaseActivity().showAlertDialogWithFinishAction(getString(R.string.app_name),
                            getString(R.string.success_edit_profile));
                } else {
                    getBaseActivity().showAlertDialog(getString(R.string.app_name),
                            getString(R.string.success_edit_profile));
                }
                // Relies on the response object being the RegistrationRequesResponse sent by
                // callEditProfileWebService.
                RegistrationRequesResponse registration = (RegistrationRequesResponse) baseObject;
                mPreferences.putString("FirstName", registration.getFirstName());
                mPreferences.putString("LastName", registration.getLastName());
                mPreferences.putString("Address", registration.getAddress());
                mPreferences.putString("BankInfo", registration.getBankInfo());
                mPreferences.putString("ContactNo", registration.getContact());
                mPreferences.putString("Latitude", registration.getLatitude());
                mPreferences.putString("Longitude", registration.getLongitude());
                mPreferences.putString("City", registration.getCity());
                mPreferences.putString("PostNumber", registration.getPostnumber());
            } else {
                getBaseActivity().showAlertDialog(getString(R.string.app_name), baseObject.getErrorMsg());
            }

        }
    };

    /**
     * On success it stores the photo URL the server returns, which the rivProfile click and the
     * next screen load then use; a failure is not reported to the user.
     */
    private BaseListener.OnWebServiceCompleteListener<BaseBean> mProfilePicWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {

        @Override
        public void onWebServiceComplete(BaseBean baseObject) {
            if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
                String profilePhoto = ((RegistrationRequesResponse) baseObject).getProfilePhoto();
                mPreferences.putString("ProfilePhoto", profilePhoto);
            }

        }
    };

    /**
     * On success it clears every preference but restores GcmId, closes and clears any open
     * Facebook session, finishes the activity's task affinity stack and opens SliderActivity with
     * argument 3. Nothing happens locally on failure.
     */
    private BaseListener.OnWebServiceCompleteListener<BaseBean> mLogoutWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {

        @Override
        public void onWebServiceComplete(BaseBean baseObject) {
            if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
                // Keep the push registration id across the preference wipe
                String gcmId = mPreferences.getString("GcmId");
                mPreferences.clear();
                mPreferences.putString("GcmId", gcmId);
                SessionTracker tracker = new SessionTracker(getBaseActivity(), null);
                Session session = tracker.getOpenSession();
                if (session != null) {
                    session.closeAndClearTokenInformation();
                }
                // finishAffinity finishes this activity and those below it with the same affinity;
                // the finishing activity is still used as the context for the launch that follows.
                ActivityCompat.finishAffinity(getBaseActivity());
                SliderActivity.launch(getBaseActivity(), 3);
            }
        }
    };

    /**
     * Runs every check without stopping at the first failure, so each invalid field shows its
     * error at the same time, and returns false if any check failed. First name is mandatory, last
     * name is optional (false), email is required (true) and the location text must not be blank.
     */
    private boolean fieldValidation() {
        boolean validationStatus = true;
        if (!Validation.validateMandatoryField(etFirstName, getString(R.string.validate_msg_firstname),
                3, getString(R.string.validate_msg_firstname),
                true)) {
            validationStatus = false;
        }
        if (!Validation.validateName(etLastName, getString(R.string.validate_msg_firstname), false, null)) {
            validationStatus = false;
        }
        if (!Validation.validateEmail(etEmail, getString(R.string.validate_msg_email), true, getString(R.string.validate_msg_email_required))) {
            validationStatus = false;
        }
        // The location is a TextView filled only from the chooser, so it is checked here directly;
        // after trimming, a text made only of spaces counts as empty.
        if (tvLocation.getText().toString().trim().length() == 0) {
            tvLocation.setError(getString(R.string.validate_msg_address));
            validationStatus = false;
        }

        return validationStatus;
    }

    /**
     * Builds the edit request from trimmed view text plus the location fields, shows a
     * non-cancellable progress dialog, and sends the result to mOnWebServiceCompleteListener.
     */
    private void callEditProfileWebService() {
        RegistrationRequesResponse registration = new RegistrationRequesResponse();
        registration.setURL("http://api.tradeapp.example/?c=user&func=edit_user");
        registration.setShowProgressDialog(true);
        registration.setProgressCancellable(false);
        registration.setUserId(mPreferences.getString("UserId"));
        registration.setFirstName(etFirstName.getText().toString().trim());
        registration.setLastName(etLastName.getText().toString().trim());
        registration.setEmail(etEmail.getText().toString().trim());
        registration.setContact(etPhone.getText().toString().trim());

        // City, post number and coordinates come from fields, not views, because tvLocation shows
        // only the address text.
        registration.setCity(mCity);
        registration.setPostnumber(mPostNumber);
        registration.setAddress(tvLocation.getText().toString().trim());

        registration.setBankInfo(etBankDetails.getText().toString().trim());

        registration.setLatitude(mLatitude);
        registration.setLongitude(mLongitude);
        HttpConnectionUtil.callWebService(registration, getBaseActivity(), mOnWebServiceCompleteListener);
    }

    /**
     * Uploads whatever mImagePath holds; it is called only from the 1237 crop result, so that is
     * the cropped file.
     */
    private void callEditProfilePicWebService() {
        RegistrationRequesResponse registration = new RegistrationRequesResponse();
        registration.setURL("http://api.tradeapp.example/?c=user&func=updateprofileimage");
        registration.setShowProgressDialog(true);
        registration.setProgressCancellable(false);
        registration.setUserId(mPreferences.getString("UserId"));
        registration.setProfilePhoto(mImagePath);
        HttpConnectionUtil.callWebService(registration, getBaseActivity(), mProfilePicWebServiceCompleteListener);
    }

    /**
     * Sends the user id and the stored push token; the local sign-out runs only in
     * mLogoutWebServiceCompleteListener after a success status.
     */
    private void callLogoutWebservice() {
        RegistrationRequesResponse registration = new RegistrationRequesResponse();
        registration.setURL("http://api.tradeapp.example/?c=user&func=update_token");
        registration.setShowProgressDialog(true);
        registration.setProgressCancellable(false);
        registration.setUserId(mPreferences.getString("UserId"));
        registration.setAndroidToken(mPreferences.getString("GcmId"));
        HttpConnectionUtil.callWebService(registration, getBaseActivity(), mLogoutWebServiceCompleteListener);
    }


    /**
     * Builds the photo-source dialog. Gallery uses GET_CONTENT with a chooser and request 1235
     * below KitKat, and OPEN_DOCUMENT with request 1236 from KitKat on. Camera uses request 1234.
     * Every click ends by dismissing the dialog, which triggers the rotation reset.
     */
    private void showDialogChooseImagePick() {
        final DialogMenu dialogMenu = new DialogMenu(getBaseActivity(), R.layout.dialog_take_upload_photo);
        android.view.View.OnClickListener dialogClickListener = new android.view.View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(final View view) {
                int viewId = view.getId();
                if (viewId == R.id.tvGallery) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent = Intent.createChooser(intent, getString(R.string.pick_images));
                        getBaseActivity().startActivityForResult(SettingsFragment.this, intent,
                                1235, new Bundle());
                    } else {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                        // Filter to only show results that can be "opened", such as a
                        // file (as opposed to a list of contacts or timezones)
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        // Filter to show only images, using the image MIME data type.
                        intent.setType("image/*");
                        getBaseActivity().startActivityForResult(SettingsFragment.this, intent,
                                1236, new Bundle());
                    }

                } else if (viewId == R.id.tvCamera) {
                    // The empty file URI is created and stored before the camera starts so that
                    // onActivityResult can find the photo that is written to it.
                    mCameraUri = Utility.getCameraPhotoBlankFileUri(null);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    getBaseActivity().startActivityForResult(SettingsFragment.this, intent,
                            1234, new Bundle());
                } else if (viewId == R.id.tvCancel) {
                    dialogMenu.dismiss();
                }
                dialogMenu.dismiss();
            }
        };

        // Runs whenever the dialog is dismissed, so the edit button returns to 0 degrees whichever
        // option was tapped.
        dialogMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ObjectAnimator.ofFloat(ibEditPic, "rotation", 45, 0).start();
            }
        });
        dialogMenu.findViewById(R.id.tvGallery).setOnClickListener(dialogClickListener);
        dialogMenu.findViewById(R.id.tvCamera).setOnClickListener(dialogClickListener);
        dialogMenu.findViewById(R.id.tvCancel).setOnClickListener(dialogClickListener);
    }

    // Resolves mLocation to a readable address off the UI thread
    private Runnable mLocationRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the worker thread started in showDialogLocation, because
            // MyGeoCoder.getAddress is called synchronously here. Nothing changes if there is no
            // fix or no address.
            if (mLocation != null) {
                Address address = MyGeoCoder.getAddress(getBaseActivity(), mLocation.getLatitude(), mLocation.getLongitude());
                if (address != null) {
                    String subLocality = address.getSubLocality();
                    String locality = address.getLocality();
                    String postalCode = address.getPostalCode();
                    // City and post number are assigned even when null, which replaces the values
                    // loaded from preferences.
                    mCity = locality;
                    mPostNumber = postalCode;
                    // Joins the parts with ", ": sub-locality S, locality L and postal code P give
                    // "S, L, P"; without S the text becomes ", L, P".
                    mAddress = "";
                    if (subLocality != null) {
                        mAddress += subLocality;
                    }
                    if (locality != null) {
                        mAddress += ", " + locality;
                    }
                    if (postalCode != null) {
                        mAddress += ", " + postalCode;
                    }
                    // The text view is touched only on the UI thread, so the assignment is posted
                    // back from the worker thread.
                    getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvLocation.setText(mAddress);
                        }
                    });
                }
            }
        }
    };

    /**
     * Offers three sources. Home restores every location field from preferences, current location
     * uses a GPS fix and geocodes it in the background, and others opens LocationActivity for
     * request 1245. Every click ends by dismissing the dialog.
     */
    private void showDialogLocation() {
        final DialogMenu dialogMenu = new DialogMenu(getBaseActivity(), R.layout.dialog_location_chooser);
        android.view.View.OnClickListener dialogClickListener = new android.view.View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(final View view) {
                int viewId = view.getId();
                if (viewId == R.id.tvHomeLocation) {
                    mLatitude = mPreferences.getString("Latitude");
                    mLongitude = mPreferences.getString("Longitude");
                    mAddress = mPreferences.getString("Address");
                    mCity = mPreferences.getString("City");
                    mPostNumber = mPreferences.getString("PostNumber");
                    tvLocation.setText(mAddress);

                } else if (viewId == R.id.tvCurrentLocation) {
                    GPSTracker gpsTracker = new GPSTracker(getBaseActivity());
                    mLocation = gpsTracker.getLocation();
                    // Coordinates are set at once from the fix, while the address, city and post
                    // number arrive later from mLocationRunnable; with no fix nothing changes.
                    if (mLocation != null) {
                        mLatitude = String.valueOf(mLocation.getLatitude());
                        mLongitude = String.valueOf(mLocation.getLongitude());
                        Thread locThread = new Thread(mLocationRunnable);
                        locThread.start();
                    }

                } else if (viewId == R.id.tvOthers) {

                    LocationActivity.launchForResult(getBaseActivity(), SettingsFragment.this, null, 1245);
                } else if (viewId == R.id.tvCancel) {
                    dialogMenu.dismiss();
                }
                dialogMenu.dismiss();
            }
        };

        dialogMenu.findViewById(R.id.tvHomeLocation).setOnClickListener(dialogClickListener);
        dialogMenu.findViewById(R.id.tvCurrentLocation).setOnClickListener(dialogClickListener);
        dialogMenu.findViewById(R.id.tvOthers).setOnClickListener(dialogClickListener);
        dialogMenu.findViewById(R.id.tvCancel).setOnClickListener(dialogClickListener);
    }

    /**
     * Handles only RESULT_OK and sorts by request code. 1235 resolves a file path and rotates the
     * image, 1236 decodes the document into a bitmap and saves it to get a path, and 1234 reads
     * the camera file. All three go to cropImage. 1237 shows and uploads the crop, and 1245
     * applies the picked location. The three caught exceptions are only logged.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (Activity.RESULT_OK == resultCode) {
                if (1235 == requestCode) {
                    Uri originalUri = intent.getData();
                    mImagePath = Utility.getPhotoRealPathFromUri(getBaseActivity(), originalUri);
                    mImagePath = Utility.rotateImage(mImagePath);
                    cropImage(mImagePath);
                } else if (1236 == requestCode) {
                    Uri originalUri = intent.getData();
                    // A document URI may have no file path, so the image is decoded through the
                    // content resolver and written out with Utility.saveToSDCard to get one.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getBaseActivity().getContentResolver(), originalUri);
                    mImagePath = Utility.saveToSDCard(bitmap, null);
                    cropImage(mImagePath);
                } else if (1234 == requestCode) {
                    mImagePath = Utility.getPhotoRealPathFromUri(getBaseActivity(), mCameraUri);
                    cropImage(mImagePath);
                } else if (1237 == requestCode) {

                    // The crop activity returns its output path under the same "image-path" key
                    // that cropImage used as input.
                    mImagePath = intent.getStringExtra("image-path");
                    // Loads the cropped file from the local loader at a square size set by the
                    // height_add_photo dimension, then scales it to exactly that size before
                    // showing it.
                    int widthHeight = (int) getResources().getDimension(R.dimen.height_add_photo);
                    Bitmap bitmap = Bitmap.createScaledBitmap(App.getInstance().getLocalImageLoader().getBitmapFromMemCache(mImagePath, 1, widthHeight, widthHeight), widthHeight, widthHeight, false);
                    rivProfile.setImageBitmap(bitmap);
                    rivProfile.setBackground(null);
                    ObjectAnimator.ofFloat(ibEditPic, "rotation", 0, 0).start();
                    callEditProfilePicWebService();
                } else if (1245 == requestCode) {
                    mAddress = intent.getStringExtra("mAddressProduct");
                    mLatitude = intent.getStringExtra("mLatitude");
                    mLongitude = intent.getStringExtra("mLongitude");
                    tvLocation.setText(mAddress);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null path skips the crop, so the photo flow ends with nothing shown or uploaded. The
     * extras ask for a scaled 640 by 640 square, and the result comes back as request 1237.
     */
    private void cropImage(String absolutePath) {
        if (absolutePath != null) {
            Intent intent = new Intent(getBaseActivity(), CropImage.class);
            intent.putExtra("image-path", absolutePath);
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 640);
            intent.putExtra("aspectY", 640);
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
            getBaseActivity().startActivityForResult(SettingsFragment.this, intent,
                    1237, new Bundle());
        }
    }

    /**
     * Registers this fragment as the scroll callback receiver; the fling listener is set with
     * empty methods.
     */
    private void configureScrollView() {
        mScrollView.setScrollViewCallbacks(this);
        mScrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        mScrollView.setOnFlingListener(new ObservableScrollViewWithFling.OnFlingListener() {
            @Override
            public void onFlingStarted() {
            }

            @Override
            public void onFlingStopped() {
            }
        });
    }

    /**
     * Integer division keeps whole pixels: a scrollY of 101 moves the image by 50.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Parallax: the profile image moves at half the scroll speed
        ViewHelper.setTranslationY(rivProfile, scrollY / 2);
    }

    /**
     * Empty because the interface requires it; touch-down events need no handling here.
     */
    @Override
    public void onDownMotionEvent() {
    }

    /**
     * Empty because the interface requires it; scroll state on release is not used.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

}
