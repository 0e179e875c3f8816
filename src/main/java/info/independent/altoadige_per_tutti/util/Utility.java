/*
 * Static helpers shared across the app's screens: action bar setup and home-button handling,
 * connectivity and location-provider checks, HTML-to-text decoding, reflective lookup of resource
 * ids by name, and fonts loaded from assets. It also builds query fragments (locale, list kind,
 * limit, distance) from static state, each starting with "&", so setLanguage must run before
 * getLocale reads language. Preference access goes through one lazily cached default
 * SharedPreferences instance that all typed getters and setters share. Category choices are stored
 * as comma-separated strings per macro category and filtered against per-category boolean flags.
 */
package info.independent.altoadige_per_tutti.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import info.independent.altoadige_per_tutti.R;

import java.util.Locale;
import java.util.Map;

public class Utility {

	/**
	 * Two-letter language code set by setLanguage, together with the matching Lingue value below;
	 * it stays null until that method runs and is forced to the English code when the device
	 * language is not one of the three handled.
	 */
	public static String 	language; 	// Lingua del telefono
	public static Lingue	lingua; 	// Enumerato per la lingua

	public static final String BASE_URL = "http://webservice.example/apt";
	public static final String BASE_URL_IMG = "http://images.example/contents/images/list_point/";
	
	public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // in Meters
    /**
     * 1000 * 60 * 1 evaluates to 60000 ms, one minute.
     */
    public static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // in Milliseconds						
    
    public static final String MACRO_CATEGORY 				= "MACRO_CATEGORY";
    public static final String MACRO_CATEGORY_TITLE 		= "MACRO_CATEGORY_TITLE";
    /**
     * Key layout used below: MACROCATEGORY_ plus a macro id holds that macro category's
     * comma-separated category list, while CATEGORY_ plus a category id holds that category's
     * boolean enabled flag.
     */
    public static final String MACROCATEGORY_PREFIX 		= "MACROCATEGORY_";
	public static final String CATEGORY_PREFIX 				= "CATEGORY_";
	public static final String DISTANCE_FILTER_PREFIX 		= "DISTANCE_FILTER_";
	public static final String WHEELMAP_ENABLE_PREFIX 		= "WHEELMAP_ENABLE_";
    
    /**
     * Cached default preferences, created from the first Context passed to any preference method
     * and reused afterwards; every method that reads it checks for null first.
     */
    private static SharedPreferences settings = null;
    
    /**
     * Page size sent by getLimit as "&limit=500".
     */
    private static int   elementiPerPagina 		= 500;
    /**
     * Radius in metres that getDistance formats with three decimals; it is public and mutable, so
     * a changed value is picked up by the next call.
     */
    public static double maxDistance			= 10000.001;  // in metri
    
    
    /**
     * getKindOfList only produces ALL or APT; WEELMAP is reached only by calling getKindOfList_
     * directly.
     */
    public enum KindOfList {ALL, APT, WEELMAP};
    
    public enum Lingue {INGLESE, ITALIANO, TEDESCO};
    
    
    public static void initializeActionBar(Context context, ActionBar actionBar) {
		// Enable the home icon as action, except on the dashboard
		if(! context.getClass().getSimpleName().equals("DashboardActivity")) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true); 
			actionBar.setHomeButtonEnabled(true);
		}
	}

    /**
     * Returns true only for the home id, after handing it to the activity's back handling; for any
     * other item it returns false so the caller can handle it.
     */
    public static boolean onOptionsItemSelected(Activity activity, FragmentManager fm, MenuItem item) {
    	boolean flag = false;
    	
    	switch (item.getItemId()) { // Handle item selection
			case android.R.id.home: //Home icon from the action bar
				activity.onBackPressed();
				flag = true;
				
				break;
		}
    	
		return flag;
    }
    
    public static boolean isConnected(Context context) {
    	boolean ret = false;
    	
	    // Returns false when there is no active network, and also when one exists but is neither
	    // connected nor connecting; only the second case is logged.
	    ConnectivityManager connectivityManager 	= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork 					= connectivityManager.getActiveNetworkInfo();
	    if(activeNetwork != null) {
		    ret = activeNetwork.isConnectedOrConnecting();
	    	if(!ret) {
	    		Log.i("MyLog", "Is not connected!!!");
	    	}
	    }

	    return ret;
    }
    
    public static boolean isGPSEnabled(Context context) {
    	LocationManager locationManager 	=   (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Reports whether the GPS provider is switched on in settings, not whether a position fix
		// is available.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    public static boolean isNetworkEnabled(Context context) {
    	   LocationManager locationManager 	=   (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    
    /**
     * Turns markup into plain text via Html.fromHtml, e.g. "a &amp; b" becomes "a & b"; on any
     * exception it logs and returns null, so callers must handle a null result.
     */
    public static String decodeHTML(String inputString) {
    	String ret = null;
    	
    	try {
			ret         = Html.fromHtml(inputString).toString();
		} catch(Exception ex) {
			Log.e("MyLog", "decodeHTML", ex);
		}
		
		return ret;
    }
        
    /**
     * Maps the default locale's language code to Lingue: "de" equals Locale.GERMAN.toString() and
     * yields TEDESCO, while a code such as "fr" falls back to INGLESE and rewrites language to
     * "en", keeping both fields consistent.
     */
    public static void setLanguage() {
    	language      = Locale.getDefault().getLanguage();
    	
    	if(language.equals(Locale.ITALIAN.toString())) {
			lingua 		= Lingue.ITALIANO;
		} else if(language.equals(Locale.GERMAN.toString())) {
			lingua 		= Lingue.TEDESCO;
		} else if(language.equals(Locale.ENGLISH.toString())) {
			lingua 		= Lingue.INGLESE;
		} else {
			/* Se altri se si setta la lingua di default che è l'inglese */
			lingua 		= Lingue.INGLESE;
			language    = Locale.ENGLISH.toString();
		}
    }
    
    public static String getLocale() {
    	// With language "it" this yields "&locale=it"; before setLanguage runs, language is null
    	// and the concatenation gives "&locale=null".
    	return "&locale="+language;
    }

    public static int getResIdFromString(String name) {
    	// These three wrappers only choose which R inner class to search, so a name such as
    	// "app_name" is looked up as a field of R.id, R.string or R.drawable.
    	return getResIdFromString_(R.id.class, name);
    }
    
    public static int getResIdStringFromString(String name) {
    	return getResIdFromString_(R.string.class, name);
    }

    public static int getResIdDrawableFromString(String name) {
    	return getResIdFromString_(R.drawable.class, name);
    }
    
    public static int getResIdFromString_(Class resClass, String name)
    {
    	int ret = -1;
    	Log.i("MyLog", "getResIdFromString : \"" + resClass.getCanonicalName() + "." + name + "\"");
    	
    	try {
    		// Reads the static int field of the given R class by reflection, passing null because
    		// the field is static. An unknown name leaves the -1 sentinel, which callers must
    		// check before using the result as a resource id.
    		ret = resClass.getField(name).getInt(null);
    	} catch(NoSuchFieldException ex) {
    		Log.e("MyLog", "getResIdFromString NoSuchFieldException: \"" + ex.toString() + "\"");
    	} catch(IllegalAccessException ex) {
    		Log.e("MyLog", "getResIdFromString IllegalAccessException: \"" + ex.toString() + "\"");
    	}
    	
    	return ret;
    }

    /*
     * Metodi per la gestione delle preference
     * */
    
    public static String getKindOfList(Context context, String varName) {
    	// A stored true selects ALL, giving "&list=all"; false or a missing key, which defaults to
    	// false, selects APT, giving "&list=apt".
    	KindOfList el = (getVarBooleanValue(context, varName)) ? KindOfList.ALL : KindOfList.APT;
    	
    	return getKindOfList_(el);
    }
    
    public static String getKindOfList_(KindOfList el) {
    	String ret = "&list=";
    	
		switch (el) {
		case ALL:
			ret  	+= "all";
			break;
		case APT:
			ret  	+= "apt";
			break;
		case WEELMAP:
			ret  	+= "wm";
			break;
		// Not reached with the three current constants; it keeps "apt" as the fallback.
		default:
			ret  	+= "apt";
			break;
		}

    	return ret;
    }
    
    public static String getLimit() {
    	return "&limit="+elementiPerPagina;
    }

    public static String getDistance() {
    	// Locale.US forces a dot as decimal separator, so the default 10000.001 becomes
    	// "&distance=10000.001" rather than "10000,001" under an Italian or German default locale.
    	return String.format(Locale.US, "&distance=%.3f", maxDistance);
    }
    
    public static void removeSharedPreferenceIndex(Context context, String varName) {
    	if(settings == null)  settings = PreferenceManager.getDefaultSharedPreferences(context);
    	settings.edit().remove(varName).commit();
    }
    
    public static void printSharedPreferences(Context context) {
    	// Reads a fresh default preferences instance instead of the cached settings field.
    	Map<String, ?> keys = PreferenceManager.getDefaultSharedPreferences(context).getAll();

        for(Map.Entry<String, ?> entry : keys.entrySet())
        {
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
        }
    }
    
    public static boolean getVarBooleanValue(Context context, String varName)    { return getVarBooleanValue(context, varName, false); }
    public static boolean getVarBooleanValue(Context context, String varName, boolean defaultValue)  {
    	if(settings == null)  settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean tmp = settings.getBoolean(varName, defaultValue);	
		Log.d("MyLog", "getVarValue " + varName + " " + tmp);
		return tmp;
	}
	
	public static void setVarBooleanValue(Context context, String varName, boolean value) {
		if(settings == null)  settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Each setter writes with commit, which stores synchronously before returning.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(varName, value);
		editor.commit();
		Log.d("MyLog", "setVarValue " + varName + " " + value);
	}
	
	public static String getVarStringValue(Context context, String varName)    { return getVarStringValue(context, varName, ""); }
    public static String getVarStringValue(Context context, String varName, String defaultValue)  {
    	if(settings == null)  settings = PreferenceManager.getDefaultSharedPreferences(context);
    	
		String tmp = settings.getString(varName, defaultValue);
		Log.d("MyLog", "getVarValue " + varName + " " + tmp);
		return tmp;
	}
    
	public static void setVarStringValue(Context context, String varName, String value) {
		if(settings == null)  settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(varName, value);
		editor.commit();
		Log.d("MyLog", "setVarValue " + varName + " " + value);
	}
	
	public static double getVarDoubleValue(Context context, String varName)    { return getVarDoubleValue(context, varName, -1.0); }
	/**
	 * Doubles are stored as floats, so values are narrowed to float precision and the default -1.0
	 * is passed on as -1f.
	 */
	public static double getVarDoubleValue(Context context, String varName, double defaultValue)  { return getVarFloatValue(context, varName, (float) defaultValue); }
	
	public static void setVarDoubleValue(Context context, String varName, double value) { setVarFloatValue(context, varName, (float) value); }
	
	/**
	 * The one-argument numeric getters default to -1, the string getter to "" and the boolean
	 * getter to false.
	 */
	public static long getVarLongValue(Context context, String varName)    { return getVarLongValue(context, varName, -1l); }
    public static long getVarLongValue(Context context, String varName, long defaultValue)  {
    	if(settings == null)  settings = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	long tmp = settings.getLong(varName, defaultValue);
		Log.d("MyLog", "getVarValue " + varName + " " + tmp);
		return tmp;
	}

	public static void setVarLongValue(Context context, String varName, long value) {
		if(settings == null)  settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(varName, value);
		editor.commit();
		Log.d("MyLog", "setVarValue " + varName + " " + value);
	}

	public static float getVarFloatValue(Context context, String varName)    { return getVarFloatValue(context, varName, -1f); }
    public static float getVarFloatValue(Context context, String varName, float defaultValue) {
    	if(settings == null)  settings = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	float tmp = settings.getFloat(varName, defaultValue);
		Log.d("MyLog", "getVarValue " + varName + " " + tmp);
		return tmp;
	}
    
	public static void setVarFloatValue(Context context, String varName, float value) {
		if(settings == null)  settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(varName, value);
		editor.commit();
		Log.d("MyLog", "setVarValue " + varName + " " + value);
	}
	
	public static int getVarIntValue(Context context, String varName)    { return getVarIntValue(context, varName, -1); }
    public static int getVarIntValue(Context context, String varName, int defaultValue) {
    	if(settings == null)  settings = PreferenceManager.getDefaultSharedPreferences(context);
    	
		int tmp = settings.getInt(varName, defaultValue);
		Log.d("MyLog", "getVarValue " + varName + " " + tmp);
		return tmp;
	}

	public static void setVarIntValue(Context context, String varName, int value) {
		if(settings == null)  settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(varName, value);
		editor.commit();
		Log.d("MyLog", "setVarValue " + varName + " " + value);
	}

	public static void saveCategory_macro(Context context, int macroActivity, int category) {
    	// For example, macroActivity 3 reads and writes the key MACROCATEGORY_3.
    	String varName = MACROCATEGORY_PREFIX+macroActivity;
    	String tmp = getVarStringValue(context, varName);
    	
    	// An absent key reads back as the "" default, so the first category starts the list
    	// without a leading comma.
    	if(tmp == "") { // Se non è ancora stata creata questa chiave nel dizionario, allora la creiamo
    		tmp = ""+category;
    		setVarStringValue(context, varName, tmp);
    	} else {
    		// Match whole list entries only, so that e.g. 1 is not found inside 12
    		if(!(","+tmp+",").contains(","+category+",")) {
    			// Worked example: stored "1,12" and category 2 gives ",1,12," which lacks ",2,",
    			// so the value becomes "1,12,2"; category 12 is found and nothing is written.
    			tmp += ","+category;
        		setVarStringValue(context, varName, tmp);
    		}
    	}
    }
    
    public static String getCategoryMacroFiltered(Context context, int macroActivity) {
    	// Starts from the list getCategory_macro already filtered with missing flags counted as
    	// enabled, then filters again with missing flags counted as disabled, so only categories
    	// whose flag is stored as true remain.
    	String [] array = getCategory_macro(context, macroActivity).split(",");
    	String tmp = "";
    	
    	for (String string : array) {
    		// Controllare se questa categoria è abilitata
        	if(Utility.getVarBooleanValue(context, Utility.CATEGORY_PREFIX+string)) {
        		tmp += ","+string;
    		}
		}
    	
    	if(tmp.compareTo("") != 0) {
    		// Drops the leading comma the loop leaves, e.g. ",1,12" becomes "1,12"; an empty
    		// result stays empty.
    		tmp = tmp.substring(1, tmp.length());
    	}

        return tmp;
    }
    
    public static String getCategory_macro(Context context, int macroActivity) {
    	String varName = MACROCATEGORY_PREFIX+macroActivity;
    	String tmp = getVarStringValue(context, varName);
    	String[] array = null;
    	String ret = "";
    	Log.i("CATEGORIES", "getCategory_macro ---> " + tmp);
    	// An empty stored string splits into one empty element, so the bare CATEGORY_ key is
    	// checked; its default of true appends a lone ",", which the trim below reduces to "".
    	array = tmp.split(",");
    	
    	for (String string : array) {
    		// Controllare se questa categoria è abilitata
        	if(Utility.getVarBooleanValue(context, Utility.CATEGORY_PREFIX+string, true)) {
            		ret += ","+string;
    		}
		}
    	
    	if(ret.compareTo("") != 0) {
    		ret = ret.substring(1, ret.length());
    	}

        return ret;
    }


    /*
     * Metodi per i font
     * */
    
    public static void setFontMyriadPro_Regular(Context context, TextView view) 	{ view.setTypeface(getFontMyriadPro_Regular(context)); }
    public static void setFontMyriadPro_Semibold(Context context, TextView view) 	{ view.setTypeface(getFontMyriadPro_Semibold(context)); }
    public static void setFontMyriadPro_Bold(Context context, TextView view)     	{ view.setTypeface(getFontMyriadPro_Bold(context)); }
    
    
    /**
     * Creates a new Typeface from the asset path on every call; when loading fails the error is
     * logged and null is returned, and the setters above pass that null straight to setTypeface.
     */
    private static Typeface getFontFromPathAsset(Context context, String pathFont) {
    	Typeface tmp = null;
    	try
    	{
    		tmp = Typeface.createFromAsset(context.getAssets(), pathFont);
    	} catch (Exception ex)
    	{
    		Log.e("MyLog","Font \""+pathFont+"\" non trovato! ", ex);
    	}
    	return tmp;
    }
    
    public static Typeface getFontMyriadPro_Regular(Context context) 	{ return getFontFromPathAsset(context, "fonts/MyriadPro-Regular.otf"); }
    public static Typeface getFontMyriadPro_Semibold(Context context) 	{ return getFontFromPathAsset(context, "fonts/MyriadPro-Semibold.otf"); }
    public static Typeface getFontMyriadPro_Bold(Context context)     	{ return getFontFromPathAsset(context, "fonts/MyriadPro-Bold.otf"); }
   
 
}
