/*
 * Carries the fields of a product-list request (user, keyword, condition, page, location, radius,
 * price range) and the reply's products and total page count. Apart from setTotalPage, every
 * member just stores or returns a field.
 */
package com.syrodor.syrodor.bean;

import android.location.Location;

import java.util.List;

/**
 * A page of products (marketplace, my products, favourites, search) and the request for it.
 * The total arrives as a string and is kept as an int.
 */
public class MyProducts extends BaseBean {

	private String userId;
	private String keyword;
	private String condition;
	private int page;
	private Location location;
	/**
	 * The float fields radius, min and max are 0 until set, so an unset value cannot be told apart
	 * from a real 0.
	 */
	private float radius;
	private float min;
	private float max;
	private List<ProductDetails> productList;
	/**
	 * Stored as an int, so callers can compare it with page directly.
	 */
	private int totalPage;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public float getRadius() {
		return radius;
	}
	public void setRadius(float radius) {
		this.radius = radius;
	}
	public float getMin() {
		return min;
	}
	public void setMin(float min) {
		this.min = min;
	}
	public float getMax() {
		return max;
	}
	public void setMax(float max) {
		this.max = max;
	}
	public List<ProductDetails> getProductList() {
		return productList;
	}
	public void setProductList(List<ProductDetails> productList) {
		this.productList = productList;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(String totalPage) {
		// Integer.parseInt turns "12" into 12, but throws NumberFormatException for null, blank or
		// non-numeric text, and for text with spaces such as " 12".
		this.totalPage = Integer.parseInt(totalPage);
	}
}
