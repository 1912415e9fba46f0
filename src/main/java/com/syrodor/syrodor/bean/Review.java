/*
 * Carries the data of one review request or response: the user and the other user's ids, a page
 * number, the review text and a page of reviews.
 */
package com.syrodor.syrodor.bean;

import java.util.List;

public class Review extends BaseBean{

	private String userId;
	/**
	 * The page is an int while the total page count is kept as a string.
	 */
	private int page;
	/**
	 * Each review entry is held as a RegistrationRequesResponse.
	 */
	private List<RegistrationRequesResponse> listReviews;
	private String totalPage;
	private String reviewText;
	private String otherUserId;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public List<RegistrationRequesResponse> getListReviews() {
		return listReviews;
	}
	public void setListReviews(List<RegistrationRequesResponse> listReviews) {
		this.listReviews = listReviews;
	}
	public String getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
	public String getReviewText() {
		return reviewText;
	}
	public void setReviewText(String reviewText) {
		this.reviewText = reviewText;
	}
	public String getOtherUserId() {
		return otherUserId;
	}
	public void setOtherUserId(String otherUserId) {
		this.otherUserId = otherUserId;
	}
	
}
