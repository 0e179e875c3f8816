package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Maps Android API v2's SupportMapFragment
 * (com.google.android.gms.maps.SupportMapFragment): the support-library fragment holding the map,
 * placed by a layout's fragment tag.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return map.createView(inflater.getContext());
	}

	/**
	 * This never returns null here. The library's getMap gives null until the fragment's view is
	 * ready.
	 */
	public final GoogleMap getMap() {
		return map;
	}
}
