// Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions: not the real
// library. It keeps a marker's position and title.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng mPosition;
	private String mTitle;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}
}
