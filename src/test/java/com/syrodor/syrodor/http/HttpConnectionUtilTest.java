/*
 * Sends local files through four upload calls: a profile photo, a new deal with two photos, an
 * added product image and an image comment. For each, it fetches the stored file from the URL the
 * reply names and compares bytes with the local file. Each temp file holds different text, so a
 * file sent under the wrong key, or swapped with another, fails the comparison. A last deal
 * without photos checks that the no-image request still succeeds with an empty photo list.
 */
package com.syrodor.syrodor.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.marketplace.MarketFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The multipart keys HttpConnectionUtil picks for each upload, through HttpCallServiceTask to the backend. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionUtilTest {

	/**
	 * The context for every service call in the test.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Writes the given text as UTF-8 to a new temp file with a .jpg suffix and returns its path.
	 * Only the bytes matter, since the checks compare bytes.
	 */
	private static String image(String content) throws Exception {
		File file = File.createTempFile("upload", ".jpg");
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file.getPath();
	}

	/** The uploaded file, as the backend serves it back, holds the bytes of the local file. */
	private static void assertUploaded(String path, String url) throws Exception {
		// try-with-resources closes the download stream even when the comparison fails.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
		}
	}

	@Test
	public void uploadsSendTheirImagesAsFilesUnderTheKeysTheServicesRead() throws Exception {
		RegistrationRequesResponse user = TestSupport.register(mActivity, "Ann", TestSupport.uniqueEmail());

		RegistrationRequesResponse profile = new RegistrationRequesResponse();
		profile.setURL("http://api.tradeapp.example/?c=user&func=updateprofileimage");
		profile.setUserId(user.getUserId());
		String profilePhoto = image("profile photo");
		profile.setProfilePhoto(profilePhoto);
		// The reply replaces the request bean, so getProfilePhoto now gives the stored file's URL
		// instead of the local path.
		profile = TestSupport.call(mActivity, profile);
		assertEquals("SUCCESS", profile.getStatusMsg());
		assertUploaded(profilePhoto, profile.getProfilePhoto());

		String first = image("first"), second = image("second");
		// Two photos, expected back in the order given: first, then second.
		ProductDetails deal = MarketFixture.newDeal(mActivity, user, "Bike", first, second);
		assertEquals("SUCCESS", deal.getStatusMsg());
		assertEquals(2, deal.getListDealPhotos().size());
		assertUploaded(first, deal.getListDealPhotos().get(0).getDealPhoto());
		assertUploaded(second, deal.getListDealPhotos().get(1).getDealPhoto());

		ProductDetails added = new ProductDetails();
		added.setURL("http://api.tradeapp.example/?c=deal&func=add_image");
		added.setUserId(user.getUserId());
		// The image is added to the new deal's product under image id "image3", with the file as
		// the only entry of the attached list.
		added.setProductId(deal.getProductId());
		added.setImageId("image3");
		String third = image("third");
		added.setListAttachedImage(new ArrayList<String>(Arrays.asList(third)));
		added = TestSupport.call(mActivity, added);
		assertEquals("SUCCESS", added.getStatusMsg());
		// For add_image the reply names the stored file through getImagePath.
		assertUploaded(third, added.getImagePath());

		// For an image comment, the product photo field carries the local path out and the stored
		// URL back.
		SwapBidsInfo chatImage = new SwapBidsInfo();
		chatImage.setURL("http://api.tradeapp.example/?c=deal&func=new_image_comment");
		chatImage.setUserId(user.getUserId());
		String chatPhoto = image("chat photo");
		chatImage.setProductPhoto(chatPhoto);
		chatImage = TestSupport.call(mActivity, chatImage);
		assertEquals("SUCCESS", chatImage.getStatusMsg());
		assertUploaded(chatPhoto, chatImage.getProductPhoto());

		// A deal with no image goes as a plain signed post.
		ProductDetails plain = MarketFixture.newDeal(mActivity, user, "Bike");
		assertEquals("SUCCESS", plain.getStatusMsg());
		assertTrue(plain.getListDealPhotos().isEmpty());
	}
}
