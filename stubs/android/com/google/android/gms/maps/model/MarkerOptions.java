// Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions: not the real
// library. Nothing is drawn, so a marker keeps nothing.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}
}
