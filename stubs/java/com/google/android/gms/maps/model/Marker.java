package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2's Marker (com.google.android.gms.maps.model.Marker): a
 * marker added to the map, with its position and title.
 */
public final class Marker {
	private final LatLng position;
	private final String title;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
