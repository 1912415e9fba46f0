/*
 * Pairs a product id with its list of DealPhotos.
 */
package com.syrodor.syrodor.bean;

import java.util.List;

public class ProductPhoto {

	private String proudctId;
	public String getProudctId() {
		return proudctId;
	}

	public void setProudctId(String proudctId) {
		this.proudctId = proudctId;
	}

	public List<DealPhotos> getListDealPhotos() {
		return listDealPhotos;
	}

	public void setListDealPhotos(List<DealPhotos> listDealPhotos) {
		this.listDealPhotos = listDealPhotos;
	}

	private List<DealPhotos> listDealPhotos;

}
