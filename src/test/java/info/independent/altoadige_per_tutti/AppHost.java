package info.independent.altoadige_per_tutti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.independent.altoadige_per_tutti.util.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import webservice.WebServiceStub;

/** The host's part for the tests and the start: web service, GPS fix, starting and waiting. */
public class AppHost {

	/** Brings up the web service and gives this test's application its own preferences. */
	static Application setUp() {
		WebServiceStub.start();
		// Utility keeps its settings in a static field. Nulling it drops the previous test's
		// instance.
		ReflectionHelpers.setStaticField(Utility.class, "settings", null);
		// places is static, so an earlier test's places would otherwise answer this test's
		// lookups.
		GeocoderStandIn.places.clear();
		return RuntimeEnvironment.getApplication();
	}

	/** A network fix at lat,lon that the geocoder names locality, thoroughfare. */
	static void fix(double lat, double lon, String locality, String thoroughfare) {
		Context ctx = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
		// Also registered with the geocoder, so this fix resolves to these names.
		GeocoderStandIn.put(lat, lon, locality, thoroughfare);
	}

	/** Starts the activity that the intent names, as the system would, and shows it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) {
		try {
			// The class comes from the intent's component. An intent with no component throws
			// NullPointerException here.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs create, start, postCreate, resume and visible.
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity that the app started, started in turn. */
	static <T extends Activity> T next(Activity from) {
		// Takes the intent off the queue, so each call gets the next one.
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null)
			throw new AssertionError("no activity started by " + from);
		return start(i);
	}

	/** Runs the main looper (and its clock) until cond holds, the background work in between. */
	static void waitFor(BooleanSupplier cond) {
		// 15 s of wall clock in all.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Advances the looper clock by 50 ms per pass, so posted delays come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// Gives background threads real time to run between passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last pass runs whatever the final step posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown TextViews under v, one a line. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Hidden TextViews are left out. A child of a hidden group is not shown either, so it adds
		// nothing.
		if (v.isShown() && v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The first shown view under v that p accepts. */
	static View find(View v, Predicate<View> p) {
		// Depth first, checking the parent before its children.
		if (v.isShown() && p.test(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null)
					return f;
			}
		return null;
	}
}
