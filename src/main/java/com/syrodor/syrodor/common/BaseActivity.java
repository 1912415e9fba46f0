package com.syrodor.syrodor.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.dialogs.AlertDialogBuilder;

/**
 * Base of every screen: gives the screen itself, the saved preferences, alert dialogs, results
 * handed to the fragment that asked for them, and toolbar clicks handed to the fragment shown.
 */
public class BaseActivity extends AppCompatActivity {

	protected BaseActivity mThisActivity = this;
	protected AppPreferences mPreferences = new AppPreferences();
	private BaseListener.OnToolbarIconClickListener mOptionItemClickListner;

	/**
	 * Starts the activity for a result that goes to fragment's onActivityResult, or to this
	 * activity's when fragment is null.
	 */
	public void startActivityForResult(Fragment fragment, Intent intent, int requestCode, Bundle options) {
		if (fragment == null) {
			startActivityForResult(intent, requestCode, options);
		} else {
			fragment.startActivityForResult(intent, requestCode, options);
		}
	}

	public void showAlertDialog(String title, String message) {
		AlertDialogBuilder dialog = new AlertDialogBuilder(mThisActivity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(getString(R.string.ok), null);
		dialog.create().show();
	}

	/**
	 * Shows the message and closes the screen when it is acknowledged.
	 */
	public void showAlertDialogWithFinishAction(String title, String message) {
		AlertDialogBuilder dialog = new AlertDialogBuilder(mThisActivity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.create().show();
	}

	/**
	 * The listener gets the id of every toolbar menu item selected from now on.
	 */
	public void initializeOptionItemClickListner(BaseListener.OnToolbarIconClickListener listener) {
		mOptionItemClickListner = listener;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mOptionItemClickListner != null) {
			mOptionItemClickListner.onToolbarIconClick(item.getItemId());
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Overridden by the screens that offer the Facebook sign-in (SocialMediaActivity's
	 * subclasses): they start it and hand its result to the listener.
	 */
	public void clickOnFacebookButton(BaseListener.SocialMediaCallBackListener socialMediaCallBackListener) {
	}
}
