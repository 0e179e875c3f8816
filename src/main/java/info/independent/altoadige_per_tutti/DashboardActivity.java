package info.independent.altoadige_per_tutti;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.testflightapp.lib.TestFlight;

import info.independent.altoadige_per_tutti.json_models.MacroCategory;
import info.independent.altoadige_per_tutti.util.AllWebRequest;
import info.independent.altoadige_per_tutti.util.DimensionActivity;
import info.independent.altoadige_per_tutti.util.Utility;
import info.independent.altoadige_per_tutti.util.UtilityGPS;
import info.independent.altoadige_per_tutti.util.WebRequestTask;
import info.independent.altoadige_per_tutti.util.WebViewAlertDialog;

import java.util.ArrayList;

/**
 * Main activity: rappresente la dashboard principale che raccoglie tutti i
 * bottoni che portano alle macro-categorie.
 * 
 */
public class DashboardActivity extends DimensionActivity {
	// Indirizzo per recuperare le macro-categorie.
	private static String webAddress = "http://webservice.maker.example/apt/macro.json";
    ArrayList<MacroCategory> list;
    UtilityGPS.GPSCoordinatesHandler mGPSCoordinatesHandler;
    AllWebRequest.WebRequestTaskMacroCategory wrt;
    
	/*
	 * Gestione della comunicazion tra Thread
	 */
	UtilityGPS.ToastAndProgressDialogHandler toastAndProgressDialogHandler = new UtilityGPS.ToastAndProgressDialogHandler(
			this);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initProgressbar();

		setContentView(R.layout.activity_dashboard);

		list = new ArrayList<MacroCategory>();

		ImageButton btnMangiare = (ImageButton) findViewById(R.id.dashboard_mangiare_btn);
		btnMangiare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1.controllo se connesso
				if (!Utility.isConnected(DashboardActivity.this)) {
					// 1.1 apro il popup di errore...
					ErrorConnectionAlertDialogFragment
							.showError(getSupportFragmentManager());
				} else {
                    // La richiesta è stata fatta, ma non ha avuto risposta...
					if (list.size() == 0) {
						// An empty list means the first request failed or has not answered yet, so
						// the click starts a new request instead of opening the list.
						playProgressbar();
						startThreadGetMacroCategory();
					} else {
						// 2. chiamo l'activity con la macro-categoria
						int macroCat = 2;
						Intent intent = new Intent(DashboardActivity.this,
								PoiListActivity.class);
						intent.putExtra(Utility.MACRO_CATEGORY, macroCat);
						// The button reads list.get(1), so it needs at least two macro-categories
						// loaded; macroCat 2 pairs with index 1, one higher than the list
						// position.
						intent.putExtra(Utility.MACRO_CATEGORY_TITLE,
								list.get(1).name);

						startActivity(intent);
					}
				}
			}
		});

		ImageButton btnVisitare = (ImageButton) findViewById(R.id.dashboard_visitare_btn);
		btnVisitare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1.controllo se connesso
				if (!Utility.isConnected(DashboardActivity.this)) {
					// 1.1 apro il popup di errore...
					ErrorConnectionAlertDialogFragment
							.showError(getSupportFragmentManager());
				} else {
                    // Same rule as the other buttons: retry the download while no macro-category
                    // has arrived.
                    if (list.size() == 0) {
                    	playProgressbar();
    					startThreadGetMacroCategory();
					} else {
						// 2. chiamo l'activity con la macro-categoria
						int macroCat = 4;
						Intent intent = new Intent(DashboardActivity.this,
								PoiListActivity.class);
						intent.putExtra(Utility.MACRO_CATEGORY, macroCat);
						// Reads list.get(3): a non-empty list with fewer than four entries would
						// throw IndexOutOfBoundsException here.
						intent.putExtra(Utility.MACRO_CATEGORY_TITLE,
								list.get(3).name);
	
						startActivity(intent);
					}
				}
			}
		});

		ImageButton btnSpostarsi = (ImageButton) findViewById(R.id.dashboard_spostarsi_btn);
		btnSpostarsi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1.controllo se connesso
				if (!Utility.isConnected(DashboardActivity.this)) {
					// 1.1 apro il popup di errore...
					ErrorConnectionAlertDialogFragment
							.showError(getSupportFragmentManager());
				} else {
                    if (list.size() == 0) {
						playProgressbar();
						startThreadGetMacroCategory();
					} else {
						// 2. chiamo l'activity con la macro-categoria
						int macroCat = 3;
						Intent intent = new Intent(DashboardActivity.this,
								PoiListActivity.class);
						intent.putExtra(Utility.MACRO_CATEGORY, macroCat);
						// macroCat 3 pairs with list index 2; the list must hold at least three
						// entries.
						intent.putExtra(Utility.MACRO_CATEGORY_TITLE,
								list.get(2).name);
					
						startActivity(intent);
					}
				}
			}
		});

		ImageButton btnAlloggiare = (ImageButton) findViewById(R.id.dashboard_alloggiare_btn);
		btnAlloggiare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1.controllo se connesso
				if (!Utility.isConnected(DashboardActivity.this)) {
					// 1.1 apro il popup di errore...
					ErrorConnectionAlertDialogFragment
							.showError(getSupportFragmentManager());
				} else {
                    if (list.size() == 0) {
						playProgressbar();
						startThreadGetMacroCategory();
					} else {
						// 2. chiamo l'activity con la macro-categoria
						int macroCat = 1;
						Intent intent = new Intent(DashboardActivity.this,
								PoiListActivity.class);
						intent.putExtra(Utility.MACRO_CATEGORY, macroCat);
						// macroCat 1 pairs with list index 0, the first macro-category returned by
						// the web service.
						intent.putExtra(Utility.MACRO_CATEGORY_TITLE,
								list.get(0).name);

						startActivity(intent);
					}
				}
			}
		});

		// set the listener to the left button: navigate to municipalities list
		// activity:
		ImageView btnLeftPosition = (ImageView) findViewById(R.id.btn_left);
		btnLeftPosition.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1.controllo se connesso
				if (!Utility.isConnected(DashboardActivity.this)) {
					// 1.1 apro il popup di errore...
					ErrorConnectionAlertDialogFragment
							.showError(getSupportFragmentManager());
				} else {
					Intent intent = new Intent(DashboardActivity.this,
							MunicipalitiesListViewActivity.class);
					startActivity(intent);
				}
			}
		});

		// hide the right settings button:
		ImageView btnRightSettings = (ImageView) findViewById(R.id.btn_right_settings);
		btnRightSettings.setVisibility(View.GONE);
		// set the listener to the right button: show the credits popup :
		ImageView btnRightInfo = (ImageView) findViewById(R.id.btn_right_info);
		btnRightInfo.setVisibility(View.VISIBLE);
		btnRightInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The credits page is picked by the folder named after Utility.language, so every
				// supported language needs its own credits.html under assets/html.
				String url = "file:///android_asset/html/"+Utility.language+"/credits.html";
				WebViewAlertDialog.showWebViewPopUp(DashboardActivity.this, url, null);

			}
		});

		// check connection present => do the request for macrocategories
		// else => do nothing (The button will do the request)
		if (!Utility.isConnected(this)) {
			// Without a connection no request is made; the progress bar is paused and the buttons
			// retry the download when pressed.
			ErrorConnectionAlertDialogFragment
					.showError(getSupportFragmentManager());
			pauseProgressbar();
		} else {
			startThreadGetMacroCategory();
		}
	}

	/*
	 * Aggiorna la descrizione della posizione.
	 */
	@Override
	protected void handlesCode(WebRequestTask.MessagesCode mc) {
		setPositionDescription();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// reload is always false, so onRestart only dismisses the progress dialog and never
		// downloads again.
		boolean reload = false;
		if (reload) {
			startThreadGetMacroCategory();
		} else {
			dismissProgressDialog();
		}
	}

	@Override
	protected void onResume() {
		TestFlight.log("DashboardActivity.onResume()");
		TestFlight.passCheckpoint("DashboardActivity.onResume()");
		
		super.onResume();

		// - Mostro la descrizione della posizione.
		// - Se è presente una connessione, faccio partire l'inverse geocoding se
		// necessario.
		handlesCode(WebRequestTask.MessagesCode.IS_DOWNLOAD);

		// Handler per le coordinate GPS
		mGPSCoordinatesHandler = new UtilityGPS.GPSCoordinatesHandler(this, toastAndProgressDialogHandler,
				false);

		// The current town is cleared before the GPS handler is triggered, so the position shown
		// is worked out again on every resume.
		UtilityGPS.currentTown = "";

		// Questo flag mi permette di sapere che il gps è attivo.
		UtilityGPS.setIsGPSUsing(this, true);

		// The GPS handler is recreated on every resume and started with message 0.
		mGPSCoordinatesHandler.sendEmptyMessage(0);
	}

	/*
	 * This activity deals only with setting top (nearby) position and set
	 * bottom (user selected)location label (i.e.: position description)
	 */
	public void setPositionDescription() {

		cercaEcaricaCoordinate();

		UtilityGPS.setPositionDescription(this,
				(TextView) findViewById(R.id.location_bar_textview_bottom));
	}

	/**
	 * Fa partire il thread per recuperare le macro-categorie
	 */
	public void startThreadGetMacroCategory() {
		// The task fills the same list the buttons read, so the buttons see the categories once it
		// has finished.
		wrt = new AllWebRequest.WebRequestTaskMacroCategory(this, list, handler);
		String strTmp = Utility.getLocale();
		// The locale string loses its first character and gains a leading "?", becoming the query
		// string; it must be at least one character long or substring fails.
		strTmp = "?" + strTmp.substring(1, strTmp.length());
		strTmp = webAddress + strTmp;
		wrt.execute(strTmp);
	}

	@Override
	public void onBackPressed() {
		// esegue il cancel del download (se è in corso)
		if (wrt != null && wrt.isCancelled() == false)
			wrt.cancel(true);

		super.onBackPressed();
	}
	
	public void setAllSubCategoryTrue(){
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem favoritesMenu = menu.add(R.string.actionbar_favorite_btn).setIcon(android.R.drawable.star_big_on);
		favoritesMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		favoritesMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(DashboardActivity.this, PoiFavoriteListActivity.class);
				startActivity(intent);
				// Returning false leaves the click open to other handlers after the favourites
				// list has been started.
				return false;
			}
		});
		// Returning true makes the menu with the favourites item visible.
		return true;
	}

	/**
	 * Se esiste già una descrizione della posizione dell'utente ed è presente
	 * una connessione, recupera le coordinate: dal GPS se è presente il flag
	 * IS_GPS_POSITION_CHOOSEN, altrimenti quelle salvate con inverse
	 * geocoding. In caso contrario imposta il messaggio di posizione non
	 * disponibile.
	 */
	private void cercaEcaricaCoordinate() {
		// Se esiste la descrizione della località ed è presente una
		// connessione, vado a cercare le coordinate.
		if ((!Utility.getVarStringValue(this, UtilityGPS.CURRENT_LOCATION_DESCRIPTION)
				.equals("")) && (Utility.isConnected(this))) {
			// Controllo se non sono state scelte le coordinate dall'utente
			if (UtilityGPS.getIsGPSUsing(this, false) == true) {
				// Se l'utente non ha scelto le coordinate, vado ad agganciare
				// il GPS per le coordinate.
				
				if (mGPSCoordinatesHandler == null)
					mGPSCoordinatesHandler = new UtilityGPS.GPSCoordinatesHandler(
							this, toastAndProgressDialogHandler, false);

				// This point is reached only when a location description exists, a connection is
				// present and IS_GPS_POSITION_CHOOSEN is true; the handler is created here if
				// onResume has not yet run.
				mGPSCoordinatesHandler.sendEmptyMessage(0);
			}
			// Se sono state scelte le coordinate dall'utente, cerco quelle
			// salvate in passato, insieme alla descrizione.
			else {
				// When the flag is false, the saved coordinates are used together with inverse
				// geocoding.
				UtilityGPS.getCoordinatesSavedAndInverseGeocoding(this);
			}
		}
		else{
			//Mostro l'impossibilità di trovare le coordinate.
			Utility.setVarStringValue(this, UtilityGPS.CURRENT_LOCATION_DESCRIPTION, getResources().getString(R.string.gps_no_position));
		}

	}

}
