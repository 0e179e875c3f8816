/*
 * Checks the rules the app's screens rest on by driving the app's own classes under Robolectric:
 * POI ordering and distance rounding, the favourite string round trip, GPS distances, the stored
 * category choices, the POI list's category and distance filters, search in list adapters, the
 * locale filter and order of municipalities, web request result codes, and the settings guard on
 * the last category. Each test starts from AppHost.setUp. Screen tests start activities through
 * AppHost and poll with AppHost.waitFor until an adapter, task or filter is done. The helpers at
 * the end share the starting, reading, filtering and tapping.
 */
package info.independent.altoadige_per_tutti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.independent.altoadige_per_tutti.fragment2.FragmentLayoutSupport2;
import info.independent.altoadige_per_tutti.fragment2.PoiListFragment;
import info.independent.altoadige_per_tutti.json_models.Category;
import info.independent.altoadige_per_tutti.json_models.Municipality;
import info.independent.altoadige_per_tutti.json_models.POI;
import info.independent.altoadige_per_tutti.json_models.POIDetail;
import info.independent.altoadige_per_tutti.json_models.POIImages;
import info.independent.altoadige_per_tutti.models.Point;
import info.independent.altoadige_per_tutti.util.AllWebRequest;
import info.independent.altoadige_per_tutti.util.Utility;
import info.independent.altoadige_per_tutti.util.UtilityGPS;
import info.independent.altoadige_per_tutti.util.WebRequestTask;
import info.independent.altoadige_per_tutti.util.WebRequestTask.MessagesCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/** The rules the screens rest on, through the app's own code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class RulesTest {
	/**
	 * Set before every test by setUp; the tests use it as the Context for stored values, intents
	 * and strings.
	 */
	Application app;

	@Before
	public void setUp() {
		app = AppHost.setUp();
	}

	@Test
	public void poisSortByDistanceUnparsableFirstAndRoundDistance() {
		List<POI> pois = new ArrayList<POI>();
		for (String d : new String[] { "12.6", "x", "0.1", null, "3.5" }) {
			POI p = new POI();
			p.distance = d;
			pois.add(p);
		}
		// POI's compareTo puts distances that do not parse as numbers ("x" and null) ahead of the
		// parsed ones, and sorts those ascending; the expected order keeps "x" ahead of null, as
		// in the input.
		Collections.sort(pois);
		List<String> sorted = new ArrayList<String>(), rounded = new ArrayList<String>();
		for (POI p : pois) {
			// The distance is recorded before roundDistance rewrites the same field in place.
			sorted.add(p.distance);
			p.roundDistance();
			rounded.add(p.distance);
		}
		assertEquals(Arrays.asList("x", null, "0.1", "3.5", "12.6"), sorted);
		// roundDistance writes "-1" for an unparsable distance and rounds the rest to whole
		// numbers, half up: 0.1 gives 0, 3.5 gives 4, 12.6 gives 13.
		assertEquals(Arrays.asList("-1", "-1", "0", "4", "13"), rounded);
	}

	@Test
	public void favouriteStringGivesBackTheStoredFields() {
		POI p = new POI();
		p.poi_id = 402;
		p.name = "Mareccio Castle";
		p.municipality = "Bolzano";
		p.position = "46.5040,11.3560";
		p.logo = "logo4.png";
		p.wheelchair = "Lift, ramp";
		p.list = "apt";
		p.rating_id = "2";
		p.category_id = 42;
		p.address = "Via Castel Mareccio 15";
		// the fields not stored stay at their defaults on both sides
		assertEquals(p.toStringAx(), POI.getPOIFromFavourites(p.getStringFavourite()).toStringAx());
		// The round trip is checked again with an empty field in the stored string.
		p.address = "";
		assertEquals(p.toStringAx(), POI.getPOIFromFavourites(p.getStringFavourite()).toStringAx());
	}

	@Test
	public void pointsDistanceInKmAndNoPositionMarker() {
		Point bolzano = new Point(), merano = new Point();
		bolzano.lat = 46.4983;
		bolzano.lon = 11.3548;
		merano.lat = 46.6713;
		merano.lon = 11.1594;
		// points_distance gives kilometres: about 24.35 for these two towns, within 0.2.
		assertEquals(24.35, UtilityGPS.points_distance(bolzano, merano), 0.2);
		// no stored position: getCoordinates gives -1,-1
		Point none = UtilityGPS.getCoordinates(app);
		// -1 comes back whichever of the two arguments is the missing position.
		assertEquals(-1, UtilityGPS.points_distance(none, merano), 0);
		assertEquals(-1, UtilityGPS.points_distance(merano, none), 0);
	}

	@Test
	public void categoriesOfAMacroStoredOnceAndDisabledLeftOut() {
		// Saving 12 and 1 twice each stores each only once, in the order of first saving, giving
		// "12,1".
		Utility.saveCategory_macro(app, 1, 12);
		Utility.saveCategory_macro(app, 1, 1);
		Utility.saveCategory_macro(app, 1, 12);
		Utility.saveCategory_macro(app, 1, 1);
		assertEquals("12,1", Utility.getCategory_macro(app, 1));
		// getCategory_macro leaves out a category whose CATEGORY_ flag is false.
		Utility.setVarBooleanValue(app, Utility.CATEGORY_PREFIX + 12, false);
		assertEquals("1", Utility.getCategory_macro(app, 1));
	}

	@Test
	public void poiListWithoutStoredCategoriesAsksForAllOfTheMacro() {
		// With nothing saved for macro 4, the list asks for every category of the macro, so all
		// five POIs come back.
		assertEquals(Arrays.asList(401, 402, 403, 404, 405), ids(poiList(4)));
		for (int c : new int[] { 41, 42, 43 })
			Utility.saveCategory_macro(app, 4, c);
		// Disabling 42 takes 402 and 403 out of the list.
		Utility.setVarBooleanValue(app, Utility.CATEGORY_PREFIX + 42, false);
		assertEquals(Arrays.asList(401, 404, 405), ids(poiList(4)));
	}

	@Test
	public void poiListDistanceFilterDefault10Then15As20And20AsNoLimit() {
		// With a current position near Bolzano and no stored filter, only 401 and 402 pass; a
		// stored 15 lets 403 and 405 in, and 20 lets all five in, 404 too.
		Utility.setVarDoubleValue(app, UtilityGPS.CURRENT_LATITUDE, 46.4983);
		Utility.setVarDoubleValue(app, UtilityGPS.CURRENT_LONGITUDE, 11.3548);
		assertEquals(Arrays.asList(401, 402), ids(poiList(4)));
		Utility.setVarIntValue(app, Utility.DISTANCE_FILTER_PREFIX + 4, 15);
		assertEquals(Arrays.asList(401, 402, 403, 405), ids(poiList(4)));
		Utility.setVarIntValue(app, Utility.DISTANCE_FILTER_PREFIX + 4, 20);
		assertEquals(Arrays.asList(401, 402, 403, 404, 405), ids(poiList(4)));
	}

	@Test
	public void listAdaptersFilterByNameIgnoringCase() {
		PoiListActivity a = poiList(4);
		// The filter matches names that hold the text without regard to case; "" brings back all
		// five rows.
		filter(a.adapter, "CASTLE");
		assertEquals(Arrays.asList("Mareccio Castle", "Nalles Castle"), titles(a.adapter, a.listView));
		filter(a.adapter, "");
		assertEquals(5, titles(a.adapter, a.listView).size());

		Utility.setVarDoubleValue(app, UtilityGPS.CURRENT_LATITUDE, 46.4983);
		Utility.setVarDoubleValue(app, UtilityGPS.CURRENT_LONGITUDE, 11.3548);
		FragmentLayoutSupport2 host = AppHost.start(new Intent(app, FragmentLayoutSupport2.class));
		// The fragment is found by its id in the host, and its adapter is polled for because the
		// list is filled after the activity starts.
		final PoiListFragment f = (PoiListFragment) host.getSupportFragmentManager()
				.findFragmentById(R.id.poi_list_fragment);
		AppHost.waitFor(() -> f.getListAdapter() != null);
		PoiListFragment.MySimpleArrayAdapterLib fa = (PoiListFragment.MySimpleArrayAdapterLib) f.getListAdapter();
		filter(fa, "sTaTiOn");
		// The expected order is the adapter's own, not alphabetical.
		assertEquals(Arrays.asList("Bolzano station", "Ora station", "Merano station"), titles(fa, f.getListView()));
		filter(fa, "");
		assertEquals(18, titles(fa, f.getListView()).size());
	}

	@Test
	public void municipalitiesInThePhoneLanguageCurrentPositionFirstThenAToZ() {
		Utility.setLanguage();
		List<Municipality> l = new ArrayList<Municipality>();
		for (String locale : new String[] { "en", "it", null, "de" }) {
			Municipality m = new Municipality();
			m.locale = locale;
			l.add(m);
		}
		// filterListByLocale compares with the language setLanguage set; here it keeps "en" and
		// the null locale, in their order, and drops "it" and "de".
		AllWebRequest.filterListByLocale(l);
		assertEquals(2, l.size());
		assertEquals("en", l.get(0).locale);
		assertEquals(null, l.get(1).locale);

		MunicipalitiesListViewActivity a = AppHost.start(new Intent(app, MunicipalitiesListViewActivity.class));
		final ListView lv = (ListView) a.findViewById(R.id.municipality_listview);
		AppHost.waitFor(() -> lv.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names.add(((Municipality) lv.getAdapter().getItem(i)).name);
		// The current-position row comes first, then the municipality names from A to Z.
		assertEquals(Arrays.asList(app.getString(R.string.current_position), "Appiano", "Bolzano", "Bressanone",
				"Brunico", "Laives", "Merano", "Ortisei", "Vipiteno"), names);
		// the search box: names that hold the text, without case
		filter((Filterable) lv.getAdapter(), "BR");
		assertEquals(2, lv.getAdapter().getCount());
		// A municipality's toString gives its name, so the filtered rows can be compared by text.
		assertEquals("Bressanone", lv.getAdapter().getItem(0).toString());
		assertEquals("Brunico", lv.getAdapter().getItem(1).toString());
	}

	@Test
	public void webRequestReportsHttpErrorAndNoConnection() {
		// Collects the DATA int of each message, a MessagesCode ordinal, in the order the main
		// looper delivers them.
		final List<Integer> codes = new ArrayList<Integer>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.getData().getInt("DATA"));
			}
		};
		// the same task on an answered URL first, so that the error below is the 404's
		new AllWebRequest.WebRequestPoi(app, new ArrayList<POI>(), h).execute("http://api.example/apt/poi");
		// Waiting for each message before the next task starts keeps codes in request order for
		// the assert below.
		AppHost.waitFor(() -> codes.size() == 1);
		new AllWebRequest.WebRequestPoi(app, new ArrayList<POI>(), h).execute("http://api.example/apt/nothing");
		AppHost.waitFor(() -> codes.size() == 2);
		// With no active network the task reports NO_CONNECTION_UP.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new AllWebRequest.WebRequestPoi(app, new ArrayList<POI>(), h).execute("http://api.example/apt/poi");
		AppHost.waitFor(() -> codes.size() == 3);
		assertEquals(Arrays.asList(MessagesCode.IS_DOWNLOAD.ordinal(), MessagesCode.DOWNLOAD_ERROR.ordinal(),
				MessagesCode.NO_CONNECTION_UP.ordinal()), codes);
		// an empty body is no list, so the task reports DOWNLOAD_ERROR
		for (WebRequestTask<?> t : new WebRequestTask<?>[] { new AllWebRequest.WebRequestPoiDetail(app, new ArrayList<POIDetail>(), h),
				new AllWebRequest.WebRequestPoiImages(app, new ArrayList<POIImages>(), h),
				new AllWebRequest.WebRequestTaskCategory2(app, new ArrayList<Category>(), h) })
			assertNull(ReflectionHelpers.callInstanceMethod(t, "getListByDeserialization", ClassParameter.from(String.class, "")));
	}

	@Test
	public void settingsRefuseToUncheckTheLastCategory() {
		// Macro 1 shows categories 11 and 12; with both checked, unchecking 11 is allowed and
		// stored as false.
		final SettingsFilterDataActivity a = AppHost.start(
				new Intent(app, SettingsFilterDataActivity.class).putExtra(Utility.MACRO_CATEGORY, 1));
		// The check boxes are awaited because they appear after the activity starts.
		AppHost.waitFor(() -> a.findPreference("CATEGORY_12") != null);
		CheckBoxPreference hotels = (CheckBoxPreference) a.findPreference("CATEGORY_11");
		CheckBoxPreference campsites = (CheckBoxPreference) a.findPreference("CATEGORY_12");
		tap(hotels);
		assertFalse(hotels.isChecked());
		assertFalse(Utility.getVarBooleanValue(a, "CATEGORY_11", true));
		// 12 is now the only checked category, so the tap is refused: the box and the stored value
		// stay true and an alert shows the categories_enabled_alert_message text.
		tap(campsites);
		assertTrue(campsites.isChecked());
		assertTrue(Utility.getVarBooleanValue(a, "CATEGORY_12", false));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.categories_enabled_alert_message), shadowOf(alert).getMessage());
	}

	/** A PoiListActivity for the macro, as the dashboard starts it, once its download is in. */
	private PoiListActivity poiList(int macro) {
		final PoiListActivity a = AppHost.start(new Intent(app, PoiListActivity.class)
				.putExtra(Utility.MACRO_CATEGORY, macro).putExtra(Utility.MACRO_CATEGORY_TITLE, "Visit"));
		// adapter stays null until the download is applied, so callers can read it as soon as this
		// returns.
		AppHost.waitFor(() -> a.adapter != null);
		return a;
	}

	/**
	 * Ids go through a TreeSet, so the list is sorted and free of duplicates whatever order the
	 * adapter holds; the tests compare sets, not row order.
	 */
	private static List<Integer> ids(PoiListActivity a) {
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (int i = 0; i < a.adapter.getCount(); i++)
			ids.add(a.adapter.getItem(i).poi_id);
		return new ArrayList<Integer>(ids);
	}

	private static void filter(Filterable adapter, String s) {
		// A one-element array gives the lambda a flag it can set; Filter works off the calling
		// thread and calls the listener once results are published, and waitFor polls until then.
		final boolean[] done = { false };
		adapter.getFilter().filter(s, n -> done[0] = true);
		AppHost.waitFor(() -> done[0]);
	}

	/** The titles of the rows as the list view shows them. */
	private static List<String> titles(ListAdapter adapter, ListView lv) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			t.add(((TextView) adapter.getView(i, null, lv).findViewById(R.id.poi_list_title)).getText().toString());
		return t;
	}

	/** A tap on the preference's row: the preference screen calls its onClick. */
	private static void tap(CheckBoxPreference p) {
		// Preference.onClick is protected, hence reflection; it toggles the box as a tap on the
		// row does.
		ReflectionHelpers.callInstanceMethod(p, "onClick");
		AppHost.waitFor(() -> true);
	}
}
