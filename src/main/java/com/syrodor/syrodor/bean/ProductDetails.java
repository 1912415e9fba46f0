/*
 * Holds one product together with its owner's name and photo, its place, price, flags and counts,
 * and can be written to and rebuilt from an Android Parcel. writeToParcel writes the BaseBean part
 * first and then every value in a fixed order. readFromParcel reads them back in exactly that
 * order. CREATOR, which the framework looks up by name, calls the Parcel constructor to rebuild an
 * instance. Every value is otherwise a plain field behind a getter and setter, and the setters
 * make no checks and no conversion.
 */
package com.syrodor.syrodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A deal (product) with its owner and photos: the add/edit/delete/favourite/swap/bid request and
 * the rows of the product lists. listAttachedImage holds local image paths to upload.
 */
public class ProductDetails extends BaseBean implements Parcelable {

	private String userId;
	private String dealId;
	private String productId;
	private String title;
	private String description;
	private String phone;
	private String price;
	private String currency;
	private String categoryId;
	private String filterType;
	private String productAddress;
	private String latitude;
	private String longitude;
	private String timeDiff;
	/**
	 * isFavoured, isSwap and isBuy are stored as strings, exactly as set, and nothing in this
	 * class turns them into booleans or checks their values.
	 */
	private String isFavoured;
	private String isSwap;
	private String isBuy;
	private String firstName;
	private String lastName;
	private String smallUserPhoto;
	private String imageId;
	private String imagePath;
	private String swapId;
	private String bidId;
	private String city;
	private String address;
	private String postNumber;
	private String userPhoto;
	/**
	 * These ints read 0 until they are set, and a parcel round trip keeps that 0, so an unset
	 * count cannot be told apart from a real count of zero.
	 */
	private int swapCount;
	private int bidCount;
	private int distance;
	/**
	 * isDistance is an int kept apart from distance and parceled separately; this class never
	 * reads or interprets either one.
	 */
	private int isDistance;
	/**
	 * A null list and an empty list stay different through a parcel round trip, so code that reads
	 * this list must still handle null.
	 */
	private ArrayList<DealPhotos> listDealPhotos;
	private ArrayList<String> listAttachedImage;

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
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getFilterType() {
		return filterType;
	}
	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}
	public String getProductAddress() {
		return productAddress;
	}
	public void setProductAddress(String productAddress) {
		this.productAddress = productAddress;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getTimeDiff() {
		return timeDiff;
	}
	public void setTimeDiff(String timeDiff) {
		this.timeDiff = timeDiff;
	}
	public String getIsFavoured() {
		return isFavoured;
	}
	public void setIsFavoured(String isFavoured) {
		this.isFavoured = isFavoured;
	}
	public String getIsSwap() {
		return isSwap;
	}
	public void setIsSwap(String isSwap) {
		this.isSwap = isSwap;
	}
	public String getIsBuy() {
		return isBuy;
	}
	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getSmallUserPhoto() {
		return smallUserPhoto;
	}
	public void setSmallUserPhoto(String smallUserPhoto) {
		this.smallUserPhoto = smallUserPhoto;
	}
	public String getImageId() {
		return imageId;
	}
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getSwapId() {
		return swapId;
	}
	public void setSwapId(String swapId) {
		this.swapId = swapId;
	}
	public String getBidId() {
		return bidId;
	}
	public void setBidId(String bidId) {
		this.bidId = bidId;
	}
	/**
	 * city, address, postNumber and userPhoto have setters but no getters here, yet writeToParcel
	 * and readFromParcel still carry them, so a value set on one instance survives into the
	 * rebuilt copy.
	 */
	public void setCity(String city) {
		this.city = city;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setPostNumber(String postNumber) {
		this.postNumber = postNumber;
	}
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}
	public int getSwapCount() {
		return swapCount;
	}
	public void setSwapCount(int swapCount) {
		this.swapCount = swapCount;
	}
	public int getBidCount() {
		return bidCount;
	}
	public void setBidCount(int bidCount) {
		this.bidCount = bidCount;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public int getIsDistance() {
		return isDistance;
	}
	public void setIsDistance(int isDistance) {
		this.isDistance = isDistance;
	}
	public ArrayList<DealPhotos> getListDealPhotos() {
		return listDealPhotos;
	}
	public void setListDealPhotos(ArrayList<DealPhotos> listDealPhotos) {
		this.listDealPhotos = listDealPhotos;
	}
	public ArrayList<String> getListAttachedImage() {
		return listAttachedImage;
	}
	public void setListAttachedImage(ArrayList<String> listAttachedImage) {
		this.listAttachedImage = listAttachedImage;
	}
	@Override
	public int describeContents() {
		// Returning 0 tells the framework that the flattened form holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The BaseBean part goes first, and readFromParcel reads it first for the same reason; a
		// Parcel holds values by position only, with no names.
		writeBaseToParcel(dest);
		// Each value must be written at the same position from which readFromParcel reads it. For
		// example, a new string written before title but not read there would land in title, and
		// every later value would shift by one slot.
		dest.writeString(userId);
		dest.writeString(dealId);
		dest.writeString(productId);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(phone);
		dest.writeString(price);
		dest.writeString(currency);
		dest.writeString(categoryId);
		dest.writeString(filterType);
		dest.writeString(productAddress);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(timeDiff);
		dest.writeString(isFavoured);
		dest.writeString(isSwap);
		dest.writeString(isBuy);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(smallUserPhoto);
		dest.writeString(imageId);
		dest.writeString(imagePath);
		dest.writeString(swapId);
		dest.writeString(bidId);
		dest.writeString(city);
		dest.writeString(address);
		dest.writeString(postNumber);
		dest.writeString(userPhoto);
		dest.writeInt(swapCount);
		dest.writeInt(bidCount);
		dest.writeInt(distance);
		dest.writeInt(isDistance);
		// writeTypedList writes the size, or -1 for a null list, and then each DealPhotos through
		// its own writeToParcel; a product with two photos writes 2 followed by two photo entries.
		dest.writeTypedList(listDealPhotos);
		// writeStringList uses the same scheme: a count, or -1 for null, followed by each path
		// string in list order.
		dest.writeStringList(listAttachedImage);
	}
	private void readFromParcel(Parcel parcel) {
		// This is read first because writeToParcel wrote the base part first; reversing either
		// side would misalign every field after it.
		readBaseFromParcel(parcel);
		userId = parcel.readString();
		dealId = parcel.readString();
		productId = parcel.readString();
		title = parcel.readString();
		description = parcel.readString();
		phone = parcel.readString();
		price = parcel.readString();
		currency = parcel.readString();
		categoryId = parcel.readString();
		filterType = parcel.readString();
		productAddress = parcel.readString();
		latitude = parcel.readString();
		longitude = parcel.readString();
		timeDiff = parcel.readString();
		isFavoured = parcel.readString();
		isSwap = parcel.readString();
		isBuy = parcel.readString();
		firstName = parcel.readString();
		lastName = parcel.readString();
		smallUserPhoto = parcel.readString();
		imageId = parcel.readString();
		imagePath = parcel.readString();
		swapId = parcel.readString();
		bidId = parcel.readString();
		city = parcel.readString();
		address = parcel.readString();
		postNumber = parcel.readString();
		userPhoto = parcel.readString();
		swapCount = parcel.readInt();
		bidCount = parcel.readInt();
		distance = parcel.readInt();
		isDistance = parcel.readInt();
		// createTypedArrayList returns null when -1 was written and a new ArrayList otherwise, so
		// a written size of 0 comes back as an empty list and a null list comes back as null.
		listDealPhotos = parcel.createTypedArrayList(DealPhotos.CREATOR);
		listAttachedImage = parcel.createStringArrayList();
	}

	/**
	 * The framework finds this field by its exact name CREATOR. createFromParcel delegates to the
	 * Parcel constructor, and newArray only allocates a typed array of the requested size.
	 */
	public static final Parcelable.Creator<ProductDetails> CREATOR = new Parcelable.Creator<ProductDetails>() {
		@Override
		public ProductDetails createFromParcel(Parcel source) {
			return new ProductDetails(source);
		}

		@Override
		public ProductDetails[] newArray(int size) {
			return new ProductDetails[size];
		}
	};

	/**
	 * The parcel must be positioned at the start of data written by writeToParcel, because
	 * readFromParcel consumes it in one pass in that order.
	 */
	public ProductDetails(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Leaves every string and list null and every int 0, so an instance built this way is filled
	 * through the setters.
	 */
	public ProductDetails() {
	}
}
