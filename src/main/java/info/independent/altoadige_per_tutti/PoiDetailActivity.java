/*
 * Shows one point of interest whose integer id arrives as an Intent extra. onCreate starts two
 * background web requests. The gallery request reports through galleryHandler to renderGallery,
 * and the detail request is given the inherited handler, with handlesCode rendering the first
 * parsed detail through popolaLayout. Both write into the same LinearLayout, and the gallery is
 * inserted at index 0 so it sits above the detail rows whichever reply comes first. Favourite
 * state lives in shared preferences under two keys per poi, a boolean flag and a serialized
 * string, and the action-bar star toggles both.
 */
package info.independent.altoadige_per_tutti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.testflightapp.lib.TestFlight;

import info.independent.altoadige_per_tutti.json_models.POI;
import info.independent.altoadige_per_tutti.json_models.POIDetail;
import info.independent.altoadige_per_tutti.json_models.POIImage;
import info.independent.altoadige_per_tutti.json_models.POIImages;
import info.independent.altoadige_per_tutti.util.AllWebRequest;
import info.independent.altoadige_per_tutti.util.DimensionActivity;
import info.independent.altoadige_per_tutti.util.ItemListElements;
import info.independent.altoadige_per_tutti.util.Utility;
import info.independent.altoadige_per_tutti.util.WebRequestTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Recupera i dati del singolo poi tramite il servizio
 * Popola il layout relativo ai dai recuperati
 * 
 */
public class PoiDetailActivity extends DimensionActivity {
	/** KEY ATTRIBUTE */
	public static final String START_FROM_DETAIL_ACTIVITY = "START_FROM_DETAIL_ACTIVITY";
	/**
	 * Intent extra key for the integer poi id; PoiFavoriteListActivity uses it to open this
	 * screen.
	 */
	public static final String POI_ID = "POI_ID";
	/** prefix nel sharedpreferences dei preferiti */
	public static final String POI_ID_FAV_PREFIX = "POI_ID_FAV_PREFIX_";
	/**
	 * Prefix of the key holding the serialized favourite, which PoiFavoriteListActivity collects
	 * by substring match; for poi 42 the flag key is "POI_ID_FAV_PREFIX_42" and the string key is
	 * "POI_ID_FAV_PREFIX_STR_42", and the flag key does not contain this prefix.
	 */
	public static final String POI_ID_FAV_PREFIX_STR = "POI_ID_FAV_PREFIX_STR_";

	/** parametro che permette di identificare univocamente il poi richiesto */
	private int poi_id = -1;
	/** Button favorite ActionBar */
	public static final int ID_BUTTON_FAVORITE = 101;
	/** DEBUG */
	protected static final String TAG = null;
	/** Bundle */
	Bundle savedInstanceState;
	/** contesto */
	Context context;
	/** LinearLayout principale su cui viene popolato il layout */
	LinearLayout linearLayout;
	/** lista dei dettagli recuperati */
	List<POIDetail> listPoiDetail;
	/** lista dei link delle immagini relative alla galleria fotografica */
	String[] imageUrls;
	/** lista di oggetti POIImages */
	List<POIImages> mPoiImages;
	/**
	 * Stays null until handlesCode receives a non-empty detail list; the favourite button stays
	 * disabled while it is null.
	 */
	POIDetail mPOIDetail;
	/**
	 * 
	 * FAV PART
	 */
	private boolean isFav = false;
	/**
	 * Null until onCreateOptionsMenu runs, which is why popolaLayout checks it before enabling the
	 * button.
	 */
	private MenuItem btnFavMenuItem;

	/** * GALLERIA FOTOGRAFICA IMMAGINI **************** */
	String pathTmp;
	/**
	 * Reassigned by both popolaLayout and renderGallery, each before it inflates rows.
	 */
	LayoutInflater layoutInflater;

	/**
	 * Shared singleton passed to the gallery element to load the image URLs built in
	 * renderGallery.
	 */
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initProgressbar();
		context = getApplicationContext();
		this.savedInstanceState = savedInstanceState;
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// Without extras poi_id stays -1 and isFav stays false; the requests below still run
			// with that id.
			this.poi_id = extras.getInt(POI_ID);
			// Reads the boolean favourite flag written in onOptionsItemSelected, so the star icon
			// matches the stored state on entry.
			this.isFav = Utility.getVarBooleanValue(PoiDetailActivity.this, POI_ID_FAV_PREFIX + this.poi_id, false);
		}
		setContentView(R.layout.activity_poi_detail_new);
		this.linearLayout = (LinearLayout) findViewById(R.id.poi_detail_linear_layout);
		// inizializzazione ImageLoader per la galleria
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Replies may arrive in either order; gallery-first puts it into the empty layout and
		// detail rows follow, and detail-first still places the gallery at index 0.
		getPoiImagesUrls();
		getPoiDetail();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from another activity, such as the map opened from the static map row,
		// dismisses the inherited progress dialog.
		this.dismissProgressDialog();
	}

	/**
	 * richiesta del dettaglio del poi
	 */
	private void getPoiDetail() {
		String webAddressPoiDetail = "http://api.poi-service.example/apt/poi?id=" + poi_id + Utility.getLocale();
		Log.d("MyLog", "webAddressPoiDetail \"" + webAddressPoiDetail + "\"");
		// A fresh list is handed to the request to fill; handlesCode later reads element 0 of this
		// same instance.
		listPoiDetail = new ArrayList<POIDetail>();
		AllWebRequest.WebRequestPoiDetail webRequestPoiDetail = new AllWebRequest.WebRequestPoiDetail(
				PoiDetailActivity.this, listPoiDetail, handler);
		webRequestPoiDetail.execute(webAddressPoiDetail);
	}

	/**
	 * Richiede al servizio gallery.json le url di tutte le immagini relative al
	 * poi.
	 */
	private void getPoiImagesUrls() {
		// When offline no gallery request is made, so galleryHandler never fires and no gallery
		// row appears.
		if (!Utility.isConnected(this)) {
			ErrorConnectionAlertDialogFragment.showError(getSupportFragmentManager());
		} else {
			String webAddressPoiImages = "http://api.poi-service.example/apt/gallery.json?id=" + this.poi_id
					+ Utility.getLocale();
			// Filled by the request and read by renderGallery, which only uses its first element.
			mPoiImages = new ArrayList<POIImages>();
			AllWebRequest.WebRequestPoiImages webRequestPoiImages = new AllWebRequest.WebRequestPoiImages(this,
					mPoiImages, galleryHandler);
			webRequestPoiImages.execute(webAddressPoiImages);
		}
	}

	/**
	 * Reads the int stored under "DATA" in the message bundle; only code 0 renders the gallery,
	 * and any other code leaves the layout without one.
	 */
	Handler galleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.getData().getInt("DATA");
			Log.d("MyLog", "handleMessage code " + code);
			switch (code) {
			case 0:
				renderGallery();
				break;
			}
		}
	};

	@Override
	protected void handlesCode(WebRequestTask.MessagesCode mc) {
		// Download error and no connection fall through to the same rendering path, so the detail
		// still shows if the list was filled; an empty list shows nothing and keeps the favourite
		// button disabled.
		switch (mc) {
		case IS_DOWNLOAD:
		case DOWNLOAD_ERROR:
		case NO_CONNECTION_UP:

			if (this.listPoiDetail.size() > 0) {
				POIDetail obj = this.listPoiDetail.get(0);
				// LAYOUT STRUCTURE METHOD CALL
				this.mPOIDetail = obj;
				popolaLayout(this.mPOIDetail);
				// ----- TESTFLIGHT --------
				TestFlight.log("Entrato nel dettaglio del POI con ID n° " + mPOIDetail.poi_id);
				TestFlight.passCheckpoint("Entrato nel dettaglio del POI con ID n° " + mPOIDetail.poi_id);
				// -------------------------
			}

			break;
		}
	}

	/**
	 * ********************************************************************
	 * ACTION BAR PART
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// bottone per aggiungere o rimuovere il poi dai preferiti
		if (this.isFav)
			btnFavMenuItem = menu.add(Menu.NONE, ID_BUTTON_FAVORITE, Menu.NONE, R.string.poidetail_favourite_on)
					.setIcon(R.drawable.ico_star_fav);
		else
			btnFavMenuItem = menu.add(Menu.NONE, ID_BUTTON_FAVORITE, Menu.NONE, R.string.poidetail_favourite_on)
					.setIcon(R.drawable.ico_star);
		// The button is enabled only once the detail is in (here or at the end of popolaLayout), so
		// a tap before the detail loads cannot reach the mPOIDetail dereferences in
		// onOptionsItemSelected.
		btnFavMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		btnFavMenuItem.setEnabled(this.mPOIDetail != null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean canOpenActivity = true;

		switch (item.getItemId()) {
		case ID_BUTTON_FAVORITE:
			// isFav holds the state before this tap and is flipped only after the preferences
			// change. Adding stores getStringFavourite under the string prefix, and removing
			// deletes that key.
			if (!isFav) {
				item.setIcon(R.drawable.ico_star_fav);
				// aggiunta del preferito
				if (this.mPOIDetail != null) {
					String tmp = this.mPOIDetail.getStringFavourite();
					Log.i("FAV", "FAV: " + tmp);
					Utility.setVarStringValue(PoiDetailActivity.this, POI_ID_FAV_PREFIX_STR + this.mPOIDetail.poi_id,
							tmp);
				}
			} else {
				Utility.removeSharedPreferenceIndex(PoiDetailActivity.this,
						POI_ID_FAV_PREFIX_STR + this.mPOIDetail.poi_id);
				item.setIcon(R.drawable.ico_star);
				// rimozione del preferito
			}
			isFav = !isFav;
			// Writes the boolean flag under POI_ID_FAV_PREFIX plus the id, the key onCreate reads
			// on the next visit.
			Utility.setVarBooleanValue(PoiDetailActivity.this, POI_ID_FAV_PREFIX + this.mPOIDetail.poi_id, isFav);
			break;
		case android.R.id.home:
			// The home button is handled by Utility, and its return value becomes this method's
			// result.
			canOpenActivity = Utility.onOptionsItemSelected(this, this.getSupportFragmentManager(), item);
			break;
		default:
			canOpenActivity = super.onOptionsItemSelected(item);

		}
		return canOpenActivity;
	}

	/**
	 * POPOLA IL LAYOUT IN BASE ALLA MACRO CATEGORIA DA POI AD ALBERGO. PER
	 * ALTRE MACRO CATEGORIE POPOLA IL LAYOUT IN MANIERA DIVERSA.
	 * 
	 * @param poi
	 */
	public void popolaLayout(final POIDetail poi) {
		// Rows are appended in a fixed order: title, category, rating, wheelchair, address, static
		// map, elevation, phone, fax, email, url, preview. Every row except the title and the map
		// is skipped when its field is the empty string.
		this.getSupportActionBar().setSubtitle(poi.name);
		this.layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewTmp = null;

		// ALBERGHI ( MACRO CATEGORIA 1 )
		if (poi.macro_id == 1 && !poi.stars.equals("")) {
			ItemListElements.ItemListTitleWithStars itemListTitleWithStars = new ItemListElements.ItemListTitleWithStars(
					poi.name, poi.stars);
			viewTmp = itemListTitleWithStars.myInflate(layoutInflater, this.linearLayout);
			this.linearLayout.addView(viewTmp);
		} else {
			ItemListElements.ItemListTitle itemListTitle = new ItemListElements.ItemListTitle(poi.name);
			viewTmp = itemListTitle.myInflate(layoutInflater, this.linearLayout);
			this.linearLayout.addView(viewTmp);
		}

		if (!poi.subcategory_name.equals("")) {
			ItemListElements.POIDetailItem poiDetailItem = new ItemListElements.POIDetailItem(R.string.category,
					poi.subcategory_name);
			viewTmp = poiDetailItem.myInflate(layoutInflater, this.linearLayout);
			this.linearLayout.addView(viewTmp);
		}

		if (!poi.rating.equals("")) {
			ItemListElements.POIDetailRatingItem poiDetailRatingItem = new ItemListElements.POIDetailRatingItem(
					R.string.rating, poi.rating, poi.rating_id);
			// Rating is limited to one line.
			poiDetailRatingItem.setMaxNLine(1);
			viewTmp = poiDetailRatingItem.myInflate(layoutInflater, this.linearLayout);
			this.linearLayout.addView(viewTmp);
		}

		if (!poi.wheelchair.equals("")) {
			ItemListElements.POIDetailItem poiDetailItem = new ItemListElements.POIDetailItem(R.string.wheelchair,
					poi.wheelchair);

			viewTmp = poiDetailItem.myInflate(layoutInflater, this.linearLayout);
			this.linearLayout.addView(viewTmp);
		}

		if (!poi.municipality.equals("")) {
			// Municipality "Merano" with address "Via Roma 1" becomes "Merano, Via Roma 1"; an
			// address with an empty municipality is not shown at all.
			String addr = poi.municipality;
			if (!poi.address.equals(""))
				addr = addr.concat(", " + poi.address);

			ItemListElements.POIDetailItem poiDetailItem = new ItemListElements.POIDetailItem(R.string.address, addr);
			poiDetailItem.setMaxNLine(3);
			viewTmp = poiDetailItem.myInflate(layoutInflater, this.linearLayout);
			this.linearLayout.addView(viewTmp);

		}

		// The map row is always added. A tap opens PoiMapActivity with a one-element list holding
		// this detail and START_FROM_DETAIL_ACTIVITY set to true.
		ItemListElements.ItemListStaticMap itemListStaticMap = new ItemListElements.ItemListStaticMap(this, poi);
		itemListStaticMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PoiDetailActivity.this, PoiMapActivity.class);
				ArrayList<POI> list = new ArrayList<POI>();
				list.add(poi);
				intent.putParcelableArrayListExtra(PoiListActivity.ARRAY_POI, list);
				intent.putExtra(PoiDetailActivity.START_FROM_DETAIL_ACTIVITY, true);
				startActivity(intent);
			}
		});
		viewTmp = itemListStaticMap.myInflate(layoutInflater, this.linearLayout);
		this.linearLayout.addView(viewTmp);

		// Elevation
		if (!poi.elevation.equals("")) {
			ItemListElements.POIDetailItem poiDetailItem = new ItemListElements.POIDetailItem(R.string.elevation,
					new StringBuilder(poi.elevation).append(" ")
							.append(getResources().getString(R.string.above_sea_level)).toString());
			viewTmp = poiDetailItem.myInflate(layoutInflater, this.linearLayout);
			this.linearLayout.addView(viewTmp);
		}

		// Telefono
		if (!poi.phone.equals("")) {
			ItemListElements.POIDetailItemWithAccessory poiDetailItemAccessory = new ItemListElements.POIDetailItemWithAccessory(
					"", "", R.string.phone, poi.phone);
			// Auto-linking makes the phone number actionable from the row.
			poiDetailItemAccessory.setIsAutoLink(true);
			viewTmp = poiDetailItemAccessory.myInflate(layoutInflater, this.linearLayout);
			this.linearLayout.addView(viewTmp);
		}

		// Fax
		if (!poi.fax.equals("")) {
			ItemListElements.POIDetailItem poiDetailItem = new ItemListElements.POIDetailItem(R.string.fax, poi.fax);
			viewTmp = poiDetailItem.myInflate(layoutInflater, this.linearLayout);
			this.linearLayout.addView(viewTmp);
		}

		// Mail
		if (!poi.email.equals("")) {
			ItemListElements.POIDetailItemWithAccessory poiDetailItemAccessory = new ItemListElements.POIDetailItemWithAccessory(
					"", "", R.string.email, poi.email);
			poiDetailItemAccessory.setMaxNLine(1);
			poiDetailItemAccessory.setIsAutoLink(true);
			poiDetailItemAccessory.setIsEllipsize(true);
			viewTmp = poiDetailItemAccessory.myInflate(layoutInflater, this.linearLayout);
			this.linearLayout.addView(viewTmp);
		}

		// URL
		if (!poi.url.equals("")) {
			ItemListElements.POIDetailItemWithAccessory poiDetailItemAccessory = new ItemListElements.POIDetailItemWithAccessory(
					"", "", R.string.url, poi.url);
			poiDetailItemAccessory.setMaxNLine(1);
			poiDetailItemAccessory.setIsAutoLink(true);
			poiDetailItemAccessory.setIsEllipsize(true);
			viewTmp = poiDetailItemAccessory.myInflate(layoutInflater, this.linearLayout);
			this.linearLayout.addView(viewTmp);
		}

		// PREVIEW

		if (!poi.preview.equals("")) {
			// The preview text is trimmed. It becomes clickable only when description is non-null
			// and non-empty, and the tap opens a dialog with the HTML-decoded description.
			ItemListElements.POIDetailPreviewItem poiDetailPreviewItem = new ItemListElements.POIDetailPreviewItem(
					poi.preview.trim());
			poiDetailPreviewItem.setIsVerticalExpandible(true);
			poiDetailPreviewItem.setIsEllipsize(true);
			if (poi.description != null && !poi.description.equals("")) {
				poiDetailPreviewItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.alert_dialog_layout, null);

						TextView tv = (TextView) layout.findViewById(R.id.alert_textView);
						tv.setText(Utility.decodeHTML(poi.description));

						AlertDialog.Builder alert = new AlertDialog.Builder(PoiDetailActivity.this);

						alert.setView(layout);
						alert.setTitle(getResources().getString(R.string.alert_dialog_description));

						// The listener does nothing; pressing the button closes the dialog through
						// AlertDialog's default dismissal.
						alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});

						alert.show();
					}
				});
			}
			viewTmp = poiDetailPreviewItem.myInflate(layoutInflater, this.linearLayout);
			this.linearLayout.addView(viewTmp);
		}

		// If the detail arrives before the menu is created, onCreateOptionsMenu enables the button.
		if (this.btnFavMenuItem != null)
			this.btnFavMenuItem.setEnabled(true);
	}

	/**
	 * GALLERIA FOTOGRAFICA
	 */
	private void renderGallery() {
		// Inflates through the application context stored in onCreate.
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewTmp = null;
		// Only the first POIImages element is used; an empty list adds no gallery.
		if (mPoiImages.size() > 0) {
			POIImages objTmp = mPoiImages.get(0);
			ArrayList<POIImage> array = objTmp.getArray();
			imageUrls = new String[array.size()];
			for (int i = 0; i < array.size(); i++)
				imageUrls[i] = objTmp.conditions.path_images + poi_id + "/" + array.get(i).path;
			ItemListElements.ItemListGallery itemListGallery = new ItemListElements.ItemListGallery(this, imageLoader,
					imageUrls);
			viewTmp = itemListGallery.myInflate(layoutInflater, this.linearLayout);
			// Index 0 keeps the gallery above the detail rows regardless of which reply arrived
			// first.
			this.linearLayout.addView(viewTmp, 0);
			// ----- TESTFLIGHT --------
			TestFlight.passCheckpoint("LOADED PHOTO GALLERY POI with ID " + this.poi_id);
			// -------------------------
		}
	}

}
