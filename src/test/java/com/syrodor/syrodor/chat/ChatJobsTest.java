package com.syrodor.syrodor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Socket;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.ChatMessage;
import com.syrodor.syrodor.products.ImageFullScreenActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import java.util.List;

import javax.imageio.ImageIO;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	private final Activity mHelper = Robolectric.buildActivity(Activity.class).setup().get();
	private final ChatFixture f = new ChatFixture(mHelper);

	private String seen(String type) {
		return ChatFixture.chats(mHelper, f.ann, type).get(0).getSeenStatus();
	}

	@Test
	public void historyLoadMoreAndReadMarkOverTheJoinedRoom() throws Exception {
		Socket bob = ChatFixture.socket(f.bob, f.swapId);
		for (int i = 0; i < 25; i++)
			ChatFixture.send(bob, f.swapId, "swap", f.bob, f.ann, "m" + i);
		TestSupport.await(() -> "m24".equals(ChatFixture.chats(mHelper, f.ann, "swap").get(0).getLatestMessage()));
		assertEquals("0", seen("swap"));

		ActivityController<ChatActivity> chat = f.openChat(mHelper, f.ann, "swap", f.swapId);
		List<ChatMessage> messages = ChatFixture.messages(chat.get());
		TestSupport.await(() -> messages.size() == 21 && messages.get(0).isHeader);
		assertEquals("m5", messages.get(1).getMsg());
		assertEquals("m24", messages.get(20).getMsg());
		TestSupport.await(() -> "1".equals(seen("swap")));

		// older page from the "load more" row
		RecyclerView rvChat = (RecyclerView) chat.get().findViewById(R.id.rvChat);
		rvChat.scrollToPosition(0);
		shadowOf(Looper.getMainLooper()).idle();
		rvChat.findViewHolderForAdapterPosition(0).itemView.performClick();
		TestSupport.await(() -> messages.size() == 25 && "m0".equals(messages.get(0).getMsg()));

		// connected and join_room: Bob's next message reaches the open chat, which stays read
		ChatFixture.send(bob, f.swapId, "swap", f.bob, f.ann, "m25");
		TestSupport.await(() -> messages.size() == 26);
		assertEquals("1", seen("swap"));
		bob.disconnect();
		chat.pause().stop().destroy();
	}

	@Test
	public void sendAndReceiveText() throws Exception {
		Socket bob = ChatFixture.socket(f.bob, f.bidId);
		List<String> bobGot = new CopyOnWriteArrayList<>();
		bob.on("receive_message", args -> bobGot.add(((JSONObject) args[0]).optString("msg")));
		ActivityController<ChatActivity> chat = f.openChat(mHelper, f.ann, "bid", f.bidId);
		List<ChatMessage> messages = ChatFixture.messages(chat.get());

		ChatFixture.send(bob, f.bidId, "bid", f.bob, f.ann, "Still for sale?");
		TestSupport.await(() -> !messages.isEmpty() && "Still for sale?".equals(messages.get(messages.size() - 1).getMsg()));
		RecyclerView rvChat = (RecyclerView) chat.get().findViewById(R.id.rvChat);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Still for sale?", ((TextView) rvChat.findViewHolderForAdapterPosition(messages.size() - 1).itemView.findViewById(R.id.tvChatMessage)).getText().toString());

		EditText etMessage = (EditText) chat.get().findViewById(R.id.etMessage);
		etMessage.setText("Yes it is");
		chat.get().findViewById(R.id.ibSend).performClick();
		TestSupport.await(() -> bobGot.contains("Yes it is") && etMessage.getText().length() == 0);
		assertEquals(f.ann.getUserId(), messages.get(messages.size() - 1).getFromId());
		bob.disconnect();
		chat.pause().stop().destroy();
	}

	@Test
	public void sendAPhotoFromTheCameraAndOpenIt() throws Exception {
		Socket bob = ChatFixture.socket(f.bob, f.swapId);
		List<JSONObject> bobGot = new CopyOnWriteArrayList<>();
		bob.on("receive_message", args -> bobGot.add((JSONObject) args[0]));
		ActivityController<ChatActivity> chat = f.openChat(mHelper, f.ann, "swap", f.swapId);
		List<ChatMessage> messages = ChatFixture.messages(chat.get());

		chat.get().findViewById(R.id.ibCamera).performClick();
		Intent camera = shadowOf(chat.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpeg", new File(photo.getPath()));
		shadowOf(chat.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();

		TestSupport.await(() -> !messages.isEmpty() && "image".equals(messages.get(messages.size() - 1).getMsgType()));
		String url = messages.get(messages.size() - 1).getMsg();
		assertTrue(url.startsWith("http://api.tradeapp.example/uploads/"));
		TestSupport.await(() -> !bobGot.isEmpty() && url.equals(bobGot.get(0).optString("msg")));

		RecyclerView rvChat = (RecyclerView) chat.get().findViewById(R.id.rvChat);
		shadowOf(Looper.getMainLooper()).idle();
		rvChat.findViewHolderForAdapterPosition(messages.size() - 1).itemView.findViewById(R.id.ivChatImage).performClick();
		Intent viewer = shadowOf(chat.get()).getNextStartedActivity();
		assertEquals(ImageFullScreenActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(Collections.singletonList(url), viewer.getStringArrayListExtra("LIST_IMAGE"));
		bob.disconnect();
		chat.pause().stop().destroy();
	}
}
