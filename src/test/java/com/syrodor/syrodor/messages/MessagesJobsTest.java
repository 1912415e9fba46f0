/*
 * Tests the Messages drawer item as Ann, using ChatFixture data plus ten extra swaps built with
 * ChatFixture.swap on deals of Ann's against f.lamp, one of them with a photo. Bob first sends one
 * chat message over socket.io, then Ann logs in and DrawerActivity opens with the isGcm extra.
 * list finds a tab's list through three levels of nested fragments, and rows reads the adapter's
 * data by reflection, so the waits can check the footer and seen flags without binding views. The
 * test checks the unread count, paging, refresh, opening a chat and deleting a bid conversation.
 */
package com.syrodor.syrodor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Socket;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.chat.ChatFixture;
import com.syrodor.syrodor.chat.ChatFragment;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.marketplace.MarketFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The Messages drawer item as Ann, who sells a bike: Bob's swap and bid offers and ten more swaps of his. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

	/**
	 * Tabs are found by searching fragments, then their child fragments, then those fragments'
	 * children, matching the private mSyroDorType; the test uses 1 for swaps and 2 for bids. If no
	 * tab matches, an AssertionError is thrown.
	 */
	private static RecyclerView list(DrawerActivity activity, int type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			for (Fragment child : f.getChildFragmentManager().getFragments())
				for (Fragment tab : child.getChildFragmentManager().getFragments())
					if (tab instanceof MessageSwapsBidsFragment && ReflectionHelpers.<Integer>getField(tab, "mSyroDorType") == type)
						return (RecyclerView) tab.getView().findViewById(R.id.rvMarketPlace);
		throw new AssertionError("no tab " + type);
	}

	private static List<SwapBidsInfo> rows(RecyclerView rv) {
		return ReflectionHelpers.getField(rv.getAdapter(), "mListSwapBids");
	}

	@Test
	public void tabsUnreadRefreshLoadMoreOpenAndDelete() throws Exception {
		Activity helper = Robolectric.buildActivity(Activity.class).setup().get();
		ChatFixture f = new ChatFixture(helper);
		// the oldest thing, on page 2, has a photo
		TestSupport.call(helper, f.swap(MarketFixture.newDeal(helper, f.ann, "Thing 0", MarketFixture.jpeg(helper)), f.lamp.getDealId()));
		for (int i = 1; i < 10; i++)
			TestSupport.call(helper, f.swap(ChatFixture.newDeal(helper, f.ann, "Thing " + i, "5"), f.lamp.getDealId()));
		Socket bob = ChatFixture.socket(f.bob, f.swapId);
		ChatFixture.send(bob, f.swapId, "swap", f.bob, f.ann, "Hi Ann");
		// The wait runs until Ann's swap chats show Bob's message, so the server has it before Bob
		// disconnects and Ann opens the app.
		TestSupport.await(() -> "Hi Ann".equals(ChatFixture.chats(helper, f.ann, "swap").get(0).getLatestMessage()));
		bob.disconnect();

		TestSupport.logIn(f.ann);
		DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, new Intent().putExtra("isGcm", true)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Bob's message gives an unread count of 1, which the drawer row at adapter position 3
		// shows.
		TestSupport.await(() -> App.getInstance().getMessageUnreadCount() == 1);
		RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.rvDrawer);
		assertEquals("1", ((TextView) drawer.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tvCount)).getText().toString());
		RecyclerView swaps = list(activity, 1);
		// Ten rows with no footer last means page 1 has fully loaded.
		TestSupport.await(() -> rows(swaps).size() == 10 && !rows(swaps).get(9).isFooter);
		// Seen status "0" marks the top swap, Bob's, as unread.
		assertEquals("0", rows(swaps).get(0).getSeenStatus());
		assertEquals("Bob Tester", ((TextView) swaps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle)).getText().toString());

		// load more: scrolling down brings page 2 (the 11th swap)
		swaps.scrollBy(0, 10000);
		TestSupport.await(() -> rows(swaps).size() == 11 && !rows(swaps).get(10).isFooter);
		Drawable.ConstantState noImage = activity.getResources().getDrawable(R.drawable.no_image).getConstantState();
		// Row 10 holds Thing 0; the wait ends when its photo replaces the no_image placeholder.
		TestSupport.await(() -> ((ImageView) MarketFixture.row(swaps, 10).findViewById(R.id.ivProductImage)).getDrawable().getConstantState() != noImage);

		// pull to refresh: page 1 again, replacing the rows
		SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(activity.findViewById(R.id.SwipeRefreshLayout), "mListener");
		refresh.onRefresh();
		TestSupport.await(() -> rows(swaps).size() == 10 && !rows(swaps).get(9).isFooter);
		for (int i = 0; i < 10; i++) // the rows' things have no photo, whichever row showed the photo before
			assertEquals(noImage, ((ImageView) MarketFixture.row(swaps, i).findViewById(R.id.ivProductImage)).getDrawable().getConstantState());

		// the row opens the chat in the drawer and counts as read
		swaps.scrollToPosition(0);
		// Idling after scrolling back lays out row 0, so its view holder exists for the click.
		shadowOf(Looper.getMainLooper()).idle();
		swaps.findViewHolderForAdapterPosition(0).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, App.getInstance().getMessageUnreadCount());
		// The click clears the app's unread count and sets the row's seen status to "1".
		assertEquals("1", rows(swaps).get(0).getSeenStatus());
		Fragment drawerItem = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
		assertTrue(drawerItem.getChildFragmentManager().findFragmentById(R.id.flRealContent) instanceof ChatFragment);
		// tbActionBar is a static field, so the title can be read straight from the class: the
		// chat shows the other person's name, and going back restores the Messages title.
		assertEquals("Bob Tester", DrawerActivity.tbActionBar.getTitle().toString());
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.drawer_messages), DrawerActivity.tbActionBar.getTitle().toString());

		// Bids tab, then a long press deletes the conversation
		RecyclerView bids = list(activity, 2);
		// The bids tab holds only Bob's bid conversation, f.bidId.
		TestSupport.await(() -> rows(bids).size() == 1 && !rows(bids).get(0).isFooter);
		assertEquals(f.bidId, rows(bids).get(0).getBidId());
		bids.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
		TestSupport.await(() -> rows(bids).isEmpty());
		// Checking the server's bid chats for Ann shows the conversation was deleted there, not
		// only dropped from the list.
		assertTrue(ChatFixture.chats(helper, f.ann, "bid").isEmpty());
	}
}
