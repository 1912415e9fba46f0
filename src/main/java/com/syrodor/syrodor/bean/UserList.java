/*
 * Holds a user-list request made of a user id, a search keyword and a page number, together with
 * the page of users returned for it and the total page count. All values are plain fields without
 * checks, and the class does not implement Parcelable.
 */
package com.syrodor.syrodor.bean;

import java.util.List;

/**
 * A page of users (favourite users, user search) and the request for it.
 */
public class UserList extends BaseBean {

	private String userId;
	private String keyword;
	/**
	 * totalPage is text while page is an int, so comparing the two needs a parse first.
	 */
	private String totalPage;
	private int page;
	private List<RegistrationRequesResponse> listUsers;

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
	public String getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public List<RegistrationRequesResponse> getListUsers() {
		return listUsers;
	}
	public void setListUsers(List<RegistrationRequesResponse> listUsers) {
		this.listUsers = listUsers;
	}
}
