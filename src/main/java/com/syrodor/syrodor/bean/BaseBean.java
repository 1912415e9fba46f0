package com.syrodor.syrodor.bean;

import android.os.Parcel;

/**
 * Base of every request/response bean: the service URL, how the call is shown and sent, and the
 * status the parser sets. statusMsg starts empty, so a reply that is never parsed (network error,
 * unknown URL, bad JSON) reads as a failure rather than null.
 */
public class BaseBean {

	public String serviceMethodType = "POST";
	public int statusJsonCode;
	public boolean isHeader;
	public boolean isFooter;
	public boolean isNoData;

	private String URL;
	private String statusMsg = "";
	private String errorMsg;
	private boolean showProgressDialog;
	private boolean progressCancellable;

	public String getURL() {
		return URL;
	}
	public void setURL(String URL) {
		this.URL = URL;
	}
	public String getStatusMsg() {
		return statusMsg;
	}
	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	/**
	 * No call sets a message of its own: the progress dialog shows its default one.
	 */
	public String getProgressMsg() {
		return "";
	}
	public boolean isShowProgressDialog() {
		return showProgressDialog;
	}
	public void setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}
	public boolean isProgressCancellable() {
		return progressCancellable;
	}
	public void setProgressCancellable(boolean progressCancellable) {
		this.progressCancellable = progressCancellable;
	}

	/**
	 * Writes the fields above for a Parcelable subclass; readBaseFromParcel reads them back in
	 * the same order.
	 */
	protected void writeBaseToParcel(Parcel dest) {
		dest.writeString(serviceMethodType);
		dest.writeInt(statusJsonCode);
		dest.writeInt(isHeader ? 1 : 0);
		dest.writeInt(isFooter ? 1 : 0);
		dest.writeInt(isNoData ? 1 : 0);
		dest.writeString(URL);
		dest.writeString(statusMsg);
		dest.writeString(errorMsg);
		dest.writeInt(showProgressDialog ? 1 : 0);
		dest.writeInt(progressCancellable ? 1 : 0);
	}
	protected void readBaseFromParcel(Parcel parcel) {
		serviceMethodType = parcel.readString();
		statusJsonCode = parcel.readInt();
		isHeader = parcel.readInt() == 1;
		isFooter = parcel.readInt() == 1;
		isNoData = parcel.readInt() == 1;
		URL = parcel.readString();
		statusMsg = parcel.readString();
		errorMsg = parcel.readString();
		showProgressDialog = parcel.readInt() == 1;
		progressCancellable = parcel.readInt() == 1;
	}

}
