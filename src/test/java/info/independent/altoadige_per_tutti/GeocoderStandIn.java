package info.independent.altoadige_per_tutti;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The GPS stand-in's geocoder: the app makes a new Geocoder for every lookup, so the places are kept
 * here for all of them; a lookup answers the nearest place that a test put.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {
	/**
	 * Static because every lookup goes through a new Geocoder. AppHost.setUp clears it.
	 */
	static final List<Address> places = new ArrayList<Address>();

	static void put(double lat, double lon, String locality, String thoroughfare) {
		Address a = new Address(Locale.getDefault());
		a.setLatitude(lat);
		a.setLongitude(lon);
		a.setLocality(locality);
		a.setThoroughfare(thoroughfare);
		places.add(a);
	}

	@Implementation
	protected List<Address> getFromLocation(double lat, double lon, int max) {
		List<Address> ret = new ArrayList<Address>();
		Address best = null;
		for (Address a : places)
			if (best == null || dist(a, lat, lon) < dist(best, lat, lon))
				best = a;
		if (best != null)
			ret.add(best);
		return ret;
	}

	private static double dist(Address a, double lat, double lon) {
		// Plain distance in degrees, which is enough to pick the nearest place.
		return Math.hypot(a.getLatitude() - lat, a.getLongitude() - lon);
	}
}
