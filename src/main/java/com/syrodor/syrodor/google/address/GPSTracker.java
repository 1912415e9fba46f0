package com.syrodor.syrodor.google.address;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's position, as last known to the location providers.
 */
public class GPSTracker {

	private LocationManager mLocationManager;

	public GPSTracker(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The newest last known location of the enabled providers, or null when none has one.
	 */
	public Location getLocation() {
		Location location = null;
		for (String provider : mLocationManager.getProviders(true)) {
			Location lastKnown = mLocationManager.getLastKnownLocation(provider);
			if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
				location = lastKnown;
			}
		}
		return location;
	}
}
