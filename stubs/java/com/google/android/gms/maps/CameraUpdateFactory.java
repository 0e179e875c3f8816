package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps Android API v2's CameraUpdateFactory
 * (com.google.android.gms.maps.CameraUpdateFactory).
 */
public final class CameraUpdateFactory {

	/**
	 * The camera on bounds. The stand-in draws nothing to scale, so the map size and the padding
	 * (pixels) change nothing.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(bounds);
	}
}
