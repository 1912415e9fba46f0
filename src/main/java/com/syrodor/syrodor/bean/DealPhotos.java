/*
 * Holds one deal photo, as an image id and the image source string that SwapOffersAdapter passes
 * to its image loader, and can be written to and rebuilt from a Parcel.
 */
package com.syrodor.syrodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DealPhotos implements Parcelable{
	
	private String imageId = null;
	private String dealPhoto = null;
	public String getImageId() {
		return imageId;
	}
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	public String getDealPhoto() {
		return dealPhoto;
	}
	public void setDealPhoto(String dealPhoto) {
		this.dealPhoto = dealPhoto;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the same order that readFromParcel reads them back; changing one order
		// without the other swaps the fields.
		dest.writeString(imageId);
		dest.writeString(dealPhoto);
	}
	private void readFromParcel(Parcel parcel) {
		imageId = parcel.readString();
		dealPhoto = parcel.readString();
	}

	/**
	 * Used by Parcel to rebuild instances, through the constructor that reads the two strings.
	 */
	public static final Parcelable.Creator<DealPhotos> CREATOR = new Parcelable.Creator<DealPhotos>() {
		@Override
		public DealPhotos createFromParcel(Parcel source) {
			return new DealPhotos(source);
		}

		@Override
		public DealPhotos[] newArray(int size) {
			return new DealPhotos[size];
		}
	};

	public DealPhotos(Parcel parcel) {
		readFromParcel(parcel);
	}

	public DealPhotos() {
		imageId = null;
		dealPhoto = null;
	}

}
