/*
 * Stand-in replacement server for the app's chat server (not the real one): socket.io (1.x
 * protocol, netty-socketio) at chat.example:3000, with the events chat/SocketUtil sends. A room is
 * a swap or a bid, named by its id; its messages go into the shared Store.
 */
package com.syrodor.stubs.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.syrodor.stubs.backend.Store.Message;
import com.syrodor.stubs.backend.Store.Room;

import java.net.InetAddress;
import java.util.Map;

class Chat {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static void start(Store store) throws Exception {
		Configuration config = new Configuration();
		config.setHostname(InetAddress.getByName("chat.example").getHostAddress());
		config.setPort(3000);
		config.getSocketConfig().setReuseAddress(true);
		SocketIOServer io = new SocketIOServer(config);

		// {"userId"}: who this connection is
		io.addEventListener("connected", Map.class, (client, data, ack) -> client.set("userId", text(data, "userId")));
		// {"roomId", "fromId", "toId"}
		io.addEventListener("join_room", Map.class, (client, data, ack) -> client.joinRoom(text(data, "roomId")));
		// {"roomId", "userId", "type"}: the user has read the room
		io.addEventListener("seen", Map.class, (client, data, ack) -> {
			synchronized (store) {
				Room r = store.rooms.get(text(data, "roomId"));
				if (r != null)
					r.seen.add(text(data, "userId"));
			}
		});
		// {"msgType", "msg", "roomId", "fromId", "toId", "type"}: stored, then sent to the room, sender included
		io.addEventListener("send_message", Map.class, (client, data, ack) -> {
			String roomId = text(data, "roomId");
			Message m = new Message();
			m.fromId = text(data, "fromId");
			m.toId = text(data, "toId");
			m.msg = text(data, "msg");
			m.msgType = text(data, "msgType");
			client.joinRoom(roomId);
			boolean recipientPresent = false;
			for (SocketIOClient c : io.getRoomOperations(roomId).getClients())
				recipientPresent |= m.toId.equals(c.get("userId"));
			synchronized (store) {
				Room r = store.rooms.get(roomId);
				if (r != null)
					store.post(r, m, recipientPresent);
			}
			io.getRoomOperations(roomId).sendEvent("receive_message", Api.m("fromId", m.fromId, "toId", m.toId, "msg", m.msg, "msgType", m.msgType));
		});
		try {
			io.start();
		} catch (Exception e) {
			io.stop();
			throw e;
		}
	}

	private static String text(Map<?, ?> data, String key) {
		Object v = data.get(key);
		return v == null ? "" : String.valueOf(v);
	}
}
