/*
 * Stand-in replacement server for the app's backend (not the real one): the web services at
 * http://api.tradeapp.example/?c=…&func=…. A POST body is either the JWT that HttpCallServiceTask
 * signs (its claims are verified with the same secret) or a multipart form (the uploads). Every
 * reply is computed from the shared Store, in the JSON shape HttpServiceResponse's parser for that
 * service reads. Uploaded files are kept in a temp folder and served back at /uploads/<name>.
 */
package com.syrodor.stubs.backend;

import com.auth0.jwt.JWTVerifier;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.syrodor.stubs.backend.Store.Deal;
import com.syrodor.stubs.backend.Store.Message;
import com.syrodor.stubs.backend.Store.Photo;
import com.syrodor.stubs.backend.Store.Review;
import com.syrodor.stubs.backend.Store.Room;
import com.syrodor.stubs.backend.Store.User;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

class Api implements HttpHandler {

	static final String HOST = "http://api.tradeapp.example";
	private static final String SECRET = "YOUR_JWT_SECRET";
	private static final ObjectMapper JSON = new ObjectMapper();

	private final Store store;
	private final File uploads;

	Api(Store store) throws IOException {
		this.store = store;
		this.uploads = Files.createTempDirectory("backend-uploads").toFile();
	}

	/** The request's claims or form fields, and the uploaded files' URLs by field name. */
	static class P {
		final Map<String, Object> m = new HashMap<>();
		final Map<String, String> files = new TreeMap<>();

		String s(String key) {
			Object v = m.get(key);
			return v == null ? null : String.valueOf(v);
		}

		int page() {
			Double d = Store.num(m.get("page"));
			return d == null ? 1 : d.intValue();
		}

		List<String> list(String key) {
			List<String> l = new ArrayList<>();
			Object v = m.get(key);
			if (v instanceof List)
				for (Object o : (List<?>) v)
					l.add(String.valueOf(o));
			else if (v != null)
				l.addAll(Arrays.asList(String.valueOf(v).split(",")));
			return l;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/uploads/")) {
				File f = new File(uploads, Paths.get(path).getFileName().toString());
				String type = URLConnection.guessContentTypeFromName(f.getName());
				send(ex, f.isFile() ? 200 : 404, type == null ? "application/octet-stream" : type, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
				return;
			}
			P p = new P();
			String query = ex.getRequestURI().getRawQuery();
			for (String kv : query == null ? new String[0] : query.split("&"))
				if (kv.indexOf('=') > 0)
					p.m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Object reply;
			try {
				if (type != null && type.startsWith("multipart/form-data"))
					multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p);
				else if (body.length > 0)
					p.m.putAll(new JWTVerifier(SECRET).verify(new String(body, ISO_8859_1).trim()));
				synchronized (store) {
					reply = call(p.s("c") + "/" + p.s("func"), p);
				}
			} catch (Exception e) {
				reply = m("MESSAGE", "Bad request: " + e);
			}
			send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(reply));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Object call(String service, P p) {
		switch (service) {
		case "user/new_user": return register(p, false);
		case "user/new_user_fb": return register(p, true);
		case "user/login": return login(p);
		case "user/forgot_password": return forgotPassword(p);
		case "user/update_token": return updateToken(p);
		case "user/edit_user": return editUser(p);
		case "user/updateprofileimage": return profileImage(p);
		case "user/get_user_info": return userInfo(p);
		case "user/favour_user": return favour(p, store.favUsers, store.user(p.s("favouredId")) != null);
		case "user/get_list_favour": return favouriteUsers(p);
		case "user/search_user": return searchUsers(p);
		case "user/new_review": return newReview(p);
		case "user/get_list_review": return reviews(p);
		case "home/homepage_deal": return marketplace(p);
		case "deal/get_list_favour": return dealList(p, d -> store.favDeals.contains(p.s("userId") + "/" + d.id), "TOTAL");
		case "deal/get_list_deal": return dealList(p, d -> d.userId.equals(p.s("userId")), "TOTAL");
		case "deal/search_deal": return searchDeals(p);
		case "deal/new_deal": return saveDeal(p, null);
		case "deal/edit_deal": return saveDeal(p, store.deals.get(p.s("dealId")));
		case "deal/add_image": return addImage(p);
		case "deal/delete_image": return deleteImage(p);
		case "deal/delete_deal": return deleteDeal(p);
		case "deal/get_deal_info": return dealInfo(p);
		case "deal/favour_deal": return favour(p, store.favDeals, store.deals.containsKey(p.s("favouredId")));
		case "deal/new_swap": return newRoom(p, "swap");
		case "deal/new_bid": return newRoom(p, "bid");
		case "deal/get_list_swap": return offers(p, "swap");
		case "deal/get_list_bid": return offers(p, "bid");
		case "deal/get_product_in_swap": return productsInSwap(p, false);
		case "deal/edit_product_to_swap": return productsInSwap(p, true);
		case "deal/new_image_comment": return chatImage(p);
		case "message/get_list_chat": return chats(p);
		case "message/get_chat_content": return chatContent(p);
		case "message/del_chat": return deleteChat(p);
		case "message/count_unread": return countUnread(p);
		default: return m("MESSAGE", "Unknown service " + service);
		}
	}

	// ---------------------------------------------------------------- users

	private Object register(P p, boolean facebook) {
		String fbId = p.s("fbId");
		User u = null;
		for (User x : store.users.values())
			if (facebook && fbId != null && fbId.equals(x.fbId))
				u = x;
		if (u == null && store.byEmail(p.s("email")) != null) {
			if (!facebook)
				return error("This e-mail is already registered", "DATA");
			u = store.byEmail(p.s("email"));
			u.fbId = fbId;
		}
		if (u == null) {
			u = new User();
			u.id = store.newId();
			u.email = p.s("email");
			u.password = p.s("password");
			u.fbId = fbId;
			u.firstName = p.s("firstname");
			u.lastName = p.s("lastname");
			u.city = p.s("city");
			u.address = p.s("address");
			u.postNumber = p.s("postnumber");
			u.lat = p.s("lat");
			u.lng = p.s("long");
			u.bankInfo = p.s("bankInfo");
			store.users.put(u.id, u);
		}
		u.token = p.s("androidToken");
		return ok("DATA", user(u, null));
	}

	private Object login(P p) {
		User u = store.byEmail(p.s("email"));
		if (u == null)
			return error("This e-mail is not registered");
		if (u.password == null || !u.password.equals(p.s("password")))
			return error("Wrong password");
		u.token = p.s("androidToken");
		return ok("USER_DETAIL", user(u, null));
	}

	private Object forgotPassword(P p) {
		return store.byEmail(p.s("email")) == null ? error("This e-mail is not registered") : ok();
	}

	/** Logout: the device token is taken off the user. */
	private Object updateToken(P p) {
		User u = store.user(p.s("userId"));
		if (u == null)
			return error("Unknown user");
		if (u.token != null && u.token.equals(p.s("token")))
			u.token = null;
		return ok();
	}

	private Object editUser(P p) {
		User u = store.user(p.s("userId"));
		if (u == null)
			return error("Unknown user");
		u.firstName = or(p.s("firstName"), u.firstName);
		u.lastName = or(p.s("lastName"), u.lastName);
		u.phone = or(p.s("phone"), u.phone);
		u.city = or(p.s("city"), u.city);
		u.postNumber = or(p.s("postNumber"), u.postNumber);
		u.address = or(p.s("address"), u.address);
		u.lat = or(p.s("latitude"), u.lat);
		u.lng = or(p.s("longitude"), u.lng);
		u.bankInfo = or(p.s("bankInfo"), u.bankInfo);
		return ok();
	}

	private Object profileImage(P p) {
		User u = store.user(p.s("userId"));
		String url = p.files.get("profileImage");
		if (u == null || url == null)
			return error(u == null ? "Unknown user" : "No image sent", "USER_DETAIL");
		u.photo = url;
		return ok("USER_DETAIL", m("profilePhoto", url));
	}

	private Object userInfo(P p) {
		User u = store.user(p.s("userId"));
		return u == null ? error("Unknown user") : ok("USER_DETAIL", user(u, p.s("loginUserId")));
	}

	private Object favour(P p, Set<String> favourites, boolean exists) {
		if (!exists)
			return error("Unknown " + (favourites == store.favDeals ? "deal" : "user"));
		String key = p.s("userId") + "/" + p.s("favouredId");
		if ("yes".equalsIgnoreCase(p.s("value")))
			favourites.add(key);
		else
			favourites.remove(key);
		return ok();
	}

	/** Favourite users; TOTAL is a page count (FavoriteUserFragment compares it with page_no). */
	private Object favouriteUsers(P p) {
		List<Object> list = new ArrayList<>();
		for (User u : store.users.values())
			if (store.favUsers.contains(p.s("userId") + "/" + u.id))
				list.add(user(u, p.s("userId")));
		return ok("LIST", page(list, p.page(), 10), "TOTAL", pages(list.size(), 10));
	}

	/** COUNT is a page count (SearchUserFragment compares it with page_no). */
	private Object searchUsers(P p) {
		String keyword = or(p.s("keyword"), "").toLowerCase();
		List<Object> list = new ArrayList<>();
		for (User u : store.users.values())
			if (!u.id.equals(p.s("userId")) && (or(u.firstName, "") + " " + or(u.lastName, "")).toLowerCase().contains(keyword))
				list.add(user(u, p.s("userId")));
		return ok("LIST", page(list, p.page(), 10), "COUNT", pages(list.size(), 10));
	}

	private Object newReview(P p) {
		if (store.user(p.s("toUserId")) == null)
			return error("Unknown user");
		Review r = new Review();
		r.fromId = p.s("userId");
		r.toId = p.s("toUserId");
		r.text = p.s("message");
		store.reviews.add(r);
		return ok();
	}

	/** The reviews written about userId, newest first; count is a page count (compared with page_no). */
	private Object reviews(P p) {
		List<Object> list = new ArrayList<>();
		for (Review r : store.reviews)
			if (r.toId.equals(p.s("userId"))) {
				Map<String, Object> item = user(store.users.getOrDefault(r.fromId, Store.NOBODY), null);
				item.put("review", or(r.text, ""));
				item.put("timeDiff", Store.ago(r.time));
				list.add(0, item);
			}
		return ok("DATA", m("list", page(list, p.page(), 10), "count", pages(list.size(), 10)));
	}

	// ---------------------------------------------------------------- deals

	/** The marketplace: everybody's deals but the user's own. */
	private Object marketplace(P p) {
		return dealList(p, d -> !d.userId.equals(p.s("userId")), "TOTAL");
	}

	private Object searchDeals(P p) {
		String keyword = or(p.s("keyword"), "").toLowerCase(), condition = or(p.s("extraCondition"), "");
		Double min = Store.num(p.m.get("min")), max = Store.num(p.m.get("max")), radius = Store.num(p.m.get("radius"));
		Object[] from = origin(p);
		return dealList(p, d -> {
			Double price = Store.num(d.price);
			Integer km = Store.km(from[0], from[1], d.lat, d.lng);
			return !d.userId.equals(p.s("userId"))
					&& (or(d.title, "") + " " + or(d.description, "")).toLowerCase().contains(keyword)
					&& (!condition.contains("price") || price != null && (min == null || price >= min) && (max == null || price <= max))
					&& (!condition.contains("distance") || km == null || radius == null || km <= radius);
		}, "COUNT");
	}

	/** Newest first, 10 a page. The total is a page count: every screen that pages compares it with page_no. */
	private Object dealList(P p, Predicate<Deal> filter, String totalKey) {
		List<Deal> deals = new ArrayList<>(store.deals.values());
		Collections.reverse(deals);
		deals.removeIf(filter.negate());
		List<Object> list = new ArrayList<>();
		for (Deal d : page(deals, p.page(), 10))
			list.add(deal(d, p.s("userId"), origin(p)));
		return ok("LIST", list, totalKey, pages(deals.size(), 10));
	}

	/** new_deal and edit_deal: a multipart form (or claims) with image1..imageN files. */
	private Object saveDeal(P p, Deal d) {
		if (d == null && p.s("dealId") != null)
			return error("Unknown deal");
		User owner = store.user(p.s("userId"));
		if (owner == null)
			return error("Unknown user");
		if (d == null) {
			d = new Deal();
			d.id = store.newId();
			d.userId = owner.id;
			store.deals.put(d.id, d);
		}
		d.title = or(p.s("title"), d.title);
		d.description = or(p.s("description"), d.description);
		d.phone = or(p.s("phone"), d.phone);
		d.price = or(p.s("price"), d.price);
		d.currency = or(p.s("currency"), d.currency);
		d.lat = or(p.s("latitude"), d.lat);
		d.lng = or(p.s("longitude"), d.lng);
		d.address = or(p.s("product_address"), d.address);
		d.category = or(p.s("category"), d.category);
		d.type = or(p.s("typeFilter"), d.type);
		for (String url : p.files.values())
			d.photos.add(photo(url));
		owner.currency = or(d.currency, owner.currency);
		return ok("DATA", m("dealData", deal(d, owner.id, origin(p)), "dealPhotos", photos(d, "productPhoto")));
	}

	/** add_image: productId (a deal's productId is its dealId) and one file under its image key. */
	private Object addImage(P p) {
		Deal d = store.deals.get(p.s("productId"));
		if (d == null || p.files.isEmpty())
			return error(d == null ? "Unknown deal" : "No image sent");
		Photo photo = photo(p.files.values().iterator().next());
		d.photos.add(photo);
		return ok("DATA", Collections.singletonList(m("imageId", photo.id, "productPhoto", photo.url)));
	}

	private Object deleteImage(P p) {
		Deal d = store.deals.get(p.s("dealId"));
		if (d == null)
			return error("Unknown deal");
		d.photos.removeIf(ph -> ph.id.equals(p.s("imageId")));
		return ok();
	}

	/** The deal goes with its swaps, bids and favourites. */
	private Object deleteDeal(P p) {
		Deal d = store.deals.remove(p.s("dealId"));
		if (d == null)
			return error("Unknown deal");
		store.rooms.values().removeIf(r -> r.dealId.equals(d.id));
		store.favDeals.removeIf(f -> f.endsWith("/" + d.id));
		return ok();
	}

	private Object dealInfo(P p) {
		Deal d = store.deals.get(p.s("dealId"));
		if (d == null)
			return error("Unknown deal");
		return ok("DATA", m("dealData", deal(d, p.s("userId"), origin(p)), "dealPhotos", photos(d, "productPhoto")));
	}

	// ---------------------------------------------------------------- swaps, bids and chats

	/** new_swap / new_bid: one room per user, deal and kind; a new swap offer replaces the offered products. */
	private Object newRoom(P p, String type) {
		Deal d = store.deals.get(p.s("dealId"));
		if (d == null)
			return error("Unknown deal");
		Room r = null;
		for (Room x : store.rooms.values())
			if (x.type.equals(type) && x.dealId.equals(d.id) && x.ownerId.equals(p.s("userId")))
				r = x;
		if (r == null) {
			r = new Room();
			r.id = store.newId();
			r.type = type;
			r.dealId = d.id;
			r.ownerId = p.s("userId");
			r.dealOwnerId = d.userId;
			r.seen.add(r.ownerId);
			r.seen.add(r.dealOwnerId);
			store.rooms.put(r.id, r);
		}
		if (type.equals("swap"))
			r.productIds = p.list("productIds");
		return ok("DATA", m(type + "Id", r.id));
	}

	/** The swaps or bids on a deal; TOTAL is a page count (SwapsBidsTabFragment compares it with page_no). */
	private Object offers(P p, String type) {
		if (!store.deals.containsKey(p.s("dealId")))
			return error("Unknown deal", "LIST");
		return roomList(p, r -> r.type.equals(type) && r.dealId.equals(p.s("dealId")), "LIST");
	}

	/** get_list_chat: the user's swap or bid chats, latest first; the list is under DATA, TOTAL a page count. */
	private Object chats(P p) {
		String me = p.s("userId");
		return roomList(p, r -> r.type.equals(p.s("type")) && (r.ownerId.equals(me) || r.dealOwnerId.equals(me)), "DATA");
	}

	private Object roomList(P p, Predicate<Room> filter, String listKey) {
		List<Room> rooms = new ArrayList<>(store.rooms.values());
		rooms.removeIf(r -> !filter.test(r) || r.deleted.contains(p.s("userId")));
		rooms.sort(Comparator.comparingLong(Room::last).reversed());
		List<Object> list = new ArrayList<>();
		for (Room r : page(rooms, p.page(), 10))
			list.add(room(r, p.s("userId")));
		return ok(listKey, list, "TOTAL", pages(rooms.size(), 10));
	}

	/** The products in a swap that belong to userId: the offered ones, or the deal itself for its owner. */
	private Object productsInSwap(P p, boolean edit) {
		Room r = store.rooms.get(p.s("swapId"));
		if (r == null || !r.type.equals("swap"))
			return error("Unknown swap");
		if (edit)
			r.productIds = p.list("productIds");
		List<String> ids = new ArrayList<>(r.productIds);
		ids.add(r.dealId);
		List<Object> list = new ArrayList<>();
		for (String id : ids) {
			Deal d = store.deals.get(id);
			if (d != null && d.userId.equals(p.s("userId"))) {
				Map<String, Object> item = deal(d, p.s("userId"), origin(p));
				item.put("productPhotos", photos(d, "productPhoto"));
				list.add(item);
			}
		}
		return ok("LIST", list);
	}

	private Object chatImage(P p) {
		String url = p.files.get("messagePhoto");
		if (store.user(p.s("userId")) == null)
			return error("Unknown user");
		return url == null ? error("No image sent") : ok("DATA", url);
	}

	/**
	 * One page of a room's messages, oldest first; page 1 holds the newest. total is the page
	 * count plus one: ChatFragment offers more while page_no < total - 1.
	 */
	private Object chatContent(P p) {
		Room r = store.rooms.get(p.s("roomId"));
		if (r == null)
			return error("Unknown chat");
		List<Message> newest = new ArrayList<>(r.messages);
		Collections.reverse(newest);
		List<Object> list = new ArrayList<>();
		for (Message msg : page(newest, p.page(), 20))
			list.add(0, m("fromId", msg.fromId, "toId", msg.toId, "msg", msg.msg, "msgType", msg.msgType, "time", msg.time));
		boolean swap = r.type.equals("swap");
		return ok("DATA", m("messages", list, "swapId", swap ? r.id : "", "bidId", swap ? "" : r.id, "dealId", r.dealId,
				"roomOwnerId", r.ownerId, "dealOwnerId", r.dealOwnerId, "total", String.valueOf((r.messages.size() + 19) / 20 + 1)));
	}

	/** Takes the chat off the user's list until a new message comes. */
	private Object deleteChat(P p) {
		Room r = store.rooms.get(p.s("roomId"));
		if (r == null)
			return error("Unknown chat");
		r.deleted.add(p.s("userId"));
		return ok();
	}

	/** The user's chats with unread messages, by kind. */
	private Object countUnread(P p) {
		String me = p.s("userId");
		int swaps = 0, bids = 0;
		for (Room r : store.rooms.values())
			if ((r.ownerId.equals(me) || r.dealOwnerId.equals(me)) && !r.seen.contains(me) && !r.deleted.contains(me)) {
				if (r.type.equals("swap"))
					swaps++;
				else
					bids++;
			}
		return ok("DATA", m("swapUnread", String.valueOf(swaps), "bidUnread", String.valueOf(bids)));
	}

	// ---------------------------------------------------------------- JSON objects

	/** A user with every key any user parser reads; distance from the viewer's stored coordinates. */
	private Map<String, Object> user(User u, String viewerId) {
		User viewer = store.users.getOrDefault(viewerId, Store.NOBODY);
		Integer km = Store.km(viewer.lat, viewer.lng, u.lat, u.lng);
		int products = 0;
		for (Deal d : store.deals.values())
			if (d.userId.equals(u.id))
				products++;
		return m("userId", u.id, "email", or(u.email, ""), "firstName", or(u.firstName, ""), "lastName", or(u.lastName, ""),
				"city", or(u.city, ""), "address", or(u.address, ""), "postNumber", or(u.postNumber, ""), "lat", or(u.lat, ""),
				"long", or(u.lng, ""), "phone", or(u.phone, ""), "bankInfo", or(u.bankInfo, ""), "currency", u.currency,
				"profilePhoto", or(u.photo, ""), "profilePhotoSmall", or(u.photo, ""), "productCount", String.valueOf(products),
				"isFavoured", yes(store.favUsers.contains(viewerId + "/" + u.id)), "isDistance", km == null ? 0 : 1, "distance", km == null ? 0 : km);
	}

	/**
	 * A deal with every key any deal parser reads (lists say latitude/longitude, deal data lat/long;
	 * get_list_deal says product_location and categoryId, search category). typeFilter "swap" is
	 * swap only, "buy" buy only, "" both.
	 */
	private Map<String, Object> deal(Deal d, String viewerId, Object[] from) {
		User u = store.users.getOrDefault(d.userId, Store.NOBODY);
		Integer km = Store.km(from[0], from[1], d.lat, d.lng);
		int swaps = 0, bids = 0;
		for (Room r : store.rooms.values())
			if (r.dealId.equals(d.id)) {
				if (r.type.equals("swap"))
					swaps++;
				else
					bids++;
			}
		return m("dealId", d.id, "productId", d.id, "userId", d.userId, "title", or(d.title, ""), "description", or(d.description, ""),
				"phone", or(d.phone, ""), "price", or(d.price, "0"), "currency", or(d.currency, ""), "category", or(d.category, "0"),
				"categoryId", or(d.category, "0"), "latitude", or(d.lat, ""), "longitude", or(d.lng, ""), "lat", or(d.lat, ""),
				"long", or(d.lng, ""), "product_address", or(d.address, ""), "product_location", or(d.address, ""),
				"timeDiff", Store.ago(d.time), "isFavoured", yes(store.favDeals.contains(viewerId + "/" + d.id)),
				"swapCount", String.valueOf(swaps), "bidCount", String.valueOf(bids),
				"isSwap", yes(!"buy".equals(d.type)), "isBuy", yes(!"swap".equals(d.type)),
				"firstName", or(u.firstName, ""), "lastName", or(u.lastName, ""), "city", or(u.city, ""), "address", or(u.address, ""),
				"postNumber", or(u.postNumber, ""), "userPhoto", or(u.photo, ""), "smallUserPhoto", or(u.photo, ""),
				"dealPhotos", photos(d, "dealPhoto"), "distance", km == null ? 0 : km, "isDistance", km == null ? 0 : 1);
	}

	/**
	 * A swap or bid as get_list_swap/bid (latest_message, smallUserPhoto, product) and get_list_chat
	 * (latestMsg, userPhotoSmall, time) read it. The user is the other party; fromId is the deal's
	 * owner and toId the one who made the offer.
	 */
	private Map<String, Object> room(Room r, String viewerId) {
		String otherId = r.ownerId.equals(viewerId) ? r.dealOwnerId : r.ownerId;
		User other = store.users.getOrDefault(otherId, Store.NOBODY);
		Deal d = store.deals.get(r.dealId);
		Message last = r.messages.isEmpty() ? null : r.messages.get(r.messages.size() - 1);
		String latest = last == null ? "" : "image".equals(last.msgType) ? "Image message" : or(last.msg, "");
		String photo = d == null || d.photos.isEmpty() ? "" : d.photos.get(0).url;
		Map<String, Object> item = m("userId", otherId, "firstName", or(other.firstName, ""), "lastName", or(other.lastName, ""),
				"city", or(other.city, ""), "address", or(other.address, ""), "postNumber", or(other.postNumber, ""),
				"userPhoto", or(other.photo, ""), "smallUserPhoto", or(other.photo, ""), "userPhotoSmall", or(other.photo, ""),
				"latest_message", latest, "latestMsg", latest, "timeDiff", Store.ago(r.last()), "time", Store.ago(r.last()),
				"seenStatus", seen(r, viewerId), "roomOwnerSeen", seen(r, r.ownerId), "dealOwnerSeen", seen(r, r.dealOwnerId),
				"dealId", r.dealId, "fromId", r.dealOwnerId, "toId", r.ownerId, "productPhoto", photo, "productPhotoSmall", photo,
				r.type + "Id", r.id);
		if (r.type.equals("swap")) {
			List<Object> products = new ArrayList<>();
			for (String id : r.productIds)
				if (store.deals.containsKey(id))
					products.add(m("productId", id, "productPhotos", photos(store.deals.get(id), "productPhoto")));
			item.put("product", products);
		}
		return item;
	}

	private static List<Object> photos(Deal d, String urlKey) {
		List<Object> list = new ArrayList<>();
		for (Photo ph : d.photos)
			list.add(m(urlKey, ph.url, "imageId", ph.id));
		return list;
	}

	private Photo photo(String url) {
		Photo ph = new Photo();
		ph.id = store.newId();
		ph.url = url;
		return ph;
	}

	// ---------------------------------------------------------------- helpers

	/** Where distances are measured from: the claims' coordinates, else the user's stored ones. */
	private Object[] origin(P p) {
		User u = store.users.getOrDefault(p.s("userId"), Store.NOBODY);
		return p.m.get("latitude") != null ? new Object[] { p.m.get("latitude"), p.m.get("longitude") } : new Object[] { u.lat, u.lng };
	}

	private static String seen(Room r, String userId) {
		return r.seen.contains(userId) ? "1" : "0";
	}

	private static String yes(boolean b) {
		return b ? "yes" : "no";
	}

	private static String or(String value, String otherwise) {
		return value != null ? value : otherwise;
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static String pages(int count, int size) {
		return String.valueOf((count + size - 1) / size);
	}

	static Map<String, Object> m(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static Map<String, Object> ok(Object... keysAndValues) {
		Map<String, Object> map = m("MESSAGE", "SUCCESS");
		map.putAll(m(keysAndValues));
		return map;
	}

	/** MESSAGE carries the error text, and so does each key the service's parser takes it from. */
	private static Map<String, Object> error(String text, String... keys) {
		Map<String, Object> map = m("MESSAGE", text);
		for (String key : keys)
			map.put(key, text);
		return map;
	}

	// ---------------------------------------------------------------- multipart/form-data

	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** Text fields go to p.m; each file is saved and its URL goes to p.files. */
	private void multipart(byte[] body, String boundary, P p) throws IOException {
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
		for (int at = indexOf(all, delimiter, 0); at >= 0 && at + delimiter.length < all.length && all[at + delimiter.length] != '-';) {
			int head = at + delimiter.length + 2, data = indexOf(all, "\r\n\r\n".getBytes(ISO_8859_1), head) + 4;
			int next = indexOf(all, delimiter, data);
			if (data < 4 || next < 0)
				break;
			String headers = new String(all, head, data - head, ISO_8859_1);
			Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
			byte[] value = Arrays.copyOfRange(all, data, next);
			if (name.find() && file.find()) {
				String ext = file.group(1).contains(".") ? file.group(1).substring(file.group(1).lastIndexOf('.')) : "";
				String saved = store.newId() + ext.replaceAll("[^.\\w]", "");
				Files.write(new File(uploads, saved).toPath(), value);
				p.files.put(name.group(1), HOST + "/uploads/" + saved);
			} else if (name.find(0)) {
				p.m.put(name.group(1), new String(value, headers.toLowerCase().contains("utf-8") ? UTF_8 : ISO_8859_1));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (in[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
