/*
 * Checks the offer header that ChatActivity shows above a chat, mostly as Bob, and the screens it
 * opens: ChatSwapOffersActivity with its edit dialog for a swap, and the product details screen
 * for a bid. Each test builds a fresh ChatFixture, opens the chat with openChat and waits with
 * TestSupport.await for web service results to fill the header. Activities that the screens start
 * are built by hand from the recorded intents, and their results are handed back with
 * receiveResult, so each step of a flow runs in order. Prices show with a euro sign, and counts
 * are a number followed by a string resource.
 */
package com.syrodor.syrodor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.marketplace.MarketFixture;
import com.syrodor.syrodor.products.AddProductActivity;
import com.syrodor.syrodor.products.OtherProductJobsTest;
import com.syrodor.syrodor.products.ProductOthersDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The offer header of a chat, seen by Bob, who made the offers on Ann's bike. */
@RunWith(RobolectricTestRunner.class)
public class ChatOfferHeaderTest {

	/**
	 * The bare activity only gives the web service calls a context; each test gets its own users
	 * and offers.
	 */
	private final Activity mHelper = Robolectric.buildActivity(Activity.class).setup().get();
	private final ChatFixture f = new ChatFixture(mHelper);

	/**
	 * Reads a TextView by id as a plain string.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured as on a device
	public void swapHeaderShowsBothSidesAndTheOwnerEditsTheOffer() {
		// For Bob the "other" side is Ann's bike and the "my" side is his lamp.
		ActivityController<ChatActivity> chat = f.openChat(mHelper, f.bob, "swap", f.swapId);
		TestSupport.await(() -> text(chat.get(), R.id.tvNameOther).equals("Bike"));
		assertEquals("Lamp with a brass arm", text(chat.get(), R.id.tvNameMy));
		// Idling lets layout run, so the line and ellipsis counts below are measured.
		shadowOf(Looper.getMainLooper()).idle();
		// Titles and distances keep to one line; the long title ends in an ellipsis.
		for (int id : new int[] {R.id.tvNameOther, R.id.tvNameMy, R.id.tvDistanceOther, R.id.tvDistanceMy})
			assertEquals(1, ((TextView) chat.get().findViewById(id)).getLineCount());
		// The long lamp title does not fit on one line, so its first line ends in an ellipsis.
		assertTrue(((TextView) chat.get().findViewById(R.id.tvNameMy)).getLayout().getEllipsisCount(0) > 0);
		assertEquals("20\u20ac", text(chat.get(), R.id.tvPriceMy));
		assertEquals("100\u20ac", text(chat.get(), R.id.tvPriceOther));

		// Tapping the swap header starts the offers screen; the test builds it from that intent.
		chat.get().findViewById(R.id.llSwapLayoutHeader).performClick();
		Intent offersIntent = shadowOf(chat.get()).getNextStartedActivity();
		ChatSwapOffersActivity offers = Robolectric.buildActivity(ChatSwapOffersActivity.class, offersIntent).setup().get();
		// So far Bob has offered one product, the lamp.
		assertEquals("1 " + offers.getString(R.string.offer_by_you), text(offers, R.id.tvTotalMy));
		shadowOf(offers).clickMenuItem(R.id.mnu_edit);
		// The dialog shows once Bob's products have loaded, so the wait checks it is showing and
		// has its list.
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.rvMyProduct) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();

		// a new product, as AddProductActivity returns it, goes to the top of the dialog's list
		dialog.findViewById(R.id.ibAddProduct).performClick();
		Intent add = shadowOf(offers).getNextStartedActivity();
		assertEquals(AddProductActivity.class.getName(), add.getComponent().getClassName());
		// The radio is created through the web service first so it has a real deal id.
		ProductDetails radio = ChatFixture.newDeal(mHelper, f.bob, "Radio", "15");
		shadowOf(offers).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("ADDED_PRODUCT", radio));
		RecyclerView products = (RecyclerView) dialog.findViewById(R.id.rvMyProduct);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Radio", ((TextView) products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle)).getText().toString());
		// Only the lamp is ticked so far, giving 1; ticking the radio at the top makes 2.
		assertEquals("1 " + offers.getString(R.string.selected), ((TextView) dialog.findViewById(R.id.tvTotalProduct)).getText().toString());
		products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llMainLayout).performClick();
		assertEquals("2 " + offers.getString(R.string.selected), ((TextView) dialog.findViewById(R.id.tvTotalProduct)).getText().toString());
		// Swap saves the two ticked products as the new offer.
		dialog.findViewById(R.id.tvSwap).performClick();
		TestSupport.await(() -> text(offers, R.id.tvTotalMy).equals("2 " + offers.getString(R.string.offers_by_you)));
		// Lamp 20 plus radio 15 gives 35.
		assertEquals("35\u20ac", text(offers, R.id.tvTotalMyPrice));

		// Back finishes the offers screen with a result, which is handed to the chat by hand.
		offers.onBackPressed();
		shadowOf(chat.get()).receiveResult(offersIntent, shadowOf(offers).getResultCode(), shadowOf(offers).getResultIntent());
		// The header shows the summed price of 35 and one item beyond the first.
		TestSupport.await(() -> text(chat.get(), R.id.tvPriceMy).equals("35\u20ac"));
		assertEquals("+1 " + offers.getString(R.string.other_item), text(chat.get(), R.id.tvTotalItemsMy));
		chat.pause().stop().destroy();
	}

	/** Opens the swap's offers from the chat header, then their edit dialog with its first page. */
	private ChatSwapOffersActivity openEditDialog(ActivityController<ChatActivity> chat) {
		// Waiting for the bike's title makes sure the header has loaded before it is tapped.
		TestSupport.await(() -> text(chat.get(), R.id.tvNameOther).equals("Bike"));
		chat.get().findViewById(R.id.llSwapLayoutHeader).performClick();
		ChatSwapOffersActivity offers = Robolectric.buildActivity(ChatSwapOffersActivity.class, shadowOf(chat.get()).getNextStartedActivity()).setup().get();
		shadowOf(offers).clickMenuItem(R.id.mnu_edit);
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.rvMyProduct) != null);
		// Idling binds the dialog's first rows before the caller clicks them.
		shadowOf(Looper.getMainLooper()).idle();
		return offers;
	}

	@Test
	public void aLaterPageOfTheEditDialogKeepsTheTicksGiven() {
		// Ten newer products fill page 1 and push the older lamp onto page 2.
		for (int i = 0; i < 10; i++)
			ChatFixture.newDeal(mHelper, f.bob, "Thing " + i, "5");
		ActivityController<ChatActivity> chat = f.openChat(mHelper, f.bob, "swap", f.swapId);
		ChatSwapOffersActivity offers = openEditDialog(chat);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView selected = (TextView) dialog.findViewById(R.id.tvTotalProduct);
		RecyclerView products = (RecyclerView) dialog.findViewById(R.id.rvMyProduct);

		// page 1 holds the ten things, the offered lamp comes on page 2; Bob ticks a thing first
		products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llMainLayout).performClick();
		assertEquals("1 " + offers.getString(R.string.selected), selected.getText().toString());
		// Scrolling far down loads page 2, where the lamp is already ticked, so the count rises to
		// 2 with no further tap.
		products.scrollBy(0, 10000);
		TestSupport.await(() -> ("2 " + offers.getString(R.string.selected)).equals(selected.getText().toString()));
		// Saving keeps the ticks from both pages, giving two offers.
		dialog.findViewById(R.id.tvSwap).performClick();
		TestSupport.await(() -> text(offers, R.id.tvTotalMy).equals("2 " + offers.getString(R.string.offers_by_you)));
		chat.pause().stop().destroy();
	}

	@Test
	public void bidHeaderShowsTheProductAndOpensIt() {
		ActivityController<ChatActivity> chat = f.openChat(mHelper, f.bob, "bid", f.bidId);
		// The bid header shows the bike that Bob bid on.
		TestSupport.await(() -> text(chat.get(), R.id.tvNameBids).equals("Bike"));
		assertEquals("100\u20ac", text(chat.get(), R.id.tvPriceBids));

		chat.get().findViewById(R.id.rlBidsLayoutHeader).performClick();
		Intent details = shadowOf(chat.get()).getNextStartedActivity();
		assertEquals(ProductOthersDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details screen gets the bike itself, read here by its deal id.
		assertEquals(f.bike.getDealId(), ((ProductDetails) details.getParcelableExtra("SELECTED_PRODUCT")).getDealId());
		chat.pause().stop().destroy();
	}

	@Test
	public void aProductAddedOnTopIsNotShownTickedForTheOneBelow() {
		// the offered lamp is Bob's oldest product, on the second page, so the first page has no ticks
		for (int i = 0; i < 10; i++)
			ChatFixture.newDeal(mHelper, f.bob, "Pot " + i, "5");
		ActivityController<ChatActivity> chat = f.openChat(mHelper, f.bob, "swap", f.swapId);
		ChatSwapOffersActivity offers = openEditDialog(chat);
		Dialog dialog = ShadowDialog.getLatestDialog();
		RecyclerView products = (RecyclerView) dialog.findViewById(R.id.rvMyProduct);
		// Bob ticks the first pot before the radio is added above it.
		products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llMainLayout).performClick();

		dialog.findViewById(R.id.ibAddProduct).performClick();
		ProductDetails radio = ChatFixture.newDeal(mHelper, f.bob, "Radio", "15");
		shadowOf(offers).receiveResult(shadowOf(offers).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("ADDED_PRODUCT", radio));
		shadowOf(Looper.getMainLooper()).idle();
		// After the radio is inserted at the top, row 0 is the radio, which shows unticked
		// although the pot that was there before was ticked.
		assertFalse(((CheckBox) products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_box)).isChecked());
		chat.pause().stop().destroy();
	}

	@Test
	public void offeredProductWithoutAPlaceShowsNoDistance() throws Exception {
		// Bob offers six products for the bike, the last with no place; Ann scrolls down to it
		String ids = f.lamp.getDealId();
		for (int i = 0; i < 4; i++)
			ids += "," + ChatFixture.newDeal(mHelper, f.bob, "Pot " + i, "5").getDealId();
		// The sixth product, a rug, comes from another test's helper and has no place.
		ids += "," + OtherProductJobsTest.newDeal(mHelper, f.bob, "Rug", "5", 0, "", "").getDealId();
		// edit_product_to_swap sets the swap's offered products to the six listed ids.
		SwapBidsInfo edit = new SwapBidsInfo();
		edit.setURL("http://api.tradeapp.example/?c=deal&func=edit_product_to_swap");
		edit.setUserId(f.bob.getUserId());
		edit.setSwapId(f.swapId);
		edit.setProductId(ids);
		assertEquals("SUCCESS", TestSupport.call(mHelper, edit).getStatusMsg());
		ActivityController<ChatActivity> chat = f.openChat(mHelper, f.ann, "swap", f.swapId);
		// Waiting for any title shows that the header has loaded before it is tapped.
		TestSupport.await(() -> text(chat.get(), R.id.tvNameOther).length() > 0);
		chat.get().findViewById(R.id.llSwapLayoutHeader).performClick();
		ChatSwapOffersActivity offers = Robolectric.buildActivity(ChatSwapOffersActivity.class, shadowOf(chat.get()).getNextStartedActivity()).setup().get();
		RecyclerView others = offers.findViewById(R.id.rvOthersProduct);
		// Rows 0 to 4 are reached first, in order, as Ann scrolling down would reach them.
		for (int i = 0; i < 5; i++)
			MarketFixture.row(others, i);
		assertEquals("Rug", ((TextView) MarketFixture.row(others, 5).findViewById(R.id.tvTitle)).getText().toString());
		// A product without a place shows an empty distance.
		assertEquals("", ((TextView) MarketFixture.row(others, 5).findViewById(R.id.tvDistance)).getText().toString());
		chat.pause().stop().destroy();
	}
}
