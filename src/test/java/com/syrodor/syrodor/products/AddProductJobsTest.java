/*
 * Robolectric tests that drive adding, editing and deleting a product through the real screens.
 * Each test logs a user in, opens the next screen from the intent the previous one started, and
 * returns results with receiveResult. It then checks both the screen and the server's record
 * through TestSupport.call. The geocoder shadow set on the class answers the current-location and
 * typed-place lookups from the places a test registers. The helpers read
 * ShadowDialog.getLatestDialog, so each one has to run straight after the click that opens its
 * dialog.
 */
package com.syrodor.syrodor.products;

import static com.syrodor.syrodor.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.MyProducts;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.imageloader.LocalImageLoader;
import com.syrodor.syrodor.marketplace.MarketFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import javax.imageio.ImageIO;

import eu.janmuller.android.simplecropimage.CropImage;

/** Adding a product from My products, and editing and deleting one from its own details. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddProductGeocoderShadow.class)
public class AddProductJobsTest {

	/**
	 * JUnit builds a new instance for every test, so each test gets its own plain Activity to use
	 * as the context for registering users and calling the API outside the screens being tested.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void addProductWithPhotosTypeLocationAndPhoneHeadsMyProducts() {
		TestSupport.logIn(TestSupport.register(mActivity, "Ida", TestSupport.uniqueEmail()));
		// The shadow's getFromLocation returns the first registered place for any position. The
		// current location therefore resolves to Grünerløkka, and only the second place contains
		// "storg" for the typed lookup later.
		MarketFixture.setDeviceLocation(59.92, 10.76);
		AddProductGeocoderShadow.place("Thorvald Meyers gate 1, Oslo", "Grünerløkka", "Oslo", "0552", 59.92, 10.76);
		AddProductGeocoderShadow.place("Storgata 1, Oslo", null, "Oslo", "0155", 59.91, 10.75);
		ActivityController<DrawerActivity> controller = myProducts();
		DrawerActivity drawer = controller.get();
		RecyclerView rv = drawer.findViewById(R.id.rvMarketPlace);
		drawer.findViewById(R.id.ibAddProduct).performClick();
		Intent addIntent = shadowOf(drawer).getNextStartedActivity();
		// The drawer is paused and stopped, as it would be behind the add screen, so that the
		// later restart().start().resume() takes it through its return path.
		controller.pause().stop();
		AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class, addIntent).setup().get();

		// Pressing Done with nothing filled in sets errors on the title and the location and opens
		// no dialog, so validation stops the save before any request is sent.
		shadowOf(add).clickMenuItem(R.id.mnu_done);
		assertNotNull(((EditText) add.findViewById(R.id.etTitle)).getError());
		assertNotNull(((TextView) add.findViewById(R.id.tvLocation)).getError());
		assertNull(ShadowDialog.getLatestDialog());

		// Three gallery picks and one camera shot fill four photo children, and the fourth child's
		// add label is then hidden. Removing the second photo brings that label back, which leaves
		// the 3 photos asserted at the save.
		pickFromGallery(add, addPhotoTile(add));
		takeWithCamera(add);
		pickFromGallery(add, addPhotoTile(add));
		pickFromGallery(add, addPhotoTile(add));
		ViewGroup photos = (ViewGroup) ((ViewGroup) add.findViewById(R.id.hlvPhotos)).getChildAt(0);
		assertEquals(4, photos.getChildCount());
		assertEquals(View.GONE, photos.getChildAt(3).findViewById(R.id.tvAddPhoto).getVisibility());
		photos.getChildAt(1).findViewById(R.id.ivRemovePhoto).performClick();
		assertEquals(View.VISIBLE, photos.getChildAt(3).findViewById(R.id.tvAddPhoto).getVisibility());

		((Spinner) add.findViewById(R.id.spnCategory)).setSelection(3);
		((Spinner) add.findViewById(R.id.spnSyroDor)).setSelection(3);
		// Idling the main looper runs the spinners' selection callbacks. Only after they have run
		// does the price field hold "0".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", ((EditText) add.findViewById(R.id.etPrice)).getText().toString());
		((EditText) add.findViewById(R.id.etTitle)).setText("Sofa");
		((EditText) add.findViewById(R.id.etDescription)).setText("Green, three seats");
		((EditText) add.findViewById(R.id.etCurrency)).setText("EUR");
		((EditText) add.findViewById(R.id.atvPhone)).setText("12345678");

		TextView location = add.findViewById(R.id.tvLocation);
		// Home location fills in "Main street 1" straight away. The current location goes through
		// the geocoder asynchronously, so the test awaits "Grünerløkka, Oslo, 0552", which is
		// built from the sub-locality, locality and postal code.
		chooseLocation(add, R.id.tvHomeLocation);
		assertEquals("Main street 1", location.getText().toString());
		chooseLocation(add, R.id.tvCurrentLocation);
		await(() -> location.getText().toString().equals("Grünerløkka, Oslo, 0552"));
		// Others starts LocationActivity. Typing "storg" matches only "Storgata 1, Oslo" through
		// the shadow's case-insensitive contains, which gives an adapter count of 1.
		chooseLocation(add, R.id.tvOthers);
		Intent locationIntent = shadowOf(add).getNextStartedActivity();
		LocationActivity locationActivity = Robolectric.buildActivity(LocationActivity.class, locationIntent).setup().get();
		AutoCompleteTextView atvLocation = locationActivity.findViewById(R.id.atvLocation);
		atvLocation.setText("storg");
		await(() -> atvLocation.getAdapter() != null && atvLocation.getAdapter().getCount() == 1);
		atvLocation.showDropDown();
		// Letting 100 ms pass on the looper gives the drop-down popup time to show before its
		// first row is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		assertTrue(locationActivity.isFinishing());
		// Choosing a row finishes LocationActivity, and its result intent has to be passed back by
		// hand so that the add screen fills in the address.
		shadowOf(add).receiveResult(locationIntent, Activity.RESULT_OK, shadowOf(locationActivity).getResultIntent());
		assertEquals("Storgata 1, Oslo", location.getText().toString());

		shadowOf(add).clickMenuItem(R.id.mnu_done);
		// The save reply arrives in a dialog that must be acknowledged before the result intent is
		// read.
		clickOk();
		Intent result = shadowOf(add).getResultIntent();
		ProductDetails added = result.getParcelableExtra("ADDED_PRODUCT");
		assertEquals(3, added.getListDealPhotos().size());
		assertEquals("0", added.getPrice());
		assertEquals("no", added.getIsSwap());
		assertEquals("12345678", added.getPhone());
		assertEquals("Storgata 1, Oslo", added.getProductAddress());
		// The latitude comes from the Storgata place (59.91), not from the device position
		// (59.92), so the place typed last wins.
		assertEquals("59.91", added.getLatitude());

		// The result goes back to the drawer before it resumes, so the list already holds the new
		// row when it is shown again.
		shadowOf(drawer).receiveResult(addIntent, Activity.RESULT_OK, result);
		controller.restart().start().resume();
		assertEquals(1, rv.getAdapter().getItemCount());
		assertEquals("Sofa", MarketFixture.title(rv, 0));
	}

	@Test
	public void editChangesPhotosAndTitleThenDeleteAfterConfirmationEmptiesMyProducts() {
		RegistrationRequesResponse seller = TestSupport.register(mActivity, "Eva", TestSupport.uniqueEmail());
		// The deal is created with one photo, and that photo's id is kept so the test can later
		// show that it was replaced rather than kept.
		String oldPhotoId = MarketFixture.newDeal(mActivity, seller, "Desk", MarketFixture.jpeg(mActivity)).getListDealPhotos().get(0).getImageId();
		TestSupport.logIn(seller);
		ActivityController<DrawerActivity> controller = myProducts();
		DrawerActivity drawer = controller.get();
		RecyclerView rv = drawer.findViewById(R.id.rvMarketPlace);
		MarketFixture.row(rv, 0).performClick();
		Intent ownIntent = shadowOf(drawer).getNextStartedActivity();
		controller.pause().stop();
		ProductOwnDetailsActivity own = Robolectric.buildActivity(ProductOwnDetailsActivity.class, ownIntent).setup().get();

		shadowOf(own).clickMenuItem(R.id.mnu_edit);
		Intent editIntent = shadowOf(own).getNextStartedActivity();
		AddProductActivity edit = Robolectric.buildActivity(AddProductActivity.class, editIntent).setup().get();
		assertEquals("Desk", ((EditText) edit.findViewById(R.id.etTitle)).getText().toString());
		ViewGroup images = edit.findViewById(R.id.llImages);
		// With one existing photo the image strip holds two children. Clicking the view with id
		// 1234 in the first child removes the photo, and the pick from rlAddPhotoEdit adds one
		// asynchronously, hence the await.
		assertEquals(2, images.getChildCount());
		images.getChildAt(0).findViewById(1234).performClick();
		assertEquals(1, images.getChildCount());
		pickFromGallery(edit, edit.findViewById(R.id.rlAddPhotoEdit));
		await(() -> images.getChildCount() == 2);
		((EditText) edit.findViewById(R.id.etTitle)).setText("Oak desk");
		((EditText) edit.findViewById(R.id.etCurrency)).setText("NOK");
		shadowOf(edit).clickMenuItem(R.id.mnu_done);
		clickOk();
		// The edit result is sent to the details screen, whose first fragment must then show the
		// new title and the single photo without reloading.
		shadowOf(own).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		View info = own.getSupportFragmentManager().getFragments().get(0).getView();
		assertEquals("Oak desk", ((TextView) info.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(1, ((ViewGroup) info.findViewById(R.id.llImages)).getChildCount());

		MyProducts mine = new MyProducts();
		mine.setURL("http://api.tradeapp.example/?c=deal&func=get_list_deal");
		mine.setUserId(seller.getUserId());
		mine.setPage(1);
		// Reading My products from the server confirms that the edit was saved: new title, NOK
		// currency, one photo with a different image id.
		ProductDetails saved = TestSupport.call(mActivity, mine).getProductList().get(0);
		assertEquals("Oak desk", saved.getTitle());
		assertEquals("NOK", saved.getCurrency());
		assertEquals(1, saved.getListDealPhotos().size());
		assertNotEquals(oldPhotoId, saved.getListDealPhotos().get(0).getImageId());

		shadowOf(own).clickMenuItem(R.id.mnu_edit);
		editIntent = shadowOf(own).getNextStartedActivity();
		edit = Robolectric.buildActivity(AddProductActivity.class, editIntent).setup().get();
		// The second edit screen shows NOK, which proves it was filled from the edited deal and
		// not from the first copy.
		assertEquals("NOK", ((EditText) edit.findViewById(R.id.etCurrency)).getText().toString());
		edit.findViewById(R.id.btnDelete).performClick();
		// Delete asks for confirmation first. The positive button sends the request, and clickOk
		// then acknowledges the reply.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		clickOk();
		shadowOf(own).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		// The edit screen's delete result makes the details screen finish, and the drawer then has
		// to reload to an empty list, both on screen and on the server.
		assertTrue(own.isFinishing());
		shadowOf(drawer).receiveResult(ownIntent, Activity.RESULT_OK, shadowOf(own).getResultIntent());
		controller.restart().start().resume();
		assertEquals(0, rv.getAdapter().getItemCount());
		assertEquals(0, TestSupport.call(mActivity, mine).getProductList().size());
	}

	@Test
	public void aSaveThatFailsCanBeTriedAgain() {
		RegistrationRequesResponse seller = TestSupport.register(mActivity, "Ulf", TestSupport.uniqueEmail());
		TestSupport.logIn(seller);
		ProductDetails stool = MarketFixture.newDeal(mActivity, seller, "Stool");
		// AddEditType 2 with SELECTED_PRODUCT opens the screen in edit mode directly, without
		// going through My products.
		AddProductActivity edit = Robolectric.buildActivity(AddProductActivity.class, new Intent(mActivity, AddProductActivity.class)
				.putExtra("AddEditType", 2).putExtra("SELECTED_PRODUCT", stool)).setup().get();
		ProductDetails delete = new ProductDetails();
		delete.setURL("http://api.tradeapp.example/?c=deal&func=delete_deal");
		delete.setUserId(seller.getUserId());
		delete.setDealId(stool.getDealId());
		// The deal is deleted on the server after the screen has loaded it, so every save is
		// answered with "Unknown deal".
		TestSupport.call(mActivity, delete);
		// Two rounds prove that a failed save leaves the screen able to send again and to show the
		// same error.
		for (int i = 0; i < 2; i++) {
			shadowOf(edit).clickMenuItem(R.id.mnu_done);
			clickOk();
			assertEquals("Unknown deal", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		}
	}

	@Test
	public void aRotationKeepsThePickedPhotoAndLocation() {
		TestSupport.logIn(TestSupport.register(mActivity, "Rut", TestSupport.uniqueEmail()));
		ActivityController<AddProductActivity> controller = Robolectric.buildActivity(AddProductActivity.class,
				new Intent(mActivity, AddProductActivity.class).putExtra("AddEditType", 1)).setup();
		AddProductActivity add = controller.get();
		pickFromGallery(add, addPhotoTile(add));
		chooseLocation(add, R.id.tvHomeLocation);
		// recreate() rebuilds the activity as a rotation would. Idling then lets the restored
		// state reach the views before the test reads them.
		add = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Main street 1", ((TextView) add.findViewById(R.id.tvLocation)).getText().toString());
		ViewGroup photos = (ViewGroup) ((ViewGroup) add.findViewById(R.id.hlvPhotos)).getChildAt(0);
		// Two children remain after the rotation, the same as after the one gallery pick before
		// it, so the picked photo survived.
		assertEquals(2, photos.getChildCount());
		((Spinner) add.findViewById(R.id.spnCategory)).setSelection(2);
		((EditText) add.findViewById(R.id.etTitle)).setText("Lamp");
		((EditText) add.findViewById(R.id.etPrice)).setText("5");
		shadowOf(add).clickMenuItem(R.id.mnu_done);
		clickOk();
		ProductDetails added = shadowOf(add).getResultIntent().getParcelableExtra("ADDED_PRODUCT");
		assertEquals(1, added.getListDealPhotos().size());
		// With home location chosen before the rotation, the saved product still carries latitude
		// 59.91.
		assertEquals("59.91", added.getLatitude());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as fast as a device
	public void fullSizePhotosKeptInMemoryStayWithinTheLoadersShare() throws Exception {
		// Camera-sized photos, decoded at full size as a turned photo is
		LocalImageLoader loader = App.getInstance().getLocalImageLoader();
		// A 4000×4000 PNG is written to a temporary file, so each decode is camera-sized.
		File photo = File.createTempFile("photo", ".png");
		photo.deleteOnExit();
		ImageIO.write(new BufferedImage(4000, 4000, BufferedImage.TYPE_INT_RGB), "png", photo);
		Bitmap first = loader.getBitmapFromMemCache(photo.getPath(), 1);
		// together with the first they are more than an eighth of the heap
		long photos = Runtime.getRuntime().maxMemory() / 8 / first.getByteCount();
		for (int i = 0; i < photos; i++) {
			File copy = File.createTempFile("photo", ".png");
			copy.deleteOnExit();
			// Each copy has its own path, so the loader caches it under a separate key rather than
			// returning the first bitmap.
			Files.copy(photo.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			loader.getBitmapFromMemCache(copy.getPath(), 1);
		}
		// A new instance for the first path shows that the first bitmap was evicted instead of
		// being kept beyond the cache's share.
		assertNotSame(first, loader.getBitmapFromMemCache(photo.getPath(), 1));
	}

	/** Opens My products from the drawer and waits for its first page (or its empty row). */
	static ActivityController<DrawerActivity> myProducts() {
		ActivityController<DrawerActivity> controller = Robolectric.buildActivity(DrawerActivity.class).setup();
		DrawerActivity drawer = controller.get();
		// Idling lets the drawer's list lay out before the row at adapter position 2 is looked up
		// and clicked.
		shadowOf(Looper.getMainLooper()).idle();
		((RecyclerView) drawer.findViewById(R.id.rvDrawer)).findViewHolderForAdapterPosition(2).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView rv = drawer.findViewById(R.id.rvMarketPlace);
		// The wait ends once the list has rows and its last row is of a view type other than 2.
		await(() -> rv.getAdapter().getItemCount() > 0 && rv.getAdapter().getItemViewType(rv.getAdapter().getItemCount() - 1) != 2);
		return controller;
	}

	private static View addPhotoTile(AddProductActivity add) {
		ViewGroup photos = (ViewGroup) ((ViewGroup) add.findViewById(R.id.hlvPhotos)).getChildAt(0);
		// The add label sits on the strip's last child, so the helper always clicks the newest add
		// tile.
		return photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.tvAddPhoto);
	}

	/** The photo menu's gallery choice, a picked image, and its crop. */
	static void pickFromGallery(Activity activity, View addPhoto) {
		addPhoto.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		// nanoTime makes each Uri unique, so repeated picks register separate streams on the
		// shadow content resolver.
		Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		try {
			shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(MarketFixture.jpeg(activity)));
		} catch (FileNotFoundException e) {
			throw new AssertionError(e);
		}
		// The picked image comes back in the result's data Uri, and handling it starts the crop
		// that crop() then completes.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		crop(activity);
	}

	private static void takeWithCamera(AddProductActivity add) {
		// The provider is registered under the "media" authority. When the camera intent's file
		// output is scanned, the provider answers with that file's own Uri.
		Robolectric.setupContentProvider(AddProductMediaProvider.class, "media");
		addPhotoTile(add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
		Intent capture = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The JPEG is written at the EXTRA_OUTPUT path, where the screen expects the camera to
		// have saved it. The result then carries no data intent.
		MarketFixture.jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
		crop(add);
	}

	private static void crop(Activity activity) {
		Intent cropIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
		// CropImage is only created, not started or resumed. Its result code and intent are then
		// passed back to the screen as they stand.
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).create().get();
		shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	private static void chooseLocation(AddProductActivity add, int choice) {
		add.findViewById(R.id.tvLocation).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	/** Waits for the reply's message and acknowledges it. */
	static void clickOk() {
		// The reply comes from a network call, so the helper waits until the latest dialog is a
		// showing AlertDialog. Idling after the click runs whatever that dismissal queues.
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
