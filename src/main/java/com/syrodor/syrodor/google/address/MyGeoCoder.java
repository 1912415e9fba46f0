package com.syrodor.syrodor.google.address;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

/**
 * Address lookups through the platform Geocoder. They go over the network: call them off the UI
 * thread.
 */
public class MyGeoCoder {

	/**
	 * The address at the position, or null when none is found.
	 */
	public static Address getAddress(Context context, double latitude, double longitude) {
		try {
			return first(new Geocoder(context).getFromLocation(latitude, longitude, 1));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The place that the address text names, or null when none is found.
	 */
	public static Address getAddress(Context context, String address) {
		try {
			return first(new Geocoder(context).getFromLocationName(address, 1));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Address first(List<Address> addresses) {
		if (addresses == null || addresses.isEmpty())
			return null;
		return addresses.get(0);
	}
}
