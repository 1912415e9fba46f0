/*
 * Builds shared chat data by calling the app's web services through TestSupport. It registers two
 * fresh users, creates a deal for each, has Bob offer his lamp for Ann's bike as a swap, and has
 * Bob bid on the bike. The returned ids are kept in final fields. The constructor's calls must run
 * in this order because each one needs ids from earlier responses. Static helpers fetch a user's
 * chat list, open ChatActivity for one room as a logged-in user, reach into its ChatFragment's
 * message list, and act as the other side of a chat through a plain socket.io client.
 */
package com.syrodor.syrodor.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.ChatMessage;
import com.syrodor.syrodor.bean.DealList;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.bean.SwapBidsInfo;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Two users set up through the app's web service beans: Ann sells a bike, Bob offers his lamp for it (a swap) and bids on it. */
public final class ChatFixture {

	/**
	 * Both users come back from new_user carrying the server's user ids, which every later call
	 * sends.
	 */
	public final RegistrationRequesResponse ann, bob;
	public final ProductDetails bike, lamp;
	public final String swapId, bidId;

	public ChatFixture(Activity activity) {
		// uniqueEmail gives every run new accounts, so repeated runs never reuse an address.
		ann = TestSupport.register(activity, "Ann", TestSupport.uniqueEmail());
		bob = TestSupport.register(activity, "Bob", TestSupport.uniqueEmail());
		bike = newDeal(activity, ann, "Bike", "100");
		lamp = newDeal(activity, bob, "Lamp with a brass arm", "20");
		// The lamp's deal id is the only product offered; swapId is read from the new_swap
		// response.
		swapId = TestSupport.call(activity, swap(bike, lamp.getDealId())).getSwapId();
		// A bid names only the bidder and the deal; its id is read back from the response.
		ProductDetails bid = new ProductDetails();
		bid.setURL("http://api.tradeapp.example/?c=deal&func=new_bid");
		bid.setUserId(bob.getUserId());
		bid.setDealId(bike.getDealId());
		bidId = TestSupport.call(activity, bid).getBidId();
	}

	/**
	 * Posts a new_deal owned by the given user at one fixed position with no images, its
	 * description repeating the title, and returns the response bean with the new deal id.
	 */
	public static ProductDetails newDeal(Activity activity, RegistrationRequesResponse owner, String title, String price) {
		ProductDetails deal = new ProductDetails();
		deal.setURL("http://api.tradeapp.example/?c=deal&func=new_deal");
		deal.setUserId(owner.getUserId());
		deal.setTitle(title);
		deal.setDescription(title);
		deal.setPrice(price);
		deal.setLatitude("59.91");
		deal.setLongitude("10.75");
		deal.setListAttachedImage(new ArrayList<String>());
		return TestSupport.call(activity, deal);
	}

	/** Bob's new_swap offer of the given products (ids joined by commas) for a deal. */
	public ProductDetails swap(ProductDetails deal, String productIds) {
		// Only builds the bean; the caller posts it with TestSupport.call, as the constructor
		// does.
		ProductDetails swap = new ProductDetails();
		swap.setURL("http://api.tradeapp.example/?c=deal&func=new_swap");
		swap.setUserId(bob.getUserId());
		swap.setDealId(deal.getDealId());
		swap.setProductId(productIds);
		return swap;
	}

	/** The user's conversations of one kind, as the Messages tabs get them. */
	public static List<SwapBidsInfo> chats(Activity activity, RegistrationRequesResponse user, String type) {
		// Fetches just the first page of the user's conversations of the given type.
		DealList list = new DealList();
		list.setURL("http://api.tradeapp.example/?c=message&func=get_list_chat");
		list.setUserId(user.getUserId());
		list.setDealType(type);
		list.setPage(1);
		return TestSupport.call(activity, list).getListDeal();
	}

	/** The user's conversation in the room as the Messages tab lists it, opened in ChatActivity as ChatActivity.launch does. */
	public ActivityController<ChatActivity> openChat(Activity activity, RegistrationRequesResponse user, String type, String roomId) {
		// Stays null if no row matches the room id, and that null goes into the intent as is.
		SwapBidsInfo room = null;
		// A swap row is matched on its swap id and a bid row on its bid id; a later match replaces
		// an earlier one.
		for (SwapBidsInfo row : chats(activity, user, type))
			if (roomId.equals(type.equals("swap") ? row.getSwapId() : row.getBidId()))
				room = row;
		// The user is stored in the preferences before the activity is built, so the screen runs
		// as that user.
		TestSupport.logIn(user);
		Intent intent = new Intent(activity, ChatActivity.class).putExtra("SwapBidsInfo", room).putExtra("swapOrBidType", type);
		// setup takes the activity through create, start and resume; idling the main looper
		// afterwards runs the work it posted while starting.
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	public static ChatFragment fragment(ChatActivity activity) {
		// The chat lives in the fragment placed in flContent, reached through the activity's
		// fragment manager.
		return (ChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
	}

	public static List<ChatMessage> messages(ChatActivity activity) {
		// Returns the fragment's own list object through reflection, so callers that poll it later
		// see messages as they arrive.
		return ReflectionHelpers.getField(fragment(activity), "mListChatMessages");
	}

	/** A plain socket.io client speaking for a user, as the other side of a chat. */
	public static Socket socket(RegistrationRequesResponse user, String roomId) throws Exception {
		// Waits up to 20 seconds for the connect event, then announces the user with connected and
		// enters the room with join_room, in that order.
		Socket socket = IO.socket("http://chat.example:3000");
		CountDownLatch connected = new CountDownLatch(1);
		socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
		socket.connect();
		connected.await(20, TimeUnit.SECONDS);
		socket.emit("connected", new JSONObject().put("userId", user.getUserId()));
		socket.emit("join_room", new JSONObject().put("roomId", roomId));
		return socket;
	}

	public static void send(Socket socket, String roomId, String type, RegistrationRequesResponse from, RegistrationRequesResponse to, String text) throws Exception {
		// Sends one text message into the room, naming sender, receiver and the chat type (swap or
		// bid).
		socket.emit("send_message", new JSONObject().put("msgType", "text").put("msg", text).put("roomId", roomId)
				.put("fromId", from.getUserId()).put("toId", to.getUserId()).put("type", type));
	}
}
