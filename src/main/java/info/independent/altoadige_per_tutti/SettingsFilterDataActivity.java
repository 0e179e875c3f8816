/*
 * Builds a preference screen of filters for one macro category: it shows a progress dialog, loads
 * the static preferences, then asks a web service for that category's sub-categories. The request
 * task fills listCategory and posts a code to MyHandler, which hides the dialog for download,
 * error and no-connection codes and then always calls handlesCode. handlesCode appends a checkbox
 * per category (only when more than one arrived), then an additional-data checkbox and a distance
 * seek bar, each keyed by a prefix plus the macro category or category id. selectedCategories
 * counts checked categories so the last one cannot be unchecked.
 */
package info.independent.altoadige_per_tutti;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import info.independent.altoadige_per_tutti.json_models.Category;
import info.independent.altoadige_per_tutti.seekbarpreference.SeekBarPreference;
import info.independent.altoadige_per_tutti.util.AllWebRequest;
import info.independent.altoadige_per_tutti.util.Utility;
import info.independent.altoadige_per_tutti.util.WebRequestTask;

import java.util.ArrayList;
import java.util.List;

public class SettingsFilterDataActivity extends SherlockPreferenceActivity {
	protected ProgressDialog mProgressDialog ;
	public static final String DATA = "DATA";
	protected MyHandler handler;
	List<Category> listCategory;
	/**
	 * Stays 0 when the intent has no extras; it is also the suffix of the additional-data and
	 * distance preference keys, so each macro category keeps its own values.
	 */
	int macroCategory;
	/**
	 * Left empty without extras, so the request URL then carries no macro parameter.
	 */
	String strMacroCat = "";
	/**
	 * Number of category checkboxes currently checked; set in handlesCode and then kept in step by
	 * each checkbox's change listener.
	 */
	int selectedCategories = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setSubtitle(R.string.settings_subtitle);
		// Shown before the request starts so it covers the download; MyHandler hides it when a
		// result code arrives.
		initProgressDialog();
		Utility.initializeActionBar(this, getSupportActionBar());
		addPreferencesFromResource(R.xml.preferences);
		//Lettura MACRO_CATEGORY
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			macroCategory = extras.getInt(Utility.MACRO_CATEGORY);
			strMacroCat = "&macro=" + macroCategory ;
		}
		//Inizio web request categorie
		handler = new MyHandler(this);
		String locale = Utility.getLocale();
		// Drops the first character of the locale string and puts "?" in its place, so the locale
		// opens the query string and strMacroCat can follow with "&".
		locale = "?" + locale.substring(1, locale.length());
		String webAddressCategory = "http://webservice.poidata.example/apt/category.json" + locale	+ strMacroCat;
		// The task fills this same list instance, and handlesCode reads it later, so it must exist
		// before the task runs.
		listCategory = new ArrayList<Category>();
		AllWebRequest.WebRequestTaskCategory2 webRequestTaskCategory = new AllWebRequest.WebRequestTaskCategory2(this, listCategory, handler);
		webRequestTaskCategory.execute(new String[] { webAddressCategory });
	}

	protected void handlesCode(WebRequestTask.MessagesCode mc) {
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		// With zero or one category there is nothing to choose, so no category section is added.
		if (listCategory.size() > 1) {
			PreferenceCategory categories = new PreferenceCategory(this);
			categories.setTitle(R.string.categories);
			preferenceScreen.addPreference(categories);
			// Counts stored values with a default of true, so categories never set before count as
			// checked; e.g. four categories with one unchecked earlier gives 3.
			for (Category tmp : listCategory){
				if(Utility.getVarBooleanValue(this, Utility.CATEGORY_PREFIX + tmp.category_id, true)){
					selectedCategories = selectedCategories + 1;
				}
			}
			
			for (Category tmp : listCategory) {
				CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
				checkBoxPreference.setTitle(tmp.name);
				checkBoxPreference.setKey(Utility.CATEGORY_PREFIX + tmp.category_id);
				// Uses the same default of true as the count above, so the checkboxes and
				// selectedCategories agree.
				checkBoxPreference.setChecked(Utility.getVarBooleanValue(this, Utility.CATEGORY_PREFIX + tmp.category_id, true));
				// Keep at least one category selected
				checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						CheckBoxPreference cbp = (CheckBoxPreference)preference;
						// The listener runs before the checkbox state changes, so isChecked() is
						// the old value: true means the user is unchecking. With a count of 1,
						// returning false rejects the change and the count stays 1.
						if (cbp.isChecked()){
							if (selectedCategories == 1){
								showCategorySelectionAlert();
								Log.i("ALERT","Need to show alert");
								return false;
							}
							selectedCategories = selectedCategories - 1;
						}else{
							// An unchecked box becoming checked raises the count, e.g. 2 becomes
							// 3.
							selectedCategories = selectedCategories + 1;
						}
						return true;
					}
				});
				categories.addPreference(checkBoxPreference);
			}
		}
		PreferenceCategory additionalData = new PreferenceCategory(this);
		additionalData.setTitle(R.string.additional_data);
		preferenceScreen.addPreference(additionalData);
		CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
		checkBoxPreference.setTitle(R.string.is_wheelmap);
		// No default is set here, so the checkbox starts from whatever is stored under this key.
		checkBoxPreference.setKey(Utility.WHEELMAP_ENABLE_PREFIX + macroCategory);
		additionalData.addPreference(checkBoxPreference);
		PreferenceCategory distanceFilter = new PreferenceCategory(this);
		distanceFilter.setTitle(R.string.distance_filter);
		preferenceScreen.addPreference(distanceFilter);
		// The third argument is the macro category as a string; the key also ends in the macro
		// category.
		SeekBarPreference seekbarPreference = new SeekBarPreference(this, null, macroCategory + "");
		seekbarPreference.setKey(Utility.DISTANCE_FILTER_PREFIX + macroCategory);
		distanceFilter.addPreference(seekbarPreference);
	}

	protected void showCategorySelectionAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.categories_enabled_alert_message);
		builder.setCancelable(true);
		// The button only closes the dialog; the checkbox change has already been refused by the
		// listener.
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
        alert.show();
	}
	
	
	protected void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		String strTmp = getResources().getString(R.string.talkback_please_waiting);
		mProgressDialog.setMessage(strTmp);
		// A failure to show the dialog is only logged, so onCreate goes on and the request still
		// starts.
		try {
			mProgressDialog.show();
		} catch (Exception ex) {
			Log.e("MyLog", "", ex);
		}
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			// Both cancel and dismiss are called, so the dialog also goes away if it was only
			// hidden by pauseProgressbar.
			mProgressDialog.cancel();
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// pauseProgressbar only hides the dialog; its window goes with the activity.
		dismissProgressDialog();
		super.onDestroy();
	}

	protected void pauseProgressbar() {
		setSupportProgressBarIndeterminateVisibility(false);
		// Hides rather than dismisses, so playProgressbar can show the same dialog again.
		mProgressDialog.hide();
	}

	protected void playProgressbar() {
		setSupportProgressBarIndeterminateVisibility(true);
		mProgressDialog.show();
	}

	protected static class MyHandler extends Handler {
		/**
		 * Holds a direct reference to the activity, whose handlesCode it calls for every message.
		 */
		protected SettingsFilterDataActivity activity;

		public MyHandler(SettingsFilterDataActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			int code = msg.getData().getInt(DATA);
			// The integer stored under DATA indexes WebRequestTask.MessagesCodes to get the code.
			WebRequestTask.MessagesCode mc = WebRequestTask.MessagesCodes[code];
			try {
				// Only these three codes end the waiting state; any other code leaves the dialog
				// visible.
				switch (mc) {
				case IS_DOWNLOAD :
				case DOWNLOAD_ERROR :
				case NO_CONNECTION_UP:
					activity.pauseProgressbar();
					break;
				}
				super.handleMessage(msg);
			} catch (Exception ex) {
				Log.i("MyLog", "handleMessage exception " + ex);
			}
			// Outside the try, so handlesCode runs for every code even if hiding the dialog threw.
			activity.handlesCode(mc);
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		// The action bar home button behaves like the back key.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}
}
