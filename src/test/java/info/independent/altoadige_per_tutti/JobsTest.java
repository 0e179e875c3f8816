/*
 * Robolectric tests that drive the app's screens the way a user does. Each test starts from
 * AppHost.setUp, which starts the web service, resets the preferences and clears the geocoder's
 * places. A test then starts activities from intents and runs the main looper with AppHost.waitFor
 * until a screen's download field is set. It checks the shown views, the stored preferences or the
 * next started intent. The @Config shadow replaces Geocoder, so every address lookup answers the
 * place nearest to what a test registered.
 */
package info.independent.altoadige_per_tutti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.independent.altoadige_per_tutti.fragment2.DetailsActivity2;
import info.independent.altoadige_per_tutti.fragment2.FragmentLayoutSupport2;
import info.independent.altoadige_per_tutti.json_models.POI;
import info.independent.altoadige_per_tutti.util.Utility;
import info.independent.altoadige_per_tutti.util.UtilityGPS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** One short test for each thing the app does, run as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class JobsTest {
	private Application app;

	@Before
	public void setUp() {
		app = AppHost.setUp();
	}

	/**
	 * Stores the same coordinates that the Bolzano lookups in other tests use, so list distances
	 * are measured from there. For example, Hotel Vigneto at 46.4560,11.2630 is expected to show
	 * "8" km.
	 */
	private void storePosition() {
		Utility.setVarDoubleValue(app, UtilityGPS.CURRENT_LATITUDE, 46.4983);
		Utility.setVarDoubleValue(app, UtilityGPS.CURRENT_LONGITUDE, 11.3548);
	}

	/**
	 * Waits until the dashboard's AsyncTask in wrt has FINISHED, so its list and location bar are
	 * filled before any check.
	 */
	private DashboardActivity dashboard() {
		final DashboardActivity d = AppHost.start(new Intent(app, DashboardActivity.class));
		AppHost.waitFor(() -> d.wrt.getStatus() == AsyncTask.Status.FINISHED);
		return d;
	}

	/**
	 * MACRO_CATEGORY picks which macro category the list downloads. The adapter field stays null
	 * until the download has been shown, which is what the wait relies on.
	 */
	private PoiListActivity poiList(int macro) {
		Intent i = new Intent(app, PoiListActivity.class).putExtra("MACRO_CATEGORY", macro).putExtra("MACRO_CATEGORY_TITLE", "M");
		final PoiListActivity a = AppHost.start(i);
		AppHost.waitFor(() -> a.adapter != null);
		return a;
	}

	/**
	 * Both the detail and its image urls must be set before tests read the text views or the
	 * gallery.
	 */
	private PoiDetailActivity detail(int id) {
		final PoiDetailActivity d = AppHost.start(new Intent(app, PoiDetailActivity.class).putExtra(PoiDetailActivity.POI_ID, id));
		AppHost.waitFor(() -> d.mPOIDetail != null && d.imageUrls != null);
		return d;
	}

	/** Clicks the action bar item titled title, as a user taps it. */
	private static void tapAction(Activity a, int title) {
		// Matches either the content description, which icon-only action items carry, or a
		// TextView's text. The assertion message is the label, so a failure names the missing
		// item.
		final String label = a.getString(title);
		View item = AppHost.find(a.getWindow().getDecorView(), v -> label.equals(String.valueOf(v.getContentDescription()))
				|| v instanceof TextView && label.equals(((TextView) v).getText().toString()));
		assertNotNull(a.getString(title), item);
		item.performClick();
	}

	@Test
	public void splashOpensDashboardAndFinishes() {
		// Taken from the package manager, so this also checks that the manifest's launcher
		// activity is the splash.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity splash = AppHost.start(launcher);
		assertTrue(splash instanceof AltoAdigePerTuttiSplashScreenActivity);
		// The splash finishes on its own after starting the dashboard; AppHost.next then starts
		// the intent it sent.
		AppHost.waitFor(() -> splash.isFinishing());
		assertTrue(AppHost.next(splash) instanceof DashboardActivity);
	}

	@Test
	public void dashboardButtonsOpenTheirMacroCategory() {
		DashboardActivity d = dashboard();
		// Buttons are listed in macro-category order 1 to 4. Each press must start PoiListActivity
		// with that number and the English title. The last intent, for Visit, is started to check
		// the subtitle.
		int[] buttons = { R.id.dashboard_alloggiare_btn, R.id.dashboard_mangiare_btn, R.id.dashboard_spostarsi_btn, R.id.dashboard_visitare_btn };
		String[] names = { "Stay", "Eat", "Get around", "Visit" };
		Intent i = null;
		for (int m = 1; m <= 4; m++) {
			d.findViewById(buttons[m - 1]).performClick();
			i = shadowOf(d).getNextStartedActivity();
			assertEquals(PoiListActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(m, i.getIntExtra("MACRO_CATEGORY", 0));
			assertEquals(names[m - 1], i.getStringExtra("MACRO_CATEGORY_TITLE"));
		}
		PoiListActivity list = AppHost.start(i);
		assertEquals("Visit", list.getSupportActionBar().getSubtitle());
	}

	@Test
	public void dashboardWithNoListYetAPressDownloadsAgain() {
		final DashboardActivity d = dashboard();
		// An empty list stands for a dashboard whose download has not filled it. A press must then
		// open nothing and start a new download, which brings back 4 entries from the web service.
		d.list.clear();
		d.findViewById(R.id.dashboard_mangiare_btn).performClick();
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		AppHost.waitFor(() -> d.wrt.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(4, d.list.size());
	}

	@Test
	public void dashboardWithNoConnectionTheErrorDialogShows() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline. The error fragment is found under the tag
		// "dialog", and a button press must start no activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		DashboardActivity d = AppHost.start(new Intent(app, DashboardActivity.class));
		assertNotNull(d.getSupportFragmentManager().findFragmentByTag("dialog"));
		d.findViewById(R.id.dashboard_alloggiare_btn).performClick();
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void locationBarShowsTheGeocodedPlace() {
		// AppHost.fix sets a last known network location and a geocoder place, so the bar shows
		// "locality - thoroughfare".
		AppHost.fix(46.4983, 11.3548, "Bolzano", "Piazza Walther");
		DashboardActivity d = dashboard();
		assertEquals("Bolzano - Piazza Walther", ((TextView) d.findViewById(R.id.location_bar_textview_bottom)).getText().toString());
		// the lookup leaves no location listener behind
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void locationBarWithoutAFixShowsTheNoPositionText() {
		// No location is given and setUp has cleared the places, so the bar falls back to
		// gps_no_position.
		DashboardActivity d = dashboard();
		assertEquals(app.getString(R.string.gps_no_position),
				((TextView) d.findViewById(R.id.location_bar_textview_bottom)).getText().toString());
	}

	@Test
	public void infoButtonShowsTheCredits() throws Exception {
		DashboardActivity d = dashboard();
		// With the default English locale, the credits dialog loads the en asset. The loop then
		// opens each language's credits file, which throws if one is missing.
		d.findViewById(R.id.btn_right_info).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		WebView web = (WebView) AppHost.find(dialog.getWindow().getDecorView(), v -> v instanceof WebView);
		assertEquals("file:///android_asset/html/en/credits.html", shadowOf(web).getLastLoadedUrl());
		for (String l : new String[] { "en", "it", "de" })
			app.getAssets().open("html/" + l + "/credits.html").close();
	}

	@Test
	public void favouritesListWithDistanceAndTap() {
		storePosition();
		// Only the fields that getStringFavourite stores are filled. The string is saved under the
		// favourite prefix plus the id, as the detail's star does.
		POI p = new POI();
		p.poi_id = 102;
		p.name = "Hotel Vigneto";
		p.municipality = "Appiano";
		p.position = "46.4560,11.2630";
		p.list = "apt";
		p.rating_id = "2";
		p.category_id = 11;
		p.address = "Via Vigneti 5";
		Utility.setVarStringValue(app, PoiDetailActivity.POI_ID_FAV_PREFIX_STR + 102, p.getStringFavourite());
		PoiFavoriteListActivity f = AppHost.start(new Intent(app, PoiFavoriteListActivity.class));
		ListView lv = (ListView) f.findViewById(R.id.listView1);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Hotel Vigneto", ((TextView) row.findViewById(R.id.poi_list_title)).getText().toString());
		assertEquals("8", ((TextView) row.findViewById(R.id.poi_list_txt_n_km)).getText().toString());
		assertEquals(View.GONE, f.findViewById(R.id.noFavoriteTextView).getVisibility());
		// The tap must pass the favourite's id to the detail.
		shadowOf(lv).performItemClick(0);
		assertEquals(102, shadowOf(f).getNextStartedActivity().getIntExtra(PoiDetailActivity.POI_ID, 0));
	}

	@Test
	public void noFavouritesShowsTheEmptyState() {
		// setUp reset the preferences, so no favourite is stored and the empty text must be
		// visible.
		PoiFavoriteListActivity f = AppHost.start(new Intent(app, PoiFavoriteListActivity.class));
		TextView t = (TextView) f.findViewById(R.id.noFavoriteTextView);
		assertEquals(View.VISIBLE, t.getVisibility());
		assertEquals(app.getString(R.string.poilist_favorite_no_result), t.getText().toString());
	}

	@Test
	public void aTownTapStoresItsPositionAndGoesBack() {
		// Registers Merano in the geocoder only, without a device location. The town row's lookup
		// answers this place.
		GeocoderStandIn.put(46.6713, 11.1594, "Merano", "Corso Libertà");
		DashboardActivity d = dashboard();
		d.findViewById(R.id.btn_left).performClick();
		final MunicipalitiesListViewActivity m = AppHost.next(d);
		final ListView lv = (ListView) m.findViewById(R.id.municipality_listview);
		AppHost.waitFor(() -> lv.getAdapter() != null);
		// Row 0 is always the current-position entry; the Merano row is found by scanning the item
		// texts, since its index depends on the town list.
		assertEquals(app.getString(R.string.current_position), lv.getAdapter().getItem(0).toString());
		int merano = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if ("Merano".equals(lv.getAdapter().getItem(i).toString()))
				merano = i;
		shadowOf(lv).performItemClick(merano);
		AppHost.waitFor(() -> m.isFinishing());
		// Coordinates are compared to 1e-4. A chosen town must store its description as "locality
		// - thoroughfare" and leave IS_GPS_POSITION_CHOOSEN false.
		assertEquals(46.6713, Utility.getVarDoubleValue(app, UtilityGPS.CURRENT_LATITUDE), 1e-4);
		assertEquals(11.1594, Utility.getVarDoubleValue(app, UtilityGPS.CURRENT_LONGITUDE), 1e-4);
		assertEquals("Merano - Corso Libertà", Utility.getVarStringValue(app, UtilityGPS.CURRENT_LOCATION_DESCRIPTION));
		assertFalse(Utility.getVarBooleanValue(app, UtilityGPS.IS_GPS_POSITION_CHOOSEN));
	}

	@Test
	public void currentPositionUsesTheGps() {
		// Row 0 takes the device location, so the stored description comes from the geocoder and
		// the GPS flag is set true.
		AppHost.fix(46.4983, 11.3548, "Bolzano", "Piazza Walther");
		final MunicipalitiesListViewActivity m = AppHost.start(new Intent(app, MunicipalitiesListViewActivity.class));
		final ListView lv = (ListView) m.findViewById(R.id.municipality_listview);
		AppHost.waitFor(() -> lv.getAdapter() != null);
		shadowOf(lv).performItemClick(0);
		AppHost.waitFor(() -> m.isFinishing());
		assertEquals("Bolzano - Piazza Walther", Utility.getVarStringValue(app, UtilityGPS.CURRENT_LOCATION_DESCRIPTION));
		assertTrue(Utility.getVarBooleanValue(app, UtilityGPS.IS_GPS_POSITION_CHOOSEN));
	}

	@Test
	public void currentPositionWithoutAFixForgetsTheOldPosition() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Each pass enables exactly one provider and gives no last known location. storePosition
		// runs again each pass so that the reset to -1 is seen anew. The provider name is the
		// assertion message.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			storePosition();
			shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, provider.equals(LocationManager.NETWORK_PROVIDER));
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, provider.equals(LocationManager.GPS_PROVIDER));
			MunicipalitiesListViewActivity m = AppHost.start(new Intent(app, MunicipalitiesListViewActivity.class));
			final ListView lv = (ListView) m.findViewById(R.id.municipality_listview);
			AppHost.waitFor(() -> lv.getAdapter() != null);
			shadowOf(lv).performItemClick(0);
			// -1 in both coordinates marks a forgotten position; the wait ends once the latitude
			// has been reset.
			AppHost.waitFor(() -> Utility.getVarDoubleValue(app, UtilityGPS.CURRENT_LATITUDE) == -1);
			assertEquals(provider, app.getString(R.string.gps_toast_gps_not_ready), ShadowToast.getTextOfLatestToast());
			assertEquals(-1, Utility.getVarDoubleValue(app, UtilityGPS.CURRENT_LONGITUDE), 0);
		}
	}

	@Test
	public void poiListRowsAndTap() {
		// Macro category 1 yields 2 rows. Row 1 is Camping Prati at 3 km with id 104, and it must
		// show rating and thumbnail images.
		storePosition();
		final PoiListActivity a = poiList(1);
		final ListView lv = (ListView) a.findViewById(R.id.listView1);
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("Camping Prati", ((TextView) row.findViewById(R.id.poi_list_title)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.poi_list_subtitle)).getText().toString().contains(", "));
		assertEquals("3", ((TextView) row.findViewById(R.id.poi_list_txt_n_km)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.poi_list_img_rating)).getDrawable());
		assertNotNull(((ImageView) row.findViewById(R.id.poi_list_img_left)).getDrawable());
		shadowOf(lv).performItemClick(1);
		assertEquals(104, shadowOf(a).getNextStartedActivity().getIntExtra(PoiDetailActivity.POI_ID, 0));
		tapAction(a, R.string.actionbar_search);
		// Focus is set on the field before the editor action, as a user's typing would. The IME
		// search action with "CAMP" must narrow the list to 1 row.
		final EditText search = (EditText) AppHost.find(a.getWindow().getDecorView(), v -> v.getId() == R.id.search_edit_text);
		shadowOf(a).setCurrentFocus(search);
		search.setText("CAMP");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor(() -> lv.getAdapter().getCount() == 1);
	}

	@Test
	public void poiListOnReturnShowsItsDownload() {
		// every POI beyond the radius: the empty state stays on return
		Utility.setVarDoubleValue(app, UtilityGPS.CURRENT_LATITUDE, 45.46);
		// A far position puts every POI beyond the radius, so the adapter is empty. After a stop
		// and restart, the no-result text must still be visible.
		Utility.setVarDoubleValue(app, UtilityGPS.CURRENT_LONGITUDE, 9.19);
		Intent i = new Intent(app, PoiListActivity.class).putExtra("MACRO_CATEGORY", 1);
		ActivityController<PoiListActivity> c = Robolectric.buildActivity(PoiListActivity.class, i).setup();
		final PoiListActivity far = c.get();
		AppHost.waitFor(() -> far.adapter != null);
		assertEquals(0, far.adapter.getCount());
		c.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, far.findViewById(R.id.noResultTextView).getVisibility());
		// left while the download runs: it runs again on return
		storePosition();
		// The paused executor holds the AsyncTask work until runAll. The activity therefore goes
		// through stop and restart while its download is still pending, and the result of 2 rows
		// must still reach the list.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		c = Robolectric.buildActivity(PoiListActivity.class, i).setup();
		final PoiListActivity a = c.get();
		c.pause().stop().restart().start().resume();
		background.runAll();
		AppHost.waitFor(() -> a.adapter != null);
		assertEquals(2, a.adapter.getCount());
	}

	@Test
	public void settingsChangeTheListOnReturn() {
		// Opens the settings from the list and waits for the macro's distance preference. That
		// preference is added last, since its key carries the macro number.
		storePosition();
		ActivityController<PoiListActivity> c = Robolectric.buildActivity(PoiListActivity.class,
				new Intent(app, PoiListActivity.class).putExtra("MACRO_CATEGORY", 1)).setup();
		final PoiListActivity a = c.get();
		AppHost.waitFor(() -> a.adapter != null);
		a.findViewById(R.id.btn_right_settings).performClick();
		final SettingsFilterDataActivity s = AppHost.next(a);
		AppHost.waitFor(() -> s.getPreferenceScreen().findPreference("DISTANCE_FILTER_1") != null);
		CheckBoxPreference hotels = (CheckBoxPreference) s.getPreferenceScreen().findPreference("CATEGORY_11");
		assertNotNull(s.getPreferenceScreen().findPreference("CATEGORY_12"));
		assertNotNull(s.getPreferenceScreen().findPreference("WHEELMAP_ENABLE_1"));
		// Calls the change listener first and applies setChecked only if the listener accepts, the
		// order Preference keeps for a user's click.
		if (hotels.getOnPreferenceChangeListener().onPreferenceChange(hotels, false))
			hotels.setChecked(false);
		assertFalse(Utility.getVarBooleanValue(app, "CATEGORY_11", true));
		// A value of 20 means no distance limit, as SeekBarPreference shows it. Turning off
		// category 11 is what leaves only Camping Prati.
		Utility.setVarIntValue(app, "DISTANCE_FILTER_1", 20);
		s.onBackPressed();
		c.pause().stop().restart().start().resume();
		// Clearing the adapter makes the wait see the list rebuilt after resume, not the one from
		// before the settings.
		a.adapter = null;
		AppHost.waitFor(() -> a.adapter != null);
		assertEquals(1, a.adapter.getCount());
		assertEquals("Camping Prati", a.adapter.getItem(0).name);
	}

	@Test
	public void detailShowsEveryPart() {
		// POI 101 must show every section label and a rating image. The static map arrives in the
		// background, hence the wait. The gallery must hold 2 images, and the preview item opens a
		// dialog with text.
		PoiDetailActivity d = detail(101);
		String texts = AppHost.texts(d.linearLayout);
		for (String s : new String[] { "Hotel Portici", "Category", "Accessible", "Address", "Elevation", "m a.s.l.", "Phone", "E-mail", "Website" })
			assertTrue(s + " in " + texts, texts.contains(s));
		assertNotNull(((ImageView) d.findViewById(R.id.poi_detail_item_title_with_stars_imageView)).getDrawable());
		final ImageView map = (ImageView) d.findViewById(R.id.item_list_staticMapView);
		AppHost.waitFor(() -> map.getDrawable() != null);
		assertNotNull(((ImageView) d.findViewById(R.id.pin_imageView)).getDrawable());
		assertEquals(2, ((Gallery) d.findViewById(R.id.gallery)).getAdapter().getCount());
		d.findViewById(R.id.poi_detail_preview_item_value).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(((TextView) dialog.findViewById(R.id.alert_textView)).getText().length() > 0);
	}

	@Test
	public void starAddsAndRemovesTheFavourite() {
		PoiDetailActivity d = detail(101);
		// The same action label is tapped twice. The first tap stores the favourite string,
		// starting with id and name joined by §, and the second tap leaves an empty string.
		tapAction(d, R.string.poidetail_favourite_on);
		assertTrue(Utility.getVarStringValue(app, PoiDetailActivity.POI_ID_FAV_PREFIX_STR + 101).startsWith("101§Hotel Portici§"));
		tapAction(d, R.string.poidetail_favourite_on);
		assertEquals("", Utility.getVarStringValue(app, PoiDetailActivity.POI_ID_FAV_PREFIX_STR + 101));
	}

	@Test
	public void starWorksWhenTheDetailCameBeforeTheMenu() {
		// Only create runs first, and the detail data is waited for before start, resume and
		// visible. The data therefore exists before the options menu is built.
		ActivityController<PoiDetailActivity> c = Robolectric.buildActivity(PoiDetailActivity.class,
				new Intent(app, PoiDetailActivity.class).putExtra(PoiDetailActivity.POI_ID, 101)).create();
		final PoiDetailActivity d = c.get();
		AppHost.waitFor(() -> d.mPOIDetail != null);
		c.start().resume().visible();
		tapAction(d, R.string.poidetail_favourite_on);
		assertTrue(Utility.getVarStringValue(app, PoiDetailActivity.POI_ID_FAV_PREFIX_STR + 101).startsWith("101§"));
	}

	@Test
	public void mapShowsAMarkerPerPoiAndOpensTheDetail() {
		storePosition();
		PoiListActivity a = poiList(1);
		// The map action must send both POIs in ARRAY_POI without file descriptors. Under the map
		// view the marker titles appear as TextViews, and clicking the first one acts as a click
		// on its info window, opening POI 101.
		tapAction(a, R.string.actionbar_map_btn);
		Intent i = shadowOf(a).getNextStartedActivity();
		ArrayList<POI> pois = i.getParcelableArrayListExtra(PoiListActivity.ARRAY_POI);
		assertEquals(2, pois.size());
		assertFalse(i.hasFileDescriptors());
		PoiMapActivity map = AppHost.start(i);
		String texts = AppHost.texts(map.findViewById(R.id.map));
		assertTrue(texts, texts.contains("Hotel Portici") && texts.contains("Camping Prati"));
		AppHost.find(map.findViewById(R.id.map), v -> v instanceof TextView).performClick();
		assertEquals(101, shadowOf(map).getNextStartedActivity().getIntExtra(PoiDetailActivity.POI_ID, 0));
	}

	@Test
	public void staticMapOpensTheMapWithItsPoi() {
		PoiDetailActivity d = detail(101);
		// The static map sends START_FROM_DETAIL_ACTIVITY, so the map sets no info window listener
		// and a click starts nothing.
		d.findViewById(R.id.item_list_staticMapView).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertTrue(i.getBooleanExtra(PoiDetailActivity.START_FROM_DETAIL_ACTIVITY, false));
		PoiMapActivity map = AppHost.start(i);
		AppHost.find(map.findViewById(R.id.map), v -> v instanceof TextView).performClick();
		assertEquals(null, shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void webActivityLoadsThePage() {
		// The page url comes from URL_ACTIVITY_PARAM and must be the one the WebView loads.
		WebActivity w = AppHost.start(new Intent(app, WebActivity.class).putExtra(WebActivity.URL_ACTIVITY_PARAM, "http://api.example/page"));
		assertEquals("http://api.example/page", shadowOf((WebView) w.findViewById(R.id.web_webview)).getLastLoadedUrl());
	}

	@Test
	public void fragmentListWithThumbnailsOpensTheDetails() {
		// The fragment list shows 18 POIs. Row 1's thumbnail goes from the stub to a downloaded
		// BitmapDrawable. Tapping it sends index 1, and the details read that index from the
		// shared list, so they must contain the row's name.
		storePosition();
		FragmentLayoutSupport2 f = AppHost.start(new Intent(app, FragmentLayoutSupport2.class));
		final ListView lv = (ListView) f.findViewById(android.R.id.list);
		AppHost.waitFor(() -> lv.getAdapter() != null);
		assertEquals(18, lv.getAdapter().getCount());
		final ImageView thumb = (ImageView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.poi_list_img_left);
		AppHost.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
		String second = ((POI) lv.getAdapter().getItem(1)).name;
		shadowOf(lv).performItemClick(1);
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(1, i.getIntExtra("index", -1));
		DetailsActivity2 d = AppHost.start(i);
		assertTrue(AppHost.texts(d.findViewById(android.R.id.content)).contains(second));
	}

	@Test
	public void aRecreatedFragmentListAsksForTheSamePois() {
		storePosition();
		// the first download ends only after the turn
		PausedExecutorService background = new PausedExecutorService();
		// The paused executor keeps the first download pending across recreate. After runAll the
		// recreated list must still get all 18 POIs.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<FragmentLayoutSupport2> c = Robolectric.buildActivity(FragmentLayoutSupport2.class).setup();
		c.recreate();
		background.runAll();
		final ListView lv = (ListView) c.get().findViewById(android.R.id.list);
		AppHost.waitFor(() -> lv.getAdapter() != null);
		assertEquals(18, lv.getAdapter().getCount());
	}

	@Test
	public void homeLeavesEachScreen() {
		// Each screen gets MACRO_CATEGORY 1 for the screens that read it. Selecting the home item
		// must finish every screen.
		Class<?>[] screens = { PoiListActivity.class, PoiFavoriteListActivity.class, MunicipalitiesListViewActivity.class,
				PoiDetailActivity.class, PoiMapActivity.class, SettingsFilterDataActivity.class, WebActivity.class };
		for (Class<?> c : screens) {
			Activity a = AppHost.start(new Intent(app, c).putExtra("MACRO_CATEGORY", 1));
			a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
			assertTrue(c.getSimpleName(), a.isFinishing());
		}
	}
}
