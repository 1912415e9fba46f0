/*
 * Stand-in replacement server for the app's backend (not the real one): the in-memory store that
 * the HTTP services (Api) and the chat server (Chat) share. Callers lock it (synchronized) around
 * every read and write.
 */
package com.syrodor.stubs.backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

	static class User {
		String id, email, password, fbId, firstName, lastName, city, address, postNumber, lat, lng, phone, bankInfo, token, photo;
		String currency = "EUR";
	}

	static class Photo {
		String id, url;
	}

	/** One deal sells one product, so a deal's productId is its dealId. */
	static class Deal {
		String id, userId, title, description, phone, price, currency, lat, lng, address, category, type;
		long time = System.currentTimeMillis();
		List<Photo> photos = new ArrayList<>();
	}

	static class Message {
		String fromId, toId, msg, msgType;
		long time = System.currentTimeMillis();
	}

	/** A swap or a bid on a deal, and its chat. ownerId made the offer; seen holds who has read all of it. */
	static class Room {
		String id, type, dealId, ownerId, dealOwnerId;
		List<String> productIds = new ArrayList<>();
		long time = System.currentTimeMillis();
		List<Message> messages = new ArrayList<>();
		Set<String> seen = new HashSet<>(), deleted = new HashSet<>();

		long last() {
			return messages.isEmpty() ? time : messages.get(messages.size() - 1).time;
		}
	}

	static class Review {
		String fromId, toId, text;
		long time = System.currentTimeMillis();
	}

	static final User NOBODY = new User();

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Deal> deals = new LinkedHashMap<>();
	/** Swaps and bids share one id sequence, so a room id alone (as join_room sends it) names a room. */
	final Map<String, Room> rooms = new LinkedHashMap<>();
	final List<Review> reviews = new ArrayList<>();
	/** "userId/dealId" and "userId/favouredUserId". */
	final Set<String> favDeals = new LinkedHashSet<>(), favUsers = new LinkedHashSet<>();
	private int lastId;

	synchronized String newId() {
		return String.valueOf(++lastId);
	}

	User user(String id) {
		return id == null ? null : users.get(id);
	}

	User byEmail(String email) {
		for (User u : users.values())
			if (email != null && email.equalsIgnoreCase(u.email))
				return u;
		return null;
	}

	/** Stores a chat message: the room is unread for its recipient unless the recipient is in the room now. */
	void post(Room r, Message m, boolean recipientPresent) {
		r.messages.add(m);
		r.seen.clear();
		r.seen.add(m.fromId);
		if (recipientPresent)
			r.seen.add(m.toId);
		r.deleted.clear();
	}

	static Double num(Object v) {
		try {
			return v == null ? null : Double.valueOf(String.valueOf(v));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Haversine distance in whole km, or null when a coordinate is unknown. */
	static Integer km(Object lat1, Object lng1, Object lat2, Object lng2) {
		Double a = num(lat1), b = num(lng1), c = num(lat2), d = num(lng2);
		if (a == null || b == null || c == null || d == null)
			return null;
		double dLat = Math.toRadians(c - a), dLng = Math.toRadians(d - b);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a)) * Math.cos(Math.toRadians(c)) * Math.pow(Math.sin(dLng / 2), 2);
		return (int) Math.round(2 * 6371 * Math.asin(Math.sqrt(h)));
	}

	/** "now", "1 minute ago", "3 days ago" ...: the words the screens look for. */
	static String ago(long time) {
		long s = (System.currentTimeMillis() - time) / 1000;
		if (s < 5)
			return "now";
		String[] units = { "second", "minute", "hour", "day", "month" };
		long[] lengths = { 1, 60, 3600, 86400, 2592000 };
		int i = lengths.length - 1;
		while (s < lengths[i])
			i--;
		long n = s / lengths[i];
		return n + " " + units[i] + (n == 1 ? "" : "s") + " ago";
	}
}
