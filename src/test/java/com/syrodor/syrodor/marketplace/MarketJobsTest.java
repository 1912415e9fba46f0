package com.syrodor.syrodor.marketplace;

import static com.syrodor.syrodor.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.products.AddProductActivity;
import com.syrodor.syrodor.products.ProductOthersDetailsActivity;
import com.syrodor.syrodor.products.ProductOwnDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: the marketplace and my products, DrawerActivity's first two items. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void marketplaceListsNearbyDealsRefreshesLoadsMoreAndOpensOne() {
		RegistrationRequesResponse seller = TestSupport.register(mActivity, "Sam", TestSupport.uniqueEmail());
		for (int i = 0; i < 10; i++)
			MarketFixture.newDeal(mActivity, seller, "Bike " + i);
		MarketFixture.newDeal(mActivity, seller, "Bike 10", MarketFixture.jpeg(mActivity));
		TestSupport.logIn(TestSupport.register(mActivity, "Bo", TestSupport.uniqueEmail()));
		MarketFixture.setDeviceLocation(60.91, 10.75);

		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView rv = drawer.findViewById(R.id.rvMarketPlace);
		await(() -> rv.getAdapter().getItemCount() == 10 && rv.getAdapter().getItemViewType(9) == 1);
		View row = MarketFixture.row(rv, 0);
		assertEquals("Bike 10", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("25 €", ((TextView) row.findViewById(R.id.tvPrice)).getText().toString());
		// the deal lies at the device's location, 111 km from the buyer's home
		assertEquals("0 " + drawer.getString(R.string.km_away), ((TextView) row.findViewById(R.id.tvDistance)).getText().toString());
		Drawable.ConstantState noImage = drawer.getResources().getDrawable(R.drawable.no_image).getConstantState();
		await(() -> ((ImageView) row.findViewById(R.id.ivProductImage)).getDrawable().getConstantState() != noImage); // the photo, not the placeholder

		MarketFixture.newDeal(mActivity, seller, "Bike new");
		MarketFixture.pullToRefresh(drawer);
		await(() -> rv.getAdapter().getItemCount() == 10 && "Bike new".equals(MarketFixture.title(rv, 0)));

		rv.scrollBy(0, 10000);
		await(() -> rv.getAdapter().getItemCount() > 10 && rv.getAdapter().getItemViewType(rv.getAdapter().getItemCount() - 1) == 1);
		assertEquals("Bike 0", MarketFixture.title(rv, 11));

		MarketFixture.row(rv, 0).performClick();
		Intent started = shadowOf(drawer).getNextStartedActivity();
		assertEquals(ProductOthersDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Bike new", ((ProductDetails) started.getParcelableExtra("SELECTED_PRODUCT")).getTitle());
	}

	@Test
	public void myProductsListsOwnDealsLoadsMoreAddsAndOpensOne() {
		RegistrationRequesResponse seller = TestSupport.register(mActivity, "Kim", TestSupport.uniqueEmail());
		for (int i = 0; i < 11; i++)
			MarketFixture.newDeal(mActivity, seller, "Lamp " + i);
		TestSupport.logIn(seller);

		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView drawerItems = drawer.findViewById(R.id.rvDrawer);
		drawerItems.findViewHolderForAdapterPosition(2).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView rv = drawer.findViewById(R.id.rvMarketPlace);
		await(() -> rv.getAdapter().getItemCount() == 10 && rv.getAdapter().getItemViewType(9) == 1);
		View row = MarketFixture.row(rv, 0);
		assertEquals("Lamp 10", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("0 " + drawer.getString(R.string.bids_text), ((TextView) row.findViewById(R.id.tvBidCount)).getText().toString());

		rv.scrollBy(0, 10000);
		await(() -> rv.getAdapter().getItemCount() == 11 && rv.getAdapter().getItemViewType(10) == 1);
		assertEquals("Lamp 0", MarketFixture.title(rv, 10));

		MarketFixture.row(rv, 0).performClick();
		Intent started = shadowOf(drawer).getNextStartedActivity();
		assertEquals(ProductOwnDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Lamp 10", ((ProductDetails) started.getParcelableExtra("SELECTED_PRODUCT")).getTitle());

		View add = drawer.findViewById(R.id.ibAddProduct);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		started = shadowOf(drawer).getNextStartedActivity();
		assertEquals(AddProductActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("AddEditType", 0));
	}
}
