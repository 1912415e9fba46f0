/*
 * Shows a sign-up form, checks its four fields and posts them, with the device location and a
 * geocoded address, to a registration web service. launch stores the caller's login callback in a
 * static field and then starts the screen. onCreate wires the views, reads a GPS fix and starts a
 * background thread that turns that fix into an Address. A tap on sign-up runs validation and then
 * builds the request. The completion listener hands a success to the stored callback and closes
 * the screen, or shows the server's error.
 */
package com.syrodor.syrodor.loginregistration;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrodor.syrodor.MixPanelUtil;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Validation;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.google.address.GPSTracker;
import com.syrodor.syrodor.google.address.MyGeoCoder;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.profile.StaticPageActivity;

public class RegistrationActivity extends BaseActivity {
	private EditText etFirstName;
	private EditText etLastName;
	private EditText etEmail;
	private EditText etPassword;
	private Button btnSignUp;
	
	private TextView tvBottomInfo;
	
	/**
	 * Static so that launch, which has no instance yet, can pass the callback to the activity it
	 * is about to start; each launch call replaces the previous callback.
	 */
	private static BaseListener.LoginCallbackListener mLoginCallbackListener = null; 
	/**
	 * Stays null when GPSTracker returns no location; the request then sends String.valueOf of
	 * these fields.
	 */
	private Double mLatitude;
	private Double mLongitude;
	private Location mLocation;
	/**
	 * Written by the location thread and read on the main thread when the request is built, so it
	 * is null until geocoding finishes.
	 */
	private Address mAddress;
	
	/**
	 * launch SignUp Activity
	 * @param baseActivity
	 * @param view
	 * @param loginCallbackListener
	 */
	@SuppressLint("NewApi")
	public static void launch(BaseActivity baseActivity, View view,
			BaseListener.LoginCallbackListener loginCallbackListener) {
		Intent intent = new Intent(baseActivity, RegistrationActivity.class);
		mLoginCallbackListener =loginCallbackListener ;
		// The scene transition shares the given view under the registration transition name; it is
		// only used on Lollipop and later, and older versions get a plain start.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
		ActivityOptions options = ActivityOptions
				.makeSceneTransitionAnimation(baseActivity, view,
						baseActivity.getString(R.string.transition_registration));
		baseActivity.startActivity(intent, options.toBundle());
		}
		else{
			baseActivity.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		
		initControls();
		
		btnSignUp.setOnClickListener(mClickListener);
		
		// The location is read once here, so a fix that arrives later is not seen by this screen.
		GPSTracker gps = new GPSTracker(mThisActivity);
		mLocation = gps.getLocation();
		if (mLocation != null) {
			mLatitude = mLocation.getLatitude();
			mLongitude = mLocation.getLongitude();
		}
		// Geocoding runs off the main thread, and its result is only used if it is ready before
		// the user taps sign-up.
		Thread locThread = new Thread(mLocationRunnable);
		locThread.start();
		
		MixPanelUtil.visitedScreen("Registration");
	}
	
	private Runnable mLocationRunnable = new Runnable() {

		public void run() {
			if (mLocation != null) {
				mAddress = MyGeoCoder.getAddress(mThisActivity, mLatitude, mLongitude);
			}
		}
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Only the sign-up button is registered with this listener, so this check just guards
			// against other views.
			if(v == btnSignUp) {
				if(fieldValidation()) {
					callRegistrationWebService();
				}
			} 
		}
	};
	/**
	 * initializing controls
	 */
	private void initControls() {
		etFirstName = (EditText) findViewById(R.id.etFirstName);
		etLastName = (EditText) findViewById(R.id.etLastName);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnSignUp = (Button) findViewById(R.id.btnSignUp);
		tvBottomInfo = (TextView) findViewById(R.id.tvBottomInfo);
		
		etFirstName.setTypeface(App.getInstance().getFontNormal());
		etLastName.setTypeface(App.getInstance().getFontNormal());
		etEmail.setTypeface(App.getInstance().getFontNormal());
		etPassword.setTypeface(App.getInstance().getFontNormal());
		
		btnSignUp.setTypeface(App.getInstance().getFontNormal());
		tvBottomInfo.setTypeface(App.getInstance().getFontLight());
		
		setBottomNoteClickable();
	}
	/**
     * Set clickable spannable for static pages
     */
    @SuppressLint("DefaultLocale")
	private void setBottomNoteClickable(){
        try {
			// The span text keeps the original casing, while the search below runs on a lowercased
			// copy; the offsets carry over because lowercasing keeps each character in place for
			// plain text.
			SpannableString ss = new SpannableString(getString(R.string.sign_up_bottom_note));
			
			ClickableSpan clckableSpanToC = new ClickableSpan() {
			    @Override
			    public void onClick(View textView) {
			        StaticPageActivity.launch(mThisActivity,null,getString(R.string.terms_of_use),"http://blog.tradeapp.example/terms");
			    }
			    @Override
			    public void updateDrawState(TextPaint ds) {
			    // link color
			        ds.setColor(Color.WHITE);
			        ds.setUnderlineText(false);
			    }
			};
			ClickableSpan clckableSpanPrivacy = new ClickableSpan() {
			    @Override
			    public void onClick(View textView) {
			        StaticPageActivity.launch(mThisActivity,null,getString(R.string.privacy_policy),"http://blog.tradeapp.example/privacy");
			    }
			    @Override
			    public void updateDrawState(TextPaint ds) {
			    // link color
			        ds.setColor(Color.WHITE);
			        ds.setUnderlineText(false);
			    }
			};
			String strTocPrivacy = getString(R.string.sign_up_bottom_note).toLowerCase();
			// Case-insensitive search, so a note such as "You agree to the terms of use" still
			// matches a "Terms of Use" title, at index 17 in that example.
			int indexTOC = strTocPrivacy.indexOf(getString(R.string.terms_of_use).toLowerCase());
			int indexPrivacy = strTocPrivacy.indexOf(getString(R.string.privacy_policy).toLowerCase());
			
			// Each span runs from the match to match plus the title length. If a title is absent,
			// indexOf gives -1, setSpan throws, and the catch leaves the note as laid out.
			ss.setSpan(clckableSpanToC, indexTOC, indexTOC+getString(R.string.terms_of_use).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(clckableSpanPrivacy, indexPrivacy, indexPrivacy+getString(R.string.privacy_policy).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			tvBottomInfo.setText(ss);
			// LinkMovementMethod is what lets taps reach the ClickableSpans; without it the spans
			// are drawn but do nothing.
			tvBottomInfo.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	/**
	 * Field validation for registration
	 * @return true if all fields are valid
	 */
	private boolean fieldValidation() {
		// Each check runs even after an earlier one fails, so every invalid field shows its own
		// message in one pass instead of stopping at the first.
		boolean validationStatus = true;
		
		if(!Validation.validateMandatoryField(etFirstName, getString(R.string.validate_msg_firstname), 
				3, getString(R.string.validate_msg_firstname), true)) {
			validationStatus = false;
		}
		if(!Validation.validateMandatoryField(etLastName, getString(R.string.validate_msg_lastname), 
				3, getString(R.string.validate_msg_lastname), true)) {
			validationStatus = false;
		}
		if(!Validation.validateEmail(etEmail, getString(R.string.validate_msg_email), true, getString(R.string.validate_msg_email_required))) {
			validationStatus = false;
		}
		if(!Validation.validateMandatoryField(etPassword, getString(R.string.validate_msg_password), 
				8, getString(R.string.validate_msg_password), true)) {
			validationStatus = false;
		}
		
		return validationStatus;
	}
	/**
	 * call register webservice
	 */
	private void callRegistrationWebService() {
		RegistrationRequesResponse registrationResponse = new RegistrationRequesResponse();
		registrationResponse.setURL("http://api.tradeapp.example/?c=user&func=new_user");
		registrationResponse.setShowProgressDialog(true);
		registrationResponse.setProgressCancellable(false);
		registrationResponse.setFirstName(etFirstName.getText().toString().trim());
		registrationResponse.setLastName(etLastName.getText().toString().trim());
		registrationResponse.setEmail(etEmail.getText().toString().trim());
		registrationResponse.setPassword(etPassword.getText().toString().trim());
		// The push token is read from saved preferences under "GcmId" and sent with the sign-up
		// data.
		registrationResponse.setAndroidToken(mPreferences.getString("GcmId"));
		registrationResponse.setLatitude(String.valueOf(mLatitude));
		registrationResponse.setLongitude(String.valueOf(mLongitude));
		// City, street line and postal code are sent only if geocoding has finished; otherwise
		// only the coordinates go out.
		if (mAddress != null) {
			registrationResponse.setCity(mAddress.getLocality());
			registrationResponse.setAddress(mAddress.getAddressLine(0));
			registrationResponse.setPostnumber(mAddress.getPostalCode());
		}
		
		// The progress dialog set above cannot be cancelled, so the user waits for the result that
		// reaches the completion listener.
		HttpConnectionUtil.callWebService(registrationResponse, mThisActivity, mOnWebServiceCompleteListener);
	}
	/**
	 * on registration service complete listener
	 */
	private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
		public void onWebServiceComplete(BaseBean baseObject) {
			// Success is a case-insensitive match of the status message with "SUCCESS"; any other
			// status shows the server's error message.
			if(baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
				// The bean sent back is cast to the request type, so the names and email are read
				// from the returned object.
				RegistrationRequesResponse response = (RegistrationRequesResponse)baseObject;
				MixPanelUtil.setUserProfile(response.getFirstName(), response.getLastName(), response.getEmail(),"email");
				// The screen closes only when a callback was given; without one a successful
				// sign-up leaves the form open.
				if(mLoginCallbackListener != null) {
					mLoginCallbackListener.onLoginSuccessfull(response);
					onBackPressed();
				}
			} else {
				showAlertDialog(getString(R.string.app_name), baseObject.getErrorMsg());
			}
		}
	};
}
