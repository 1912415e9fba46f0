/*
 * Drives ChatActivity as Ann against live web services and a chat server. Bob is played by a
 * socket client from ChatFixture. Each test gets a fresh ChatFixture built through a bare helper
 * activity, then opens the chat and acts on its views. TestSupport.await then polls until socket
 * traffic or web service results reach the screen's message list, which is read through
 * ChatFixture.messages. The cases cover history paging and the read mark, text in both directions,
 * sending and opening a photo, sending again after the socket drops, sharing bank details, a phone
 * number and a location, and recreating the screen. Geocoding is shadowed so the map screen has
 * places to find.
 */
package com.syrodor.syrodor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.ChatMessage;
import com.syrodor.syrodor.common.AppPreferences;
import com.syrodor.syrodor.marketplace.MarketFixture;
import com.syrodor.syrodor.products.ImageFullScreenActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** Ann's side of her chats with Bob (ChatActivity, as the offers lists open it); Bob is a plain socket.io client. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * The bare activity only supplies a context for web service calls; field initializers run for
	 * every test, so each test gets new users and offers.
	 */
	private final Activity mHelper = Robolectric.buildActivity(Activity.class).setup().get();
	private final ChatFixture f = new ChatFixture(mHelper);

	/**
	 * The fixture gives Ann a single swap, so row 0 is it; its seen status reads "0" while unread
	 * and "1" once read.
	 */
	private String swapSeen() {
		return ChatFixture.chats(mHelper, f.ann, "swap").get(0).getSeenStatus();
	}

	@Test
	public void historyLoadMoreAndReadMarkOverTheJoinedRoom() throws Exception {
		// Bob joins the swap room before sending anything into it.
		Socket bob = ChatFixture.socket(f.bob, f.swapId);
		// Sends 25 messages, m0 to m24: five more than the chat loads at first.
		for (int i = 0; i < 25; i++)
			ChatFixture.send(bob, f.swapId, "swap", f.bob, f.ann, "m" + i);
		// Waiting until the list shows m24 as latest makes sure all 25 are stored before Ann opens
		// the chat.
		TestSupport.await(() -> "m24".equals(ChatFixture.chats(mHelper, f.ann, "swap").get(0).getLatestMessage()));
		assertEquals("0", swapSeen());

		ActivityController<ChatActivity> chat = f.openChat(mHelper, f.ann, "swap", f.swapId);
		List<ChatMessage> messages = ChatFixture.messages(chat.get());
		// The first load holds the newest 20, m5 to m24, plus a "load more" header at index 0,
		// giving 21 entries.
		TestSupport.await(() -> messages.size() == 21 && messages.get(0).isHeader);
		assertEquals("m5", messages.get(1).getMsg());
		assertEquals("m24", messages.get(20).getMsg());
		// Opening the chat marks it read on the server.
		TestSupport.await(() -> "1".equals(swapSeen()));

		// older page from the "load more" row
		RecyclerView rvChat = (RecyclerView) chat.get().findViewById(R.id.rvChat);
		// Scrolling to the top makes sure the header row is laid out before it is clicked.
		rvChat.scrollToPosition(0);
		shadowOf(Looper.getMainLooper()).idle();
		rvChat.findViewHolderForAdapterPosition(0).itemView.performClick();
		// The older five, m0 to m4, take the header's place, so 20 plus 5 gives 25, with m0 first.
		TestSupport.await(() -> messages.size() == 25 && "m0".equals(messages.get(0).getMsg()));

		// connected and join_room: Bob's next message reaches the open chat, which stays read
		ChatFixture.send(bob, f.swapId, "swap", f.bob, f.ann, "m25");
		// The count reaches 26 only once the live message has come through the joined room.
		TestSupport.await(() -> messages.size() == 26);
		assertEquals("1", swapSeen());
		bob.disconnect();
		chat.pause().stop().destroy();
	}

	@Test
	public void sendAndReceiveText() throws Exception {
		// Bob records every text that reaches him over receive_message.
		Socket bob = ChatFixture.socket(f.bob, f.bidId);
		List<String> bobGot = new CopyOnWriteArrayList<>();
		bob.on("receive_message", args -> bobGot.add(((JSONObject) args[0]).optString("msg")));
		ActivityController<ChatActivity> chat = f.openChat(mHelper, f.ann, "bid", f.bidId);
		List<ChatMessage> messages = ChatFixture.messages(chat.get());
		EditText etMessage = (EditText) chat.get().findViewById(R.id.etMessage);
		etMessage.setText("Still want it?");

		// offline: a toast, nothing sent
		ConnectivityManager connectivity = (ConnectivityManager) chat.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be put back after the offline check.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, tapping send only shows a toast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		chat.get().findViewById(R.id.ibSend).performClick();
		assertEquals(chat.get().getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// sent over the socket; the own echo clears the text box
		chat.get().findViewById(R.id.ibSend).performClick();
		// The box is cleared only when Ann's own message comes back, so this waits for both
		// delivery to Bob and the echo.
		TestSupport.await(() -> bobGot.contains("Still want it?") && etMessage.getText().length() == 0);
		assertEquals(f.ann.getUserId(), messages.get(messages.size() - 1).getFromId());

		// the other side's message shows in the list
		ChatFixture.send(bob, f.bidId, "bid", f.bob, f.ann, "Yes, 90?");
		// Bob's reply is added as the last entry of the list.
		TestSupport.await(() -> "Yes, 90?".equals(messages.get(messages.size() - 1).getMsg()));
		RecyclerView rvChat = (RecyclerView) chat.get().findViewById(R.id.rvChat);
		// Idling lets the RecyclerView bind the new row before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Yes, 90?", ((TextView) rvChat.findViewHolderForAdapterPosition(messages.size() - 1).itemView.findViewById(R.id.tvChatMessage)).getText().toString());
		bob.disconnect();
		chat.pause().stop().destroy();
	}

	@Test
	public void sendAPhotoFromTheGalleryAndOpenIt() throws Exception {
		Socket bob = ChatFixture.socket(f.bob, f.swapId);
		List<JSONObject> bobGot = new CopyOnWriteArrayList<>();
		bob.on("receive_message", args -> bobGot.add((JSONObject) args[0]));
		ActivityController<ChatActivity> chat = f.openChat(mHelper, f.ann, "swap", f.swapId);
		List<ChatMessage> messages = ChatFixture.messages(chat.get());

		// The gallery button starts an open-document picker, which the test answers with a content
		// uri.
		chat.get().findViewById(R.id.ibGallery).performClick();
		Intent gallery = shadowOf(chat.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
		Uri photo = Uri.parse("content://gallery/photo1");
		// A blank 40 by 30 JPEG made with ImageIO stands in for the picked photo; it is registered
		// so the content resolver can open the uri.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);
		shadowOf(chat.get().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(chat.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		// Picking a photo shows a confirm dialog, and its send button starts the upload.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();

		TestSupport.await(() -> !messages.isEmpty() && "image".equals(messages.get(messages.size() - 1).getMsgType()));
		String url = messages.get(messages.size() - 1).getMsg();
		// What goes into the chat is the uploaded file's URL, not the image data.
		assertTrue(url.startsWith("http://api.tradeapp.example/uploads/"));
		TestSupport.await(() -> !bobGot.isEmpty() && url.equals(bobGot.get(0).optString("msg")));

		RecyclerView rvChat = (RecyclerView) chat.get().findViewById(R.id.rvChat);
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the image in the last row opens the full-screen viewer with just that URL.
		rvChat.findViewHolderForAdapterPosition(messages.size() - 1).itemView.findViewById(R.id.ivChatImage).performClick();
		Intent viewer = shadowOf(chat.get()).getNextStartedActivity();
		assertEquals(ImageFullScreenActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(Collections.singletonList(url), viewer.getStringArrayListExtra("LIST_IMAGE"));

		// the connection drops, so a second photo's echo never comes; after the wait a text still goes
		ChatFragment fragment = ChatFixture.fragment(chat.get());
		// Drops the connection of the app's own socket, held in SocketUtil, so the second photo's
		// echo never comes.
		ReflectionHelpers.<Socket>getField(SocketUtil.mWebSocket, "mSocket").disconnect();
		chat.get().findViewById(R.id.ibGallery).performClick();
		gallery = shadowOf(chat.get()).getNextStartedActivity();
		shadowOf(chat.get().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(chat.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
		// mIsSocketCalling turns true while the fragment waits for the photo's echo.
		TestSupport.await(() -> ReflectionHelpers.<Boolean>getField(fragment, "mIsSocketCalling"));
		// Moving the main looper's clock on by five seconds lets that wait run out before the text
		// is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		((EditText) chat.get().findViewById(R.id.etMessage)).setText("Did it come?");
		chat.get().findViewById(R.id.ibSend).performClick();
		// Runs the delayed work the send posted before waiting for Bob.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Bob must get the text as his latest message, so sending works again after the drop.
		TestSupport.await(() -> !bobGot.isEmpty() && "Did it come?".equals(bobGot.get(bobGot.size() - 1).optString("msg")));
		bob.disconnect();
		chat.pause().stop().destroy();
	}

	/**
	 * The platform geocoder has no backend under Robolectric: this one finds every place it is asked for at one point,
	 * and no address at any position.
	 */
	@Implements(Geocoder.class)
	public static class ShadowPlaceGeocoder {
		/**
		 * Records the thread the name lookup ran on; volatile because it is written off the main
		 * thread and read by the test.
		 */
		static volatile Thread sNameLookupThread;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// No address for any position, so a lookup by coordinates always comes back empty.
			return Collections.emptyList();
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			sNameLookupThread = Thread.currentThread();
			// Every searched name resolves to this one fixed point.
			Address place = new Address(Locale.getDefault());
			place.setLatitude(59.91);
			place.setLongitude(10.74);
			return Collections.singletonList(place);
		}
	}

	@Test
	@Config(shadows = ShadowPlaceGeocoder.class)
	public void shareBankDetailsPhoneAndLocation() throws Exception {
		Socket bob = ChatFixture.socket(f.bob, f.swapId);
		List<String> bobGot = new CopyOnWriteArrayList<>();
		bob.on("receive_message", args -> bobGot.add(((JSONObject) args[0]).optString("msg")));
		ActivityController<ChatActivity> chat = f.openChat(mHelper, f.ann, "swap", f.swapId);
		// The bank info is saved after the chat opens and is read when the share button is tapped.
		AppPreferences preferences = new AppPreferences();
		preferences.putString("BankInfo", "IBAN NO93 8601 1117 947");
		EditText etMessage = (EditText) chat.get().findViewById(R.id.etMessage);

		// bank details: prefilled from the preferences, sent on OK
		chat.get().findViewById(R.id.ibBankShare).performClick();
		// The dialog opens filled with the saved bank details.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("IBAN NO93 8601 1117 947", ((EditText) dialog.findViewById(R.id.etChatDialog)).getText().toString());
		dialog.findViewById(R.id.tvOk).performClick();
		// OK sends the text; the cleared box shows Ann's echo came back.
		TestSupport.await(() -> bobGot.contains("IBAN NO93 8601 1117 947") && etMessage.getText().length() == 0);

		// phone: none saved yet; the number typed is sent and kept
		chat.get().findViewById(R.id.ibCall).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etChatDialog)).setText("+47 22 33 44 55");
		dialog.findViewById(R.id.tvOk).performClick();
		TestSupport.await(() -> bobGot.contains("+47 22 33 44 55"));
		// The typed number is also kept under ContactNo.
		assertEquals("+47 22 33 44 55", preferences.getString("ContactNo"));

		// location: the saved address goes into the text box
		chat.get().findViewById(R.id.ibLocation).performClick();
		// The address saved by logIn goes straight into the text box, with no map screen.
		assertEquals("Main street 1", etMessage.getText().toString());

		// without one, the map screen: an address search puts a marker, done returns the address
		preferences.putString("Address", "");
		etMessage.setText("");
		chat.get().findViewById(R.id.ibLocation).performClick();
		Intent pick = shadowOf(chat.get()).getNextStartedActivity();
		// The picker's intent is built into a real GoogleMapAddressActivity so its search and done
		// menu can be driven.
		GoogleMapAddressActivity map = Robolectric.buildActivity(GoogleMapAddressActivity.class, pick).setup().get();
		((EditText) map.findViewById(R.id.etLocation)).setText("Karl Johans gate 1");
		map.findViewById(R.id.ibSearch).performClick();
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// The search has finished once the map's marker list holds one marker.
		TestSupport.await(() -> ReflectionHelpers.<List<?>>getField(googleMap, "mMarkers").size() == 1);
		// the lookup goes over the network, so not on the UI thread
		assertNotSame(Looper.getMainLooper().getThread(), ShadowPlaceGeocoder.sNameLookupThread);
		// Done finishes the picker; its result is handed back to the chat by hand, as the system
		// would.
		shadowOf(map).clickMenuItem(R.id.mnu_done);
		assertTrue(map.isFinishing());
		shadowOf(chat.get()).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// The searched address text fills the chat's text box.
		assertEquals("Karl Johans gate 1", etMessage.getText().toString());

		// the device's position has no address: done returns no coordinates as if one were found
		MarketFixture.setDeviceLocation(59.95, 10.8);
		GoogleMapAddressActivity here = Robolectric.buildActivity(GoogleMapAddressActivity.class, pick).setup().get();
		GoogleMap hereMap = ((SupportMapFragment) here.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		TestSupport.await(() -> ReflectionHelpers.<List<?>>getField(hereMap, "mMarkers").size() == 1);
		shadowOf(here).clickMenuItem(R.id.mnu_done);
		// With no address found for the spot, the result has no latitude extra.
		assertFalse(shadowOf(here).getResultIntent().hasExtra("latitude"));
		bob.disconnect();
		chat.pause().stop().destroy();
	}

	@Test
	public void theChatGoesOnWhenTheScreenIsRecreated() throws Exception {
		Socket bob = ChatFixture.socket(f.bob, f.bidId);
		ActivityController<ChatActivity> chat = f.openChat(mHelper, f.ann, "bid", f.bidId);
		// recreate destroys the activity and builds a new one, so the message list must be read
		// from the new instance after this.
		chat.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		List<ChatMessage> messages = ChatFixture.messages(chat.get());
		// Ann's own echo shows the new screen is in the room; then Bob's answer reaches it
		((EditText) chat.get().findViewById(R.id.etMessage)).setText("Still there?");
		chat.get().findViewById(R.id.ibSend).performClick();
		// Ann's echo arriving shows the new screen has joined the room.
		TestSupport.await(() -> !messages.isEmpty() && "Still there?".equals(messages.get(messages.size() - 1).getMsg()));
		ChatFixture.send(bob, f.bidId, "bid", f.bob, f.ann, "Yes");
		// Bob's answer then reaches the new screen's list.
		TestSupport.await(() -> "Yes".equals(messages.get(messages.size() - 1).getMsg()));
		bob.disconnect();
		chat.pause().stop().destroy();
	}
}
