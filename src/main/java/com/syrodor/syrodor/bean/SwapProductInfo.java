/*
 * Holds one offered product's ids, title, price, coordinates, description, distance values and
 * photos, and flattens them to a Parcel. SwapBidsInfo writes and reads its product list through
 * this class's writeToParcel and CREATOR. The class has no BaseBean part, so its parcel begins
 * directly with productId, and readFromParcel must mirror writeToParcel value for value.
 */
package com.syrodor.syrodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One product offered in a swap, as the chat header shows it.
 */
public class SwapProductInfo implements Parcelable {

	private String productId;
	private String userId;
	private String dealId;
	private String title;
	private String price;
	/**
	 * Longitude, latitude and description have setters but no getters here, yet the parcel methods
	 * still carry them.
	 */
	private String longitude;
	private String latitude;
	private String description;
	private int isDistance;
	private int distance;
	private ArrayList<DealPhotos> listDealPhotos;

	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getDealId() {
		return dealId;
	}
	public void setDealId(String dealId) {
		this.dealId = dealId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getIsDistance() {
		return isDistance;
	}
	public void setIsDistance(int isDistance) {
		this.isDistance = isDistance;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public ArrayList<DealPhotos> getListDealPhotos() {
		return listDealPhotos;
	}
	public void setListDealPhotos(ArrayList<DealPhotos> listDealPhotos) {
		this.listDealPhotos = listDealPhotos;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(userId);
		dest.writeString(dealId);
		dest.writeString(title);
		dest.writeString(price);
		// Longitude is written before latitude and read in that same order; changing the order on
		// only one side would swap the two coordinates after a round trip.
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(description);
		dest.writeInt(isDistance);
		dest.writeInt(distance);
		// A null photo list is written as -1 and read back as null, while an empty list comes back
		// empty.
		dest.writeTypedList(listDealPhotos);
	}
	private void readFromParcel(Parcel parcel) {
		productId = parcel.readString();
		userId = parcel.readString();
		dealId = parcel.readString();
		title = parcel.readString();
		price = parcel.readString();
		longitude = parcel.readString();
		latitude = parcel.readString();
		description = parcel.readString();
		isDistance = parcel.readInt();
		distance = parcel.readInt();
		listDealPhotos = parcel.createTypedArrayList(DealPhotos.CREATOR);
	}

	/**
	 * createTypedArrayList in SwapBidsInfo uses this CREATOR to rebuild each offered product;
	 * createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<SwapProductInfo> CREATOR = new Parcelable.Creator<SwapProductInfo>() {
		@Override
		public SwapProductInfo createFromParcel(Parcel source) {
			return new SwapProductInfo(source);
		}

		@Override
		public SwapProductInfo[] newArray(int size) {
			return new SwapProductInfo[size];
		}
	};

	public SwapProductInfo(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Leaves the strings and the photo list null and both ints 0, so such an instance is filled
	 * through the setters.
	 */
	public SwapProductInfo() {
	}
}
