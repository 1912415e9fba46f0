// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment: not the real
// library. No map is rendered: the fragment shows an empty view and holds one GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public final GoogleMap getMap() {
		return mMap;
	}
}
