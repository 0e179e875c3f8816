/*
 * Each nested task extends WebRequestTask and overrides getListByDeserialization, turning a JSON
 * string into the task's inherited list. Gson parses the body into a wrapper type, the wrapper's
 * setArray receives that list, and the same list object is returned. A null parse result returns
 * null instead. The POI detail and category-2 tasks post-process the items in place. The
 * municipality task overrides doInBackground to read a bundled raw resource instead of a string,
 * then drops entries whose locale differs from Utility.language.
 */
package info.independent.altoadige_per_tutti.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import info.independent.altoadige_per_tutti.R;
import info.independent.altoadige_per_tutti.json_models.Categories;
import info.independent.altoadige_per_tutti.json_models.Category;
import info.independent.altoadige_per_tutti.json_models.MacroCategories;
import info.independent.altoadige_per_tutti.json_models.MacroCategory;
import info.independent.altoadige_per_tutti.json_models.Municipalities;
import info.independent.altoadige_per_tutti.json_models.Municipality;
import info.independent.altoadige_per_tutti.json_models.POI;
import info.independent.altoadige_per_tutti.json_models.POIDetail;
import info.independent.altoadige_per_tutti.json_models.POIDetails;
import info.independent.altoadige_per_tutti.json_models.POIImages;
import info.independent.altoadige_per_tutti.json_models.POIs;
import info.independent.altoadige_per_tutti.json_models.Subcategories;
import info.independent.altoadige_per_tutti.json_models.Subcategory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * <p>Holder of the WebRequest task classes</p>
 */
public class AllWebRequest {

	/**
	 * Parses a POIDetails wrapper, then decodes HTML entities in each detail's rating and preview
	 * fields.
	 */
	public static class WebRequestPoiDetail extends WebRequestTask<POIDetail> {

		public WebRequestPoiDetail(Context context, List<POIDetail> list,
				Handler handler) {
			super(context, list, handler);
		}

		@Override
		protected List<POIDetail> getListByDeserialization(String str) {
			// Though originally intended for deserialization, it is also
			// capable for serialization
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			// A body Gson cannot map throws here; an empty body parses to null, which is no list.
			POIDetails mcs = gson.fromJson(str, POIDetails.class);
			if (mcs == null)
				return null;
			mcs.setArray(list);
			// Runs after setArray, so it edits the objects held in the shared list in place; there
			// is no copy.
			for (POIDetail tmp : list) {
				tmp.rating = Utility.decodeHTML(tmp.rating);
				tmp.preview = Utility.decodeHTML(tmp.preview);
				// Goes straight to android.util.Log, so unlike the DLog calls it prints whatever
				// DLog.DEBUG is set to.
				Log.i("MyLog", " " + tmp.toString());
			}

			return list;
		}
	}

	public static class WebRequestTaskSubcategory extends
			WebRequestTask<Subcategory> {

		public WebRequestTaskSubcategory(Context context,
				List<Subcategory> list, Handler handler) {
			super(context, list, handler);
		}

		@Override
		protected List<Subcategory> getListByDeserialization(String str) {
			// Though originally intended for deserialization, it is also
			// capable for serialization
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			Subcategories mcs = gson.fromJson(str, Subcategories.class);
			if (mcs == null)
				return null;
			mcs.setArray(list);
			return list;
		}
	}

	public static class WebRequestPoiImages extends
			WebRequestTask<POIImages> {

		public WebRequestPoiImages(Context context, List<POIImages> list,
				Handler handler) {
			super(context, list, handler);
		}

		@Override
		protected List<POIImages> getListByDeserialization(String str) {
			// Routed through DLog, so the raw body is only logged when DLog.DEBUG is true.
			DLog.e("MyLog", str);
			// Though originally intended for deserialization, it is also
			// capable for serialization
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			// The whole body maps to a single POIImages object rather than to a wrapper of many
			// items.
			POIImages mcs = gson.fromJson(str, POIImages.class);
			if (mcs == null)
				return null;
			// Appends instead of replacing, so calling this twice on the same list leaves two
			// entries.
			list.add(mcs);
			return list;
		}
	}

	
	public static class WebRequestPoi extends WebRequestTask<POI> {

		public WebRequestPoi(Context context, List<POI> list, Handler handler) {
			super(context, list, handler);
		}

		@Override
		protected List<POI> getListByDeserialization(String str) {
			// Though originally intended for deserialization, it is also
			// capable for serialization
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			POIs mcs = gson.fromJson(str, POIs.class);
			if (mcs == null)
				return null;
			mcs.setArray(list);
			return list;
		}
	}



	public static class WebRequestTaskMacroCategory extends
			WebRequestTask<MacroCategory> {

		public WebRequestTaskMacroCategory(Context context,
				List<MacroCategory> list, Handler handler) {
			super(context, list, handler);
		}

		@Override
		protected List<MacroCategory> getListByDeserialization(String str) {
			// Though originally intended for deserialization, it is also
			// capable for serialization
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			MacroCategories mcs = gson.fromJson(str, MacroCategories.class);
			if (mcs == null)
				return null;
			mcs.setArray(list);
			return list;
		}
	}

	public static class WebRequestTaskCategory extends
			WebRequestTask<Category> {

		public WebRequestTaskCategory(Context context, List<Category> list,
				Handler handler) {
			super(context, list, handler);
		}

		@Override
		protected List<Category> getListByDeserialization(String str) {
			// Though originally intended for deserialization, it is also
			// capable for serialization
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			Categories mcs = gson.fromJson(str, Categories.class);
			if (mcs == null)
				return null;
			mcs.setArray(list);
			return list;
		}
	}

	/**
	 * Same parsing as WebRequestTaskCategory, followed by saving per-category settings for every
	 * parsed item.
	 */
	public static class WebRequestTaskCategory2 extends
			WebRequestTaskCategory {

		public WebRequestTaskCategory2(Context context, List<Category> list,
				Handler handler) {
			super(context, list, handler);
		}

		@Override
		protected List<Category> getListByDeserialization(String str) {
			// Reassigns the inherited list field to the parent's result, which is either that same
			// list or null.
			list = super.getListByDeserialization(str);
			if (list == null)
				return null;
			for (Category tmp : list) {
				// Reads the stored flag, defaulting to true, and writes it back. Every category id
				// then has an explicit stored value, and earlier choices are kept. Example: a new
				// id 12 gets CATEGORY_PREFIX+12 stored as true.
				boolean b = Utility.getVarBooleanValue(context, Utility.CATEGORY_PREFIX
						+ tmp.category_id, true);
				Utility.setVarBooleanValue(context, Utility.CATEGORY_PREFIX
						+ tmp.category_id, b);
				// Records which macro_id each category_id belongs to, once per parsed category.
				Utility.saveCategory_macro(context, tmp.macro_id,
						tmp.category_id);
			}
			return list;
		}
	}

	/**
	 * Filters the list in place and always returns null, so callers must read the list they
	 * passed. Entries with a null locale are kept. Otherwise the locale is kept only if,
	 * lowercased, it equals Utility.language. Example: with language "it", locales "DE", "it" and
	 * null leave "it" and null.
	 */
	public static List<Municipality> filterListByLocale(
			List<Municipality> thelist) {
		// Walks from the end so that each removal shifts only indexes that were already visited.
		for (int i = thelist.size() - 1; i >= 0; i--) {
			Municipality tmp = thelist.get(i);
			if ((tmp.locale != null)
					&& (!tmp.locale.toLowerCase().equals(Utility.language))) {
				thelist.remove(tmp);
			}
		}
		return null;
	}

	public static class WebRequestTaskMunicipalities extends
			WebRequestTask<Municipality> {

		private Resources mResources;

		public WebRequestTaskMunicipalities(Context context,
				List<Municipality> list, Resources res, Handler handler) {
			super(context, list, handler);
			mResources = res;
		}
		
		/**
	        * 
	        * get the list of municipality from a raw resources file and do a deserialization.
	        */
		@Override
		protected List<Municipality> doInBackground(String... uri) {
			// The uri arguments are ignored; the data always comes from the R.raw.municipality
			// resource.
			Reader reader = new InputStreamReader(mResources.openRawResource(R.raw.municipality));

			// Though originally intended for deserialization, it is also
			// capable for serialization
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			Municipalities muni;
			try {
				muni = gson.fromJson(reader, Municipalities.class);
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			muni.setArray(list);
			// Its return value is null, so the filtered list is the one returned below.
			filterListByLocale(list);
			return list;
		}
	}

	private void tests() {

	}
}
