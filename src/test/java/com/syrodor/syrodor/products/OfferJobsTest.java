/*
 * Robolectric tests of the swap and buy offers on someone else's product, using signIn and newDeal
 * from OtherProductJobsTest. openOwnersDeal sets mOwner and mDeal to Bob's "Red bike" deal and
 * opens it. It has to run before chatOpened, which reads both fields. chatOpened checks the chat
 * intent the offer started and then asks the server for the owner's list of that kind of offer. It
 * confirms that the chat belongs to the offer just made.
 */
package com.syrodor.syrodor.products;

import static com.syrodor.syrodor.products.OtherProductJobsTest.newDeal;
import static com.syrodor.syrodor.products.OtherProductJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.DealList;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.bean.SwapProductInfo;
import com.syrodor.syrodor.chat.ChatActivity;
import com.syrodor.syrodor.common.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Offering a swap or to buy from someone else's product. */
@RunWith(RobolectricTestRunner.class)
public class OfferJobsTest {

	/**
	 * Each test gets a fresh BaseActivity, used to register users, create deals and launch the
	 * product screen.
	 */
	private final BaseActivity mHost = Robolectric.buildActivity(BaseActivity.class).setup().get();
	private RegistrationRequesResponse mOwner;
	private ProductDetails mDeal;

	private ProductOthersDetailsActivity openOwnersDeal() throws Exception {
		mOwner = TestSupport.register(mHost, "Bob", TestSupport.uniqueEmail());
		// The deal costs 120 and has one photo, and it is created after the test has signed in its
		// own buyer.
		mDeal = newDeal(mHost, mOwner, "Red bike", "120", 1);
		return openDeal();
	}

	private ProductOthersDetailsActivity openDeal() {
		// Launching by deal id alone, with the three remaining arguments null, leaves the screen
		// to load the deal itself. The await waits for its title to appear.
		ProductOthersDetailsActivity.launch(mHost, mDeal.getDealId(), null, null, null);
		ProductOthersDetailsActivity product = Robolectric.buildActivity(ProductOthersDetailsActivity.class,
				shadowOf(mHost).getNextStartedActivity()).setup().get();
		TestSupport.await(() -> "Red bike".equals(OtherProductJobsTest.text(product, R.id.tvTitle)));
		return product;
	}

	/** The chat the offer opened, and the owner's list of that kind of offers on the deal. */
	private SwapBidsInfo chatOpened(Activity from, String type) {
		Intent chat = shadowOf(from).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// swapOrBidType is either "swap" or "bid" here. The same string also picks the list
		// function, get_list_swap or get_list_bid.
		assertEquals(type, chat.getStringExtra("swapOrBidType"));
		SwapBidsInfo info = chat.getParcelableExtra("SwapBidsInfo");
		assertEquals(mOwner.getUserId(), info.getFromId());

		DealList offers = new DealList();
		offers.setURL("http://api.tradeapp.example/?c=deal&func=get_list_" + type);
		offers.setUserId(mOwner.getUserId());
		offers.setDealId(mDeal.getDealId());
		offers.setPage(1);
		// The first offer in the owner's list must be the one made by this test, since the deal is
		// new and has no other offers.
		SwapBidsInfo offer = TestSupport.call(mHost, offers).getListDeal().get(0);
		// A swap offer is compared by swap id and a bid by bid id. The other id is not checked.
		assertEquals(type.equals("swap") ? offer.getSwapId() : offer.getBidId(),
				type.equals("swap") ? info.getSwapId() : info.getBidId());
		return info;
	}

	/** The swap dialog, once get_list_deal has answered and it shows. */
	private static Dialog swapDialog(ProductOthersDetailsActivity product) {
		product.findViewById(R.id.tvSwap).performClick();
		// The dialog appears only after the user's own products have been fetched, so the wait
		// also requires rvMyProduct to be present.
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.rvMyProduct) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static void tick(Dialog dialog, int row) {
		RecyclerView products = dialog.findViewById(R.id.rvMyProduct);
		// Rows are addressed by child position, so they have to be laid out, which the callers
		// make sure of by awaiting the child count first.
		products.getChildAt(row).findViewById(R.id.llMainLayout).performClick();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void swapOfferListsMyProductsCountsTheTickedOnesAndOpensItsChat() throws Exception {
		RegistrationRequesResponse me = signIn(mHost, "Ann");
		newDeal(mHost, me, "Lamp", "30", 1);
		// Lamp costs 30 and Chair costs 45.5.
		newDeal(mHost, me, "Chair", "45.5", 0);
		ProductOthersDetailsActivity product = openOwnersDeal();

		Dialog dialog = swapDialog(product);
		TestSupport.await(() -> ((RecyclerView) dialog.findViewById(R.id.rvMyProduct)).getChildCount() == 2);
		tick(dialog, 0);
		tick(dialog, 1);
		// With both rows ticked the total is 30 + 45.5 = 75.5. Unticking row 0 leaves "30.0 EUR",
		// so row 0 is Chair and row 1 is Lamp, and the total is printed with a decimal place.
		assertEquals("2 selected", text(dialog, R.id.tvTotalProduct));
		assertEquals("75.5 EUR", text(dialog, R.id.tvTotalPrice));
		tick(dialog, 0);
		assertEquals("1 selected", text(dialog, R.id.tvTotalProduct));
		assertEquals("30.0 EUR", text(dialog, R.id.tvTotalPrice));

		dialog.findViewById(R.id.tvSwap).performClick();
		TestSupport.await(() -> shadowOf(product).peekNextStartedActivity() != null);
		SwapBidsInfo swap = chatOpened(product, "swap");

		// The swap offers the ticked product only.
		SwapBidsInfo mine = new SwapBidsInfo();
		mine.setURL("http://api.tradeapp.example/?c=deal&func=get_product_in_swap");
		mine.setUserId(me.getUserId());
		mine.setSwapId(swap.getSwapId());
		// The swap holds only the product still ticked, which is Lamp.
		List<SwapProductInfo> offered = TestSupport.call(mHost, mine).getListSwapDetails();
		assertEquals(1, offered.size());
		assertEquals("Lamp", offered.get(0).getTitle());
	}

	@Test
	public void swapOfferWithoutProductsOffersToAddOne() throws Exception {
		RegistrationRequesResponse me = signIn(mHost, "Cid");
		ProductOthersDetailsActivity product = openOwnersDeal();

		Dialog dialog = swapDialog(product);
		// With no products of their own, the user gets a panel offering to add one instead of a
		// list.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlAddNewProduct).getVisibility());
		dialog.findViewById(R.id.btnAddProduct).performClick();
		Intent add = shadowOf(product).getNextStartedActivity();
		assertEquals(AddProductActivity.class.getName(), add.getComponent().getClassName());

		// The test creates the product itself and hands it back as ADDED_PRODUCT, standing in for
		// the add screen's result.
		ProductDetails added = newDeal(mHost, me, "Lamp", "30", 0);
		shadowOf(product).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("ADDED_PRODUCT", added));
		TestSupport.await(() -> ((RecyclerView) dialog.findViewById(R.id.rvMyProduct)).getChildCount() == 1);
		// Once a product exists the add panel is hidden and the list shows its one row.
		assertEquals(View.GONE, dialog.findViewById(R.id.rlAddNewProduct).getVisibility());
		tick(dialog, 0);

		// One more added on top of the list leaves the ticked product ticked.
		dialog.findViewById(R.id.ibAddProduct).performClick();
		add = shadowOf(product).getNextStartedActivity();
		ProductDetails radio = newDeal(mHost, me, "Radio", "15", 0);
		shadowOf(product).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("ADDED_PRODUCT", radio));
		// Radio's arrival makes two rows. The offer still holds only Lamp, so the tick followed
		// the product and not its row position.
		TestSupport.await(() -> ((RecyclerView) dialog.findViewById(R.id.rvMyProduct)).getChildCount() == 2);
		dialog.findViewById(R.id.tvSwap).performClick();
		TestSupport.await(() -> shadowOf(product).peekNextStartedActivity() != null);
		SwapBidsInfo mine = new SwapBidsInfo();
		mine.setURL("http://api.tradeapp.example/?c=deal&func=get_product_in_swap");
		mine.setUserId(me.getUserId());
		mine.setSwapId(chatOpened(product, "swap").getSwapId());
		List<SwapProductInfo> offered = TestSupport.call(mHost, mine).getListSwapDetails();
		assertEquals(1, offered.size());
		assertEquals("Lamp", offered.get(0).getTitle());
	}

	@Test
	public void buyOfferOpensTheChatOfItsBid() throws Exception {
		signIn(mHost, "Dan");
		ProductOthersDetailsActivity product = openOwnersDeal();

		product.findViewById(R.id.tvBuy).performClick();
		TestSupport.await(() -> shadowOf(product).peekNextStartedActivity() != null);
		// A buy opens the chat of the new bid, and that bid must point at the deal that was
		// bought.
		SwapBidsInfo info = chatOpened(product, "bid");
		assertEquals(mDeal.getDealId(), info.getDealId());
	}
}
