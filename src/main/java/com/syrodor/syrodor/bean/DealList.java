/*
 * Carries the fields of a deal-list request (user, deal, type, room, page) and of its reply (the
 * SwapBidsInfo entries and the total page count). It has no logic, only fields with getters and
 * setters.
 */
package com.syrodor.syrodor.bean;

import java.util.List;

/**
 * A page of swaps, bids or chat rooms and the request for it; also the delete-chat request.
 */
public class DealList extends BaseBean {

	private String userId;
	private String dealId;
	private String dealType;
	private String roomId;
	/**
	 * Kept as the String it is set with, with no parsing; MyProducts instead converts its total to
	 * an int.
	 */
	private String totalPage;
	/**
	 * An int field, so it is 0 until set.
	 */
	private int page;
	private List<SwapBidsInfo> listDeal;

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
	public String getDealType() {
		return dealType;
	}
	public void setDealType(String dealType) {
		this.dealType = dealType;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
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
	public List<SwapBidsInfo> getListDeal() {
		return listDeal;
	}
	public void setListDeal(List<SwapBidsInfo> listDeal) {
		this.listDeal = listDeal;
	}
}
