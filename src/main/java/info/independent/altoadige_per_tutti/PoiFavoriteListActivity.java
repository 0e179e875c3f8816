/*
 * Lists the points of interest saved as favourites by PoiDetailActivity, read back from the
 * default shared preferences. getData rebuilds the list from the stored strings, fills in
 * distances from the current coordinates and installs a new adapter. onCreate calls it, and
 * onRestart calls it again so favourites removed on the detail screen disappear on return.
 * onResume runs after either one and shows the empty-state image and text when the list is empty.
 * Tapping a row opens PoiDetailActivity for that poi id when a connection is available.
 */
package info.independent.altoadige_per_tutti;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import info.independent.altoadige_per_tutti.json_models.POI;
import info.independent.altoadige_per_tutti.util.DimensionActivity;
import info.independent.altoadige_per_tutti.util.Utility;
import info.independent.altoadige_per_tutti.util.UtilityGPS;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Mostra la lista dei POI salvati come preferiti.
 * 
 */
public class PoiFavoriteListActivity extends DimensionActivity {
	/** * ATTRIBUTI * */
	/** * COMPONENTI DEL LAYOUT */
	/** NoFavotire text view and image */
	ImageView noFavoriteImageView;
	TextView noFavoriteTextView;
	/** Listview */
	ListView listView;
	/** Edittext per inserimento testo da ricercare. */
	EditText editText;
	/** Adapter per la gestione della ListView */
	PoiListActivity.MySimpleArrayAdapterLib adapter;
	/** * DATI SULLA LISTA DEI POI */
	/** Identificato numerico della MACROCATEGORIA. */
	int macroCategory = -1;
	/** Titolo da visualizzare nell'ActionBar */
	String title;
	/** Insieme dei punti di interesse dell'elenco */
	List<POI> listPoi = new ArrayList<POI>();
	/** * Parametri interni gestione listView */
	/** flag di controllo apertura SettingsActivity */
	protected static boolean isSettingsClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeActionBar();
		setContentView(R.layout.activity_favorites_layout);
		// get passed parameters
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.macroCategory = extras.getInt(Utility.MACRO_CATEGORY);
			// The subtitle is set only when extras are present; otherwise title stays null and no
			// subtitle is shown.
			this.title = extras.getString(Utility.MACRO_CATEGORY_TITLE);
			getSupportActionBar().setSubtitle(this.title);
		}
		// set view
		this.listView = (ListView) findViewById(R.id.listView1);
		getData();
		this.noFavoriteImageView = (ImageView) this.findViewById(R.id.noFavoriteImageView);
		this.noFavoriteTextView = (TextView) this.findViewById(R.id.noFavoriteTextView);
	}

	/**
	 * funzine che recupera la lista dei preferiti
	 */
	public void getData() {
		// Cleared first so repeated calls from onRestart do not duplicate entries.
		this.listPoi.clear();
		Map<String, ?> keys = PreferenceManager.getDefaultSharedPreferences(PoiFavoriteListActivity.this).getAll();
		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			// This is a substring match, not a prefix match. Boolean flag keys such as
			// "POI_ID_FAV_PREFIX_42" do not contain the string prefix and are skipped.
			if (entry.getKey().contains(PoiDetailActivity.POI_ID_FAV_PREFIX_STR)) {
				String strTmp = entry.getValue().toString();
				this.listPoi.add(POI.getPOIFromFavourites(strTmp));
			}
		}

		for (POI tmp : this.listPoi) {
			// Distance is reset and set only when positive. A value of 1234.6 becomes "1235", and
			// Locale.US keeps a dot-free integer format regardless of device locale; zero or
			// negative leaves it blank.
			tmp.distance = "";
			double distanceValue = UtilityGPS.points_distance(UtilityGPS.getCoordinates(this), tmp.getCoordinates());
			if (distanceValue > 0) {
				tmp.distance = String.format(Locale.US, "%.0f", distanceValue);
			}
		}

		// A new adapter is created on every call rather than refreshing the old one.
		this.adapter = new PoiListActivity.MySimpleArrayAdapterLib(this, this.listPoi);
		this.listView.setAdapter(this.adapter);

		// definisco il comportamento all'interno della lista
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The detail screen loads over the network, so a missing connection shows the
				// error fragment instead of opening it.
				if (!Utility.isConnected(PoiFavoriteListActivity.this)) {
					ErrorConnectionAlertDialogFragment.showError(getSupportFragmentManager());
				} else if ((PoiFavoriteListActivity.this.listPoi != null) && (position < listPoi.size())) {
					Intent intent = new Intent(PoiFavoriteListActivity.this, PoiDetailActivity.class);
					// passo il parametro che permette di capire quale è il poi
					// selezionato
					intent.putExtra(PoiDetailActivity.POI_ID, PoiFavoriteListActivity.this.listPoi.get(position).poi_id);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		this.dismissProgressDialog();
		// Runs before onResume, so the empty-state check there sees the refreshed list.
		this.getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listPoi.size() == 0) {
			noFavoriteImageView.setVisibility(View.VISIBLE);
			noFavoriteTextView.setText(R.string.poilist_favorite_no_result);
			noFavoriteTextView.setVisibility(View.VISIBLE);
		} else {
			noFavoriteImageView.setVisibility(View.GONE);
			noFavoriteTextView.setText("");
			noFavoriteTextView.setVisibility(View.GONE);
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
			canOpenActivity = super.onOptionsItemSelected(item);
		}
		return canOpenActivity;
	}
}
