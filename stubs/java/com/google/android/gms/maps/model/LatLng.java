package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2's LatLng (com.google.android.gms.maps.model.LatLng): a
 * latitude/longitude pair in degrees.
 */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * There is no clamping of latitude and no wrapping of longitude here, unlike the library's
	 * LatLng.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
