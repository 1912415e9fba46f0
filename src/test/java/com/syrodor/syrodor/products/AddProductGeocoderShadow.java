package com.syrodor.syrodor.products;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A geocoder that knows the places put in PLACES, for the app's blocking lookups (Robolectric's
 * own shadow answers only the asynchronous name lookup, and only on the instance it was fed).
 */
@Implements(Geocoder.class)
public class AddProductGeocoderShadow {

	public static final List<Address> PLACES = new ArrayList<Address>();

	public static Address place(String line, String subLocality, String locality, String postalCode, double latitude, double longitude) {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, line);
		address.setSubLocality(subLocality);
		address.setLocality(locality);
		address.setPostalCode(postalCode);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		PLACES.add(address);
		return address;
	}

	@Resetter
	public static void reset() {
		PLACES.clear();
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	/** The first place, wherever the position is. */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return PLACES.subList(0, Math.min(maxResults, PLACES.size()));
	}

	/** The places whose address contains the text. */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address place : PLACES)
			if (found.size() < maxResults && place.getAddressLine(0).toLowerCase().contains(locationName.toLowerCase()))
				found.add(place);
		return found;
	}
}
