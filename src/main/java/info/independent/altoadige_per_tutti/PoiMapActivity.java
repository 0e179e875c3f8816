package info.independent.altoadige_per_tutti;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import info.independent.altoadige_per_tutti.json_models.POI;
import info.independent.altoadige_per_tutti.util.DimensionActivity;
import info.independent.altoadige_per_tutti.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Mostra sulla mappa i POI ricevuti (PoiListActivity.ARRAY_POI), un marker per POI.
 * Il tocco sul fumetto di un marker apre il dettaglio del POI, tranne quando la mappa
 * e' stata aperta dal dettaglio stesso (PoiDetailActivity.START_FROM_DETAIL_ACTIVITY).
 */
public class PoiMapActivity extends DimensionActivity {
	/** Margine in pixel attorno ai POI inquadrati */
	private static final int CAMERA_PADDING = 50;
	/** POI di ciascun marker */
	private Map<Marker, POI> poiByMarker = new HashMap<Marker, POI>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeActionBar();
		setContentView(R.layout.activity_poi_map);
		getSupportActionBar().setSubtitle(R.string.map_subtitle);

		// setContentView must run first, since the map comes from the fragment in that layout.
		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		ArrayList<POI> listPoi = getIntent().getParcelableArrayListExtra(PoiListActivity.ARRAY_POI);
		// PoiListActivity hands null when the map is opened before its first download ends.
		if (listPoi != null && !listPoi.isEmpty()) {
			// The bounds take in every POI so the camera frames all of them. build() needs at
			// least one point, which is why the list is checked for emptiness above.
			LatLngBounds.Builder bounds = new LatLngBounds.Builder();
			for (POI poi : listPoi) {
				Marker marker = map.addMarker(new MarkerOptions().position(poi.getLatLng()).title(poi.name));
				// Kept so the info window click can find the POI of the tapped marker.
				poiByMarker.put(marker, poi);
				bounds.include(poi.getLatLng());
			}
			// The size is given because the map has no layout yet in onCreate.
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Uses the screen size instead of the map view's, with 50 px of padding on each side.
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), metrics.widthPixels,
					metrics.heightPixels, CAMERA_PADDING));
		}

		// Opened from the detail, the marker is that same POI: no detail is opened again.
		if (!getIntent().getBooleanExtra(PoiDetailActivity.START_FROM_DETAIL_ACTIVITY, false)) {
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// The detail loads its data from the web, as in the lists.
					if (!Utility.isConnected(PoiMapActivity.this)) {
						ErrorConnectionAlertDialogFragment.showError(getSupportFragmentManager());
					} else {
						Intent intent = new Intent(PoiMapActivity.this, PoiDetailActivity.class);
						// The detail gets only the id and loads everything else itself.
						intent.putExtra(PoiDetailActivity.POI_ID, poiByMarker.get(marker).poi_id);
						startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean canOpenActivity = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			canOpenActivity = Utility.onOptionsItemSelected(this, this.getSupportFragmentManager(), item);
			break;
		default:
			// Every item other than home goes to the superclass.
			canOpenActivity = super.onOptionsItemSelected(item);
		}
		return canOpenActivity;
	}
}
