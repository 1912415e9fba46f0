/*
 * Holds one swap or bid with its ids, the two sides and owners, the other user's name and photo,
 * the latest message and seen state, product photos, paging values, a Location and three nested
 * lists: offered products, chat messages and product photos. writeToParcel flattens all of it
 * after the BaseBean part, and readFromParcel rebuilds it in the same order. The offered products
 * use their own Parcelable form, while chat messages and product photos are written value by value
 * by this class itself. CREATOR and the Parcel constructor connect the read side to the framework.
 */
package com.syrodor.syrodor.bean;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A swap or a bid: a row of the swap/bid and chat-room lists, the chat screen's room (passed
 * between screens as a Parcelable), and the chat requests with their replies.
 */
public class SwapBidsInfo extends BaseBean implements Parcelable {

	private String userId;
	private String swapId;
	private String bidId;
	private String dealId;
	private String productId;
	private String swapOrBidType;
	private String fromId;
	private String toId;
	private String firstName;
	private String lastName;
	private String smallUserPhoto;
	private String latestMessage;
	private String seenStatus;
	private String productPhoto;
	private String productPhotoSmall;
	/**
	 * totalPage is text while page is an int; both are carried through the parcel unchanged.
	 */
	private String totalPage;
	private String timeDiff;
	private String city;
	private String address;
	private String postNumber;
	private String userPhoto;
	private String time;
	private String roomOwnerSeen;
	private String dealOwnerSeen;
	private String roomOwnerId;
	private String dealOwnerId;
	private int page;
	private Location location;
	private List<SwapProductInfo> listSwapDetails;
	private List<ChatMessage> listChat;
	private List<ProductPhoto> listProudctPhotoDetails;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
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
	public String getSwapOrBidType() {
		return swapOrBidType;
	}
	public void setSwapOrBidType(String swapOrBidType) {
		this.swapOrBidType = swapOrBidType;
	}
	public String getFromId() {
		return fromId;
	}
	public void setFromId(String fromId) {
		this.fromId = fromId;
	}
	public String getToId() {
		return toId;
	}
	public void setToId(String toId) {
		this.toId = toId;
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
	public String getLatestMessage() {
		return latestMessage;
	}
	public void setLatestMessage(String latestMessage) {
		this.latestMessage = latestMessage;
	}
	public String getSeenStatus() {
		return seenStatus;
	}
	public void setSeenStatus(String seenStatus) {
		this.seenStatus = seenStatus;
	}
	public String getProductPhoto() {
		return productPhoto;
	}
	public void setProductPhoto(String productPhoto) {
		this.productPhoto = productPhoto;
	}
	public String getProductPhotoSmall() {
		return productPhotoSmall;
	}
	public void setProductPhotoSmall(String productPhotoSmall) {
		this.productPhotoSmall = productPhotoSmall;
	}
	public String getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
	/**
	 * These ten fields, from timeDiff to dealOwnerId, have setters but no getters here, yet both
	 * parcel methods carry them, so their values survive a round trip.
	 */
	public void setTimeDiff(String timeDiff) {
		this.timeDiff = timeDiff;
	}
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
	public void setTime(String time) {
		this.time = time;
	}
	public void setRoomOwnerSeen(String roomOwnerSeen) {
		this.roomOwnerSeen = roomOwnerSeen;
	}
	public void setDealOwnerSeen(String dealOwnerSeen) {
		this.dealOwnerSeen = dealOwnerSeen;
	}
	public void setRoomOwnerId(String roomOwnerId) {
		this.roomOwnerId = roomOwnerId;
	}
	public void setDealOwnerId(String dealOwnerId) {
		this.dealOwnerId = dealOwnerId;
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
	public List<SwapProductInfo> getListSwapDetails() {
		return listSwapDetails;
	}
	public void setListSwapDetails(List<SwapProductInfo> listSwapDetails) {
		this.listSwapDetails = listSwapDetails;
	}
	public List<ChatMessage> getListChat() {
		return listChat;
	}
	public void setListChat(List<ChatMessage> listChat) {
		this.listChat = listChat;
	}
	/**
	 * Has a setter only, but the list is still written and rebuilt by the parcel methods below.
	 */
	public void setListProudctPhotoDetails(List<ProductPhoto> listProudctPhotoDetails) {
		this.listProudctPhotoDetails = listProudctPhotoDetails;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base part is written first and read first; every value after it depends on that
		// shared starting position.
		writeBaseToParcel(dest);
		dest.writeString(userId);
		dest.writeString(swapId);
		dest.writeString(bidId);
		dest.writeString(dealId);
		dest.writeString(productId);
		dest.writeString(swapOrBidType);
		dest.writeString(fromId);
		dest.writeString(toId);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(smallUserPhoto);
		dest.writeString(latestMessage);
		dest.writeString(seenStatus);
		dest.writeString(productPhoto);
		dest.writeString(productPhotoSmall);
		dest.writeString(totalPage);
		dest.writeString(timeDiff);
		dest.writeString(city);
		dest.writeString(address);
		dest.writeString(postNumber);
		dest.writeString(userPhoto);
		dest.writeString(time);
		dest.writeString(roomOwnerSeen);
		dest.writeString(dealOwnerSeen);
		dest.writeString(roomOwnerId);
		dest.writeString(dealOwnerId);
		dest.writeInt(page);
		// writeParcelable writes the Location's class name and then its contents, or a null
		// marker, so a missing location comes back as null.
		dest.writeParcelable(location, flags);
		// Each offered product goes through SwapProductInfo's writeToParcel, preceded by the list
		// size or by -1 for null.
		dest.writeTypedList(listSwapDetails);
		// A header of -1 marks a null list, and any other value is the message count, so the
		// reader can tell null apart from empty. Three messages write 3 followed by three message
		// blocks.
		dest.writeInt(listChat == null ? -1 : listChat.size());
		if (listChat != null) {
			for (ChatMessage chat : listChat) {
				// Each message is written as its base part, then fromId, toId, msg and msgType,
				// then time as a long; the read loop must follow this exact sequence.
				chat.writeBaseToParcel(dest);
				dest.writeString(chat.getFromId());
				dest.writeString(chat.getToId());
				dest.writeString(chat.getMsg());
				dest.writeString(chat.getMsgType());
				dest.writeLong(chat.getTime());
			}
		}
		// Uses the same scheme for photos: the count, or -1, then for each photo its product id
		// followed by its DealPhotos typed list.
		dest.writeInt(listProudctPhotoDetails == null ? -1 : listProudctPhotoDetails.size());
		if (listProudctPhotoDetails != null) {
			for (ProductPhoto photo : listProudctPhotoDetails) {
				dest.writeString(photo.getProudctId());
				dest.writeTypedList(photo.getListDealPhotos());
			}
		}
	}
	private void readFromParcel(Parcel parcel) {
		readBaseFromParcel(parcel);
		userId = parcel.readString();
		swapId = parcel.readString();
		bidId = parcel.readString();
		dealId = parcel.readString();
		productId = parcel.readString();
		swapOrBidType = parcel.readString();
		fromId = parcel.readString();
		toId = parcel.readString();
		firstName = parcel.readString();
		lastName = parcel.readString();
		smallUserPhoto = parcel.readString();
		latestMessage = parcel.readString();
		seenStatus = parcel.readString();
		productPhoto = parcel.readString();
		productPhotoSmall = parcel.readString();
		totalPage = parcel.readString();
		timeDiff = parcel.readString();
		city = parcel.readString();
		address = parcel.readString();
		postNumber = parcel.readString();
		userPhoto = parcel.readString();
		time = parcel.readString();
		roomOwnerSeen = parcel.readString();
		dealOwnerSeen = parcel.readString();
		roomOwnerId = parcel.readString();
		dealOwnerId = parcel.readString();
		page = parcel.readInt();
		// Location's class loader is used to resolve the class name that writeParcelable stored.
		location = parcel.readParcelable(Location.class.getClassLoader());
		listSwapDetails = parcel.createTypedArrayList(SwapProductInfo.CREATOR);
		// When -1 was written, listChat is not assigned and stays null, as the Parcel constructor
		// leaves it. A size of 0 yields an empty list, and a size of 2 rebuilds two messages.
		int size = parcel.readInt();
		if (size >= 0) {
			listChat = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				// Each message is rebuilt with the no-arg constructor and filled through setters,
				// in the order the write loop used.
				ChatMessage chat = new ChatMessage();
				chat.readBaseFromParcel(parcel);
				chat.setFromId(parcel.readString());
				chat.setToId(parcel.readString());
				chat.setMsg(parcel.readString());
				chat.setMsgType(parcel.readString());
				chat.setTime(parcel.readLong());
				listChat.add(chat);
			}
		}
		// The same local is reused for the photo list's header, which comes right after the last
		// message block.
		size = parcel.readInt();
		if (size >= 0) {
			listProudctPhotoDetails = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				ProductPhoto photo = new ProductPhoto();
				photo.setProudctId(parcel.readString());
				// createTypedArrayList returns null for a -1 size, so a photo whose DealPhotos
				// list was null keeps null.
				photo.setListDealPhotos(parcel.createTypedArrayList(DealPhotos.CREATOR));
				listProudctPhotoDetails.add(photo);
			}
		}
	}

	/**
	 * Looked up by the framework under the name CREATOR. createFromParcel delegates to the Parcel
	 * constructor, and newArray only allocates.
	 */
	public static final Parcelable.Creator<SwapBidsInfo> CREATOR = new Parcelable.Creator<SwapBidsInfo>() {
		@Override
		public SwapBidsInfo createFromParcel(Parcel source) {
			return new SwapBidsInfo(source);
		}

		@Override
		public SwapBidsInfo[] newArray(int size) {
			return new SwapBidsInfo[size];
		}
	};

	/**
	 * The parcel must start at data written by writeToParcel, because every field and both
	 * hand-written lists are read in one pass.
	 */
	public SwapBidsInfo(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Leaves all strings, the Location and the lists null and page at 0, so such an instance is
	 * filled through the setters.
	 */
	public SwapBidsInfo() {
	}
}
