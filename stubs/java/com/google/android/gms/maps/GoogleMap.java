package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps Android API v2's GoogleMap (com.google.android.gms.maps.GoogleMap). It
 * renders no map: its view lists the title of each marker inside the camera's area, one line per
 * marker, and a tap on a title acts as a tap on that marker's info window.
 */
public final class GoogleMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLngBounds cameraBounds;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private LinearLayout markerLayout;

	GoogleMap() {
	}

	/** The map's view, made by SupportMapFragment. */
	View createView(Context context) {
		markerLayout = new LinearLayout(context);
		markerLayout.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(markerLayout);
		showMarkers();
		return scrollView;
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		showMarkers();
		return marker;
	}

	public final void moveCamera(CameraUpdate update) {
		cameraBounds = update.bounds;
		showMarkers();
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	private void showMarkers() {
		if (markerLayout == null)
			return;
		markerLayout.removeAllViews();
		int padding = (int) (12 * markerLayout.getResources().getDisplayMetrics().density);
		for (final Marker marker : markers) {
			if (cameraBounds != null && !cameraBounds.contains(marker.getPosition()))
				continue;
			TextView title = new TextView(markerLayout.getContext());
			title.setText(marker.getTitle());
			title.setTextSize(18);
			title.setPadding(padding, padding, padding, padding);
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onInfoWindowClickListener != null)
						onInfoWindowClickListener.onInfoWindowClick(marker);
				}
			});
			markerLayout.addView(title);
		}
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}
}
