/*
 * Carries one user's names, sign-in values, contact details, address, location, profile photos and
 * list-row values such as the favourite flag, product count, review and distance, all as plain
 * fields behind getters and setters. Unlike the product and swap beans, it does not implement
 * Parcelable, so it cannot be written into a Parcel as a whole. The setters store whatever they
 * are given, null included, with no checks and no conversion.
 */
package com.syrodor.syrodor.bean;

/**
 * A user: the sign-up, login and profile request, and the user rows of the favourites, search
 * and review lists.
 */
public class RegistrationRequesResponse extends BaseBean {

	private String firstName;
	private String lastName;
	private String email;
	private String password;
	private String androidToken;
	private String fbId;
	/**
	 * userId and otherUserId are independent fields, so setting one never changes the other.
	 */
	private String userId;
	private String otherUserId;
	private String contact;
	private String city;
	private String address;
	private String postnumber;
	/**
	 * Latitude and longitude are kept as text in whatever form they were set; nothing here parses
	 * them into numbers or checks their range.
	 */
	private String latitude;
	private String longitude;
	private String bankInfo;
	private String currency;
	private String profilePhoto;
	private String smallProfilePhoto;
	/**
	 * isFavoured is stored as a string, as set, and is not interpreted in this class.
	 */
	private String isFavoured;
	/**
	 * The count is a String, so code that needs a number must parse it, and an unset count reads
	 * as null rather than 0.
	 */
	private String productCount;
	private String review;
	private String timeDiff;
	/**
	 * These are ints, so when never set they read 0 rather than null, and that 0 cannot be told
	 * apart from a real value of zero.
	 */
	private int isDistance;
	private int distance;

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
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getAndroidToken() {
		return androidToken;
	}
	public void setAndroidToken(String androidToken) {
		this.androidToken = androidToken;
	}
	public String getFbId() {
		return fbId;
	}
	public void setFbId(String fbId) {
		this.fbId = fbId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getOtherUserId() {
		return otherUserId;
	}
	public void setOtherUserId(String otherUserId) {
		this.otherUserId = otherUserId;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPostnumber() {
		return postnumber;
	}
	public void setPostnumber(String postnumber) {
		this.postnumber = postnumber;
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
	public String getBankInfo() {
		return bankInfo;
	}
	public void setBankInfo(String bankInfo) {
		this.bankInfo = bankInfo;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getProfilePhoto() {
		return profilePhoto;
	}
	public void setProfilePhoto(String profilePhoto) {
		this.profilePhoto = profilePhoto;
	}
	public String getSmallProfilePhoto() {
		return smallProfilePhoto;
	}
	public void setSmallProfilePhoto(String smallProfilePhoto) {
		this.smallProfilePhoto = smallProfilePhoto;
	}
	public String getIsFavoured() {
		return isFavoured;
	}
	public void setIsFavoured(String isFavoured) {
		this.isFavoured = isFavoured;
	}
	public String getProductCount() {
		return productCount;
	}
	public void setProductCount(String productCount) {
		this.productCount = productCount;
	}
	public String getReview() {
		return review;
	}
	public void setReview(String review) {
		this.review = review;
	}
	public String getTimeDiff() {
		return timeDiff;
	}
	public void setTimeDiff(String timeDiff) {
		this.timeDiff = timeDiff;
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
}
