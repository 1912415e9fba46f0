package com.syrodor.syrodor.chat;

import android.content.Context;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class SocketCall {

	private Socket mSocket = null;
	private boolean mIsConnected = false;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            *
	 */
	public SocketCall(Context context) {
	}

	/**
	 * Creates a new instance of SocketCall.
	 * 
	 * @param context
	 *            *
	 * @return the socket call.
	 */
	public static SocketCall newInstance(Context context) {
		return new SocketCall(context);
	}

	/**
	 * it's will make a call to server via Setting web socket
	 * 
	 * @param listener
	 *            *
	 */
	public void connect(Emitter.Listener listener) {
		try {
			disconnect(listener);

			IO.Options opts = new IO.Options();
			opts.forceNew = true;
			opts.reconnection = true;
			mSocket = IO.socket("http://chat.example:3000", opts);

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		if (mSocket != null) {// Initial Setting

			mSocket.on(SocketUtil.SOCKET_EVENT_RECEIVE_MSG, listener);
			mSocket.connect();
			mIsConnected = true;
		}
	}

	/**
	 * it's will make a call to server via socket server Receiver
	 * 
	 * @param clientEvent
	 *            *
	 * @param jsonParam
	 *            *
	 */
	public void callSocket(String clientEvent, JSONObject jsonParam) {
		try {
			mSocket.emit(clientEvent, jsonParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Return's true if socket connected
	 * 
	 * @return true if socket connected
	 */
	public boolean isConnected() {
		return mIsConnected;
	}

	/**
	 * it's will break call to server via socket server
	 * 
	 * @param listener
	 *            *
	 */
	public void disconnect(Emitter.Listener listener) {
		if (mSocket != null) {
			mSocket.disconnect();
			mSocket.off(SocketUtil.SOCKET_EVENT_RECEIVE_MSG, listener);
			mIsConnected = false;
		}
	}

}
