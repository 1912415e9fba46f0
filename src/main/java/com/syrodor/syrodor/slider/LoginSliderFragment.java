/*
 * Shows the sign-in choices after the intro slides and carries each one through to a stored
 * session. On creation it reads the current position once and looks up a street address for it on
 * a separate thread. The email sign-up and login screens report back through
 * mLoginCallbackListener. The social button goes through the host activity instead: its result is
 * posted to the server with the position and address, and a successful response lands in that same
 * callback. The callback writes the user's profile into mPreferences and picks the next screen
 * from the type of the host activity.
 */
package com.syrodor.syrodor.slider;

import android.annotation.SuppressLint;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrodor.syrodor.MixPanelUtil;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseFragment;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.google.address.GPSTracker;
import com.syrodor.syrodor.google.address.MyGeoCoder;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.loginregistration.LoginActivity;
import com.syrodor.syrodor.loginregistration.RegistrationActivity;
import com.syrodor.syrodor.loginregistration.SkipLoginRegistrationActivity;

/**
 * Last slider in slider activity
 */
public class LoginSliderFragment extends BaseFragment {

    private TextView tvSignupEmail, tvLogIn;
    private RelativeLayout rlFbLogin;
    private Location mLocation;
    /**
     * Filled only when a location was found in onCreateView; otherwise both stay null.
     */
    private Double mLatitude, mLongitude;
    /**
     * Written by the background lookup thread. It stays null if no location was found or the
     * lookup has not finished, and then the social registration is sent without city, address and
     * post number.
     */
    private Address mAddress;

    /**
     * To create instace of Class.
     *
     * @return Instance of this Class.
     */
    public static LoginSliderFragment newInstance() {
        return new LoginSliderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slider_login, container,
                false);

        initControls(view);

        // The location is read once on the UI thread before the lookup thread starts, so that
        // thread sees mLocation, mLatitude and mLongitude already set.
        GPSTracker gps = new GPSTracker(getBaseActivity());
        mLocation = gps.getLocation();
        if (mLocation != null) {
            mLatitude = mLocation.getLatitude();
            mLongitude = mLocation.getLongitude();
        }

        // The address lookup runs on its own thread so onCreateView returns without waiting for
        // it.
        Thread locThread = new Thread(mLocationRunnable);
        locThread.start();

        tvSignupEmail.setOnClickListener(mClickListener);
        tvLogIn.setOnClickListener(mClickListener);
        rlFbLogin.setOnClickListener(mClickListener);

        return view;
    }

    /**
     * Finds the three sign-in controls and applies the app font. The skip text and the logo image
     * are only changed when the host is SkipLoginRegistrationActivity, so one layout serves both
     * hosts.
     */
    private void initControls(View view) {
        rlFbLogin = (RelativeLayout) view.findViewById(R.id.rlFbLogin);
        TextView tvFbtext = (TextView) view.findViewById(R.id.tvFbtext);
        tvSignupEmail = (TextView) view.findViewById(R.id.tvSignupEmail);
        tvLogIn = (TextView) view.findViewById(R.id.tvLogIn);

        tvFbtext.setTypeface(App.getInstance().getFontNormal());
        tvSignupEmail.setTypeface(App.getInstance().getFontNormal());
        tvLogIn.setTypeface(App.getInstance().getFontNormal());

        // Show skip text
        if (getBaseActivity() instanceof SkipLoginRegistrationActivity) {
            ImageView ivLogo = (ImageView) view.findViewById(R.id.ivLogo);
            TextView tvSkipText = (TextView) view.findViewById(R.id.tvSkipText);
            tvSkipText.setTypeface(App.getInstance().getFontNormal());
            tvSkipText.setVisibility(View.VISIBLE);
            ivLogo.setImageResource(R.drawable.ic_logo);
        }
    }

    /**
     * Turns mLatitude and mLongitude into an Address off the UI thread; when no location was found
     * it does nothing and mAddress stays null.
     */
    private Runnable mLocationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLocation != null) {
                mAddress = MyGeoCoder.getAddress(getBaseActivity(), mLatitude, mLongitude);
            }
        }
    };

    /**
     * Click event listener
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // Views are matched by identity against the fields set in initControls, and a click on
            // any other view does nothing. Both email paths pass mLoginCallbackListener, so their
            // success ends where the social path ends.
            if (v == tvSignupEmail) {
                RegistrationActivity.launch(getBaseActivity(), tvSignupEmail,
                        mLoginCallbackListener);
            } else if (v == tvLogIn) {
                LoginActivity.launch(getBaseActivity(), tvLogIn, mLoginCallbackListener);
            } else if (v == rlFbLogin) {
                // The host keeps mSocialMediaCallBackListener and hands it the sign-in result,
                // which continues in onSocialMediaReadyToUse below.
                getBaseActivity().clickOnFacebookButton(mSocialMediaCallBackListener);
            }
        }
    };

    /**
     * Interface to communicate with FB auth class and SliderActivity
     */
    private BaseListener.SocialMediaCallBackListener mSocialMediaCallBackListener = new BaseListener.SocialMediaCallBackListener() {
        // Completes the request object from the host with the registration endpoint, a progress
        // dialog that cannot be cancelled, the push token from preferences and the position, then
        // sends it. The reply arrives in mOnWebServiceCompleteListener.
        @Override
        public void onSocialMediaReadyToUse(RegistrationRequesResponse registration) {
            // Register facebook user
            registration.setURL("http://api.tradeapp.example/?c=user&func=new_user_fb");
            registration.setShowProgressDialog(true);
            registration.setProgressCancellable(false);
            registration.setAndroidToken(mPreferences.getString("GcmId"));
            registration.setLatitude(String.valueOf(mLatitude));
            registration.setLongitude(String.valueOf(mLongitude));

            if (mAddress != null) {
                registration.setCity(mAddress.getLocality());
                registration.setAddress(mAddress.getAddressLine(0));
                registration.setPostnumber(mAddress.getPostalCode());
            }

            HttpConnectionUtil.callWebService(registration, getBaseActivity(),
                    mOnWebServiceCompleteListener);
        }
    };

    /**
     * Response callback listener
     */
    private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
        @Override
        public void onWebServiceComplete(BaseBean baseObject) {
            // The status is compared without regard to case, so "Success" also counts. Only then
            // is the reply cast to RegistrationRequesResponse, which needs the web call to return
            // that type. Any other status shows the server's error message and leaves the user on
            // this screen.
            if (baseObject.getStatusMsg()
                    .equalsIgnoreCase("SUCCESS")) {
                RegistrationRequesResponse registration = (RegistrationRequesResponse) baseObject;

                // Set mixpanel details
                MixPanelUtil.setUserProfile(registration.getFirstName(),
                        registration.getLastName(), registration.getEmail(), "facebook");

                // Reuses the email login completion so all three paths store the session the same
                // way.
                mLoginCallbackListener.onLoginSuccessfull(registration);
            } else {
                getBaseActivity().showAlertDialog(getString(R.string.app_name),
                        baseObject.getErrorMsg());
            }
        }
    };

    /**
     * Login completed callback
     */
    private BaseListener.LoginCallbackListener mLoginCallbackListener = new BaseListener.LoginCallbackListener() {
        // Marks the user logged in and copies each profile field from the reply into mPreferences.
        // It then tags analytics with the stored UserId, a read that relies on UserId being
        // written just above.
        @Override
        public void onLoginSuccessfull(RegistrationRequesResponse registration) {
            // Set user is logged in
            mPreferences.putBoolean("IsLoggedIn", true);
            mPreferences.putString("UserId", registration.getUserId());
            mPreferences.putString("EmailId", registration.getEmail());
            // The password is not kept: null takes the key out of the preferences
            mPreferences.putString("Password", null);
            mPreferences.putString("FirstName", registration.getFirstName());
            mPreferences.putString("LastName", registration.getLastName());
            mPreferences.putString("ContactNo", registration.getContact());
            mPreferences.putString("City", registration.getCity());
            mPreferences.putString("Address", registration.getAddress());
            mPreferences.putString("PostNumber", registration.getPostnumber());
            mPreferences.putString("Longitude", registration.getLongitude());
            mPreferences.putString("Latitude", registration.getLatitude());
            mPreferences.putString("ProfilePhoto", registration.getProfilePhoto());
            mPreferences.putString("BankInfo", registration.getBankInfo());
            mPreferences.putString("Currency", registration.getCurrency());

            // Set Mixpanel Identity
            MixPanelUtil.identify(mPreferences.getString("UserId"));

            // Move user to proper screen
            if (!(getBaseActivity() instanceof SkipLoginRegistrationActivity)) {
                // Any host other than SkipLoginRegistrationActivity is replaced by the drawer
                // screen; the skip host is only closed.
                DrawerActivity.launch(getBaseActivity());
                getBaseActivity().finish();
            } else {
                getBaseActivity().finish();
            }
        }
    };

}
