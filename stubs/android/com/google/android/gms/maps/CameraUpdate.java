// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: not the real
// library. No map is drawn, so an update carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {

	CameraUpdate() {
	}
}
