package com.syrodor.syrodor.google.address;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Places that match typed text, for the location field's suggestions. It goes over the network:
 * call it off the UI thread.
 */
public class AutoSuggestionLocation {

	private static final int MAX_SUGGESTIONS = 5;

	/**
	 * One map per matching place, its readable address under "description"; null when the lookup
	 * fails.
	 */
	public List<HashMap<String, String>> getLocations(Context context, String text) {
		try {
			List<HashMap<String, String>> listLocations = new ArrayList<HashMap<String, String>>();
			for (Address address : new Geocoder(context).getFromLocationName(text, MAX_SUGGESTIONS)) {
				StringBuilder description = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					if (i > 0)
						description.append(", ");
					description.append(address.getAddressLine(i));
				}
				HashMap<String, String> location = new HashMap<String, String>();
				location.put("description", description.toString());
				listLocations.add(location);
			}
			return listLocations;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
