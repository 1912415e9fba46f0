/*
 * Sends chat events over one shared socket held in a static field. Each call builds a JSON payload
 * and emits it under its event name through SocketCall. connectSocket must run before any other
 * method here, because the others use mWebSocket directly. Incoming messages reach the listener
 * that was registered for receive_message.
 */
package com.syrodor.syrodor.chat;

import com.github.nkzawa.emitter.Emitter;
import com.syrodor.syrodor.bean.ChatMessage;
import com.syrodor.syrodor.common.App;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketUtil {
	public static SocketCall mWebSocket;

	private static final String SOCKET_EVENT_CONNECTED = "connected";
	private static final String SOCKET_EVENT_JOIN_ROOM = "join_room";
	private static final String SOCKET_EVENT_SEEN = "seen";
	private static final String SOCKET_EVENT_SEND_MSG = "send_message";

	public static final String SOCKET_EVENT_RECEIVE_MSG = "receive_message";

	/**
	 * Replaces the shared instance. The old socket is disconnected with the same listener, so its
	 * receive_message registration is removed first.
	 */
	public static void connectSocket(Emitter.Listener listener) {
		/** socket util call; a socket still open from an earlier call is closed first */
		if (mWebSocket != null) {
			mWebSocket.disconnect(listener);
		}
		mWebSocket = SocketCall.newInstance(App.getInstance());
		mWebSocket.connect(listener);
	}

	public static void disconnectSocket(Emitter.Listener listener) {
		mWebSocket.disconnect(listener);
	}

	public static void callConnectedEventSocket(final String userId) {
		try {
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("userId", userId);

			mWebSocket.callSocket(SOCKET_EVENT_CONNECTED, jsonParam);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The swap id is sent as roomId, and the sender and receiver ids are taken from the message.
	 */
	public static void callJoinRoom(ChatMessage chatMessage, String swapId) {
		try {
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("roomId", swapId);
			jsonParam.put("fromId", chatMessage.getFromId());
			jsonParam.put("toId", chatMessage.getToId());

			mWebSocket.callSocket(SOCKET_EVENT_JOIN_ROOM, jsonParam);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The swap or bid id goes in as roomId, and the type tells the server which kind it is.
	 */
	public static void callReadMark(String userId, String swapOrBidType,
			String swapBidId) {

		try {
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("roomId", swapBidId);
			jsonParam.put("userId", userId);
			jsonParam.put("type", swapOrBidType);

			mWebSocket.callSocket(SOCKET_EVENT_SEEN, jsonParam);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other methods, this one catches every Exception, so a failure while reading the
	 * message fields is printed rather than thrown.
	 */
	public static void callSendMessage(ChatMessage chatMessage,
			String swapOrBidType, String swapBidId) {
		try {

			JSONObject jsonParam = new JSONObject();
			jsonParam.put("msgType", chatMessage.getMsgType());
			jsonParam.put("msg", chatMessage.getMsg());
			jsonParam.put("roomId", swapBidId);
			jsonParam.put("fromId", chatMessage.getFromId());
			jsonParam.put("toId", chatMessage.getToId());
			jsonParam.put("type", swapOrBidType);

			mWebSocket.callSocket(SOCKET_EVENT_SEND_MSG, jsonParam);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
