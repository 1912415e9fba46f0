// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap: not the real library.
// Nothing is drawn: the map keeps its markers; a long click never comes and camera moves change
// nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface CancelableCallback {
	}

	private final List<MarkerOptions> mMarkers = new ArrayList<>();

	GoogleMap() {
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
	}

	public void clear() {
		mMarkers.clear();
	}

	public void addMarker(MarkerOptions options) {
		mMarkers.add(options);
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
	}
}
