/*
 * Groups the app's callback interfaces as nested types, each with one or two methods that the code
 * raising the event calls on an implementation passed to it. SwapOffersAdapter, for one, takes an
 * OnCheckboxChangeListener and supplies a BitmapDownoadListener to the image loader.
 */
package com.syrodor.syrodor.apputility;

import android.graphics.Bitmap;
import android.view.View;

import com.syrodor.syrodor.bean.ChatMessage;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;

public interface BaseListener {

	public interface OnSliderChangeListener{
		public void onSliderPositionChanged(int position);
	}

	public interface OnToolbarIconClickListener{
		public void onToolbarIconClick(int id);
	}

	/**
	 * SwapOffersAdapter calls this after storing the tick, passing the new checked value and the
	 * row's position.
	 */
	public interface OnCheckboxChangeListener{
		public void onCheckboxChanged(boolean bChecked, int position);
	}

	public interface OnListItemClickListener{
		public void onListItemButtonClick(View view, int position, ListItemClickedButtonEnum buttonEnum, Object... objects);
	}

	public interface ChatListener{
		public void onChatMessageReceived(ChatMessage chaMessage);
		public void onMediaMessageReceived(ChatMessage message);
	}

	public interface LoginCallbackListener{
		public void onLoginSuccessfull(RegistrationRequesResponse registrationRequesResponse);
	}

	public interface SocialMediaCallBackListener{
		public void onSocialMediaReadyToUse(RegistrationRequesResponse registrationRequesResponse);
	}

	/**
	 * Any type can be used for the response.
	 */
	public interface OnWebServiceCompleteListener<T>{
		public void onWebServiceComplete(T response);
	}

	public interface FileDownloadListener{
		public void onFileDownloaded(String url, String savedFilePath);
	}

	/**
	 * Receives the bitmap together with the view it was loaded for; SwapOffersAdapter's
	 * implementation casts that view to ImageView.
	 */
	public interface BitmapDownoadListener{
		public void onBitmapDownloaded(Bitmap bitmap, View view);
	}
	
	
}
