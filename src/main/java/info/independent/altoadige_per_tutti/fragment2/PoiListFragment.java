/*
 * Lists points of interest fetched from a web service and opens the details of the chosen one.
 * onActivityCreated restores the macro category and title, creates the handler and starts
 * WebRequestPoi with a URL built from GPS coordinates, distance, page size, locale and an optional
 * macro category and category filter. The task parses the JSON into mcs and the shared list, sorts
 * it and rounds each distance; the handler passes every code to handlesCode, which on IS_DOWNLOAD
 * wraps the list in a filterable adapter. A click either replaces DetailsFragment2 in the side
 * frame (dual pane) or starts DetailsActivity2 with the row index.
 */
package info.independent.altoadige_per_tutti.fragment2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import info.independent.altoadige_per_tutti.R;
import info.independent.altoadige_per_tutti.json_models.POI;
import info.independent.altoadige_per_tutti.json_models.POIs;
import info.independent.altoadige_per_tutti.util.Utility;
import info.independent.altoadige_per_tutti.util.UtilityGPS;
import info.independent.altoadige_per_tutti.util.WebRequestTask;
import info.independent.altoadige_per_tutti.util.image_loader.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiListFragment extends SherlockListFragment {
	/**
	 * True when the activity layout has a visible details view; decides how showDetails shows a
	 * point.
	 */
	boolean mDualPane;
	/**
	 * Index last shown; saved under "curChoice" and restored on recreation.
	 */
	int mCurCheckPosition = 0;
	protected MyHandler handler;
	WebRequestPoi webRequestPoi;
	POIs mcs;
	MySimpleArrayAdapterLib adapter;
	static List<POI> shownListPoi;
	/**
	 * Each instance creates a new list and also stores it in the static shownListPoi, so the
	 * static field points at the list of the most recently created fragment.
	 */
	List<POI> listPoi = shownListPoi = new ArrayList<POI>();
	/**
	 * -1 means no macro category: the request then carries neither a macro nor a category
	 * parameter.
	 */
	int macroCategory = -1;
	String title;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// In this method only a saved state sets the macro category and title; on a first creation
		// they keep their initial values.
		if(savedInstanceState != null){
			macroCategory = savedInstanceState.getInt(Utility.MACRO_CATEGORY);
			title = savedInstanceState.getString(Utility.MACRO_CATEGORY_TITLE);
		}
		
		// The handler must exist before getDataFromWebSite, because the request task is given it
		// there.
		setHandler(this);
		getDataFromWebSite();
		// Check to see if we have a frame in which to embed the details
		// fragment directly in the containing UI.
		View detailsFrame = getActivity().findViewById(R.id.details);
		mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
		if (savedInstanceState != null) {
			// Restore last state for checked position.
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
		}
		if (mDualPane) {
			// In dual-pane mode, the list view highlights the selected item.
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Make sure our UI is in the correct state.
			showDetails(mCurCheckPosition);
		}
	}

	public void getDataFromWebSite(){
		String strMacroCat = "";
		String categories = "";
		String coords = UtilityGPS.getCoords(getActivity());
		// Strips the first and last characters of the coordinate string and prefixes "?", so the
		// coordinates open the query string and the other parameters follow.
		coords = "?" + coords.substring(1, coords.length() - 1);
		String distance = Utility.getDistance();
		String elementiPerPagina = Utility.getLimit();
		String locale = Utility.getLocale();
		if(macroCategory != -1){
			strMacroCat = "&macro=" + macroCategory;
			categories = Utility.getCategory_macro(getActivity(), macroCategory);
			// An empty category string leaves out the cat parameter instead of sending an empty
			// one.
			if(!"".equals(categories)){
				categories = "&cat=" + categories;
			}
		}
		// Always asks for page 1, so only the first page of results is listed.
		String webAddressPoi = "http://webservice.poidata.example/apt/poi" + coords	+ distance + elementiPerPagina + "&page=1" + locale + strMacroCat + categories;
		// The task fills listPoi itself, the same list handlesCode later gives to the adapter.
		webRequestPoi = new WebRequestPoi(getActivity(), listPoi, handler);
		
		webRequestPoi.execute(new String[] { webAddressPoi });
	}

	protected void setHandler(PoiListFragment pla) {
		handler = new MyHandler(pla);
	}

	protected void handlesCode(WebRequestTask.MessagesCode mc) {
		switch (mc) {
		case IS_DOWNLOAD :
			// mcs is the object parsed by getListByDeserialization; its conditions.path_images is
			// the base for thumbnail URLs. Other codes build no adapter, so the list stays without
			// data.
			adapter = new MySimpleArrayAdapterLib(getActivity(), listPoi, mcs.conditions.path_images);
			setListAdapter(adapter);
			break;
		}
	}

	protected static class MyHandler extends Handler {
		protected PoiListFragment mPoiListFragment;

		public MyHandler(PoiListFragment poiListFragment) {
			mPoiListFragment = poiListFragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// Reads the same "DATA" key as the settings activity and indexes
			// WebRequestTask.MessagesCodes with it.
			int code = msg.getData().getInt("DATA");
			WebRequestTask.MessagesCode mc = WebRequestTask.MessagesCodes[code];
			try {
				switch (mc) {
				case IS_DOWNLOAD :

					break;
				}

				super.handleMessage(msg);
			} catch (Exception ex) {
				Log.i("MyLog", "handleMessage exception " + ex);
			}
			// Called for every code, after the try, even if the switch or the superclass threw.
			mPoiListFragment.handlesCode(mc);
		}
	}

	/**
	 * Shows POI rows and filters them by name. originalList holds copies of the starting POIs so
	 * every filter pass starts from the full set; actualList is what getView reads, and
	 * publishResults also refills ArrayAdapter's own list so its count matches.
	 */
	public static class MySimpleArrayAdapterLib extends ArrayAdapter<POI> implements Filterable {
		private final String pathImg;
		private final Context context;
		private final List<POI> originalList;
		protected List<POI> actualList;
		protected TitleFilter filter;
		POI poiTmp;
		ImageView leftImageView;
		TextView titleTextView;
		TextView subtitleTextView;
		TextView kmTextView;

		private ImageLoader imageLoader; 

		

		public MySimpleArrayAdapterLib(Context context, List<POI> list, String pathImg) {
			super(context, R.layout.list_item_poi, list);
			this.context = context;
			originalList = new ArrayList<POI>();
			// Copies each POI with its copy constructor; later clear() and add() calls on the
			// adapter's list do not touch these copies.
			for (POI tmp : list) {
				originalList.add(new POI(tmp));
			}
			actualList = list;
			this.pathImg = pathImg;
			imageLoader = new ImageLoader(context, R.drawable.noimage_54);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rowView = inflater.inflate(R.layout.list_item_poi, parent, false);
			poiTmp = actualList.get(position);
			leftImageView = (ImageView) rowView.findViewById(R.id.poi_list_img_left);
			titleTextView = (TextView) rowView.findViewById(R.id.poi_list_title);
			subtitleTextView = (TextView) rowView.findViewById(R.id.poi_list_subtitle);
			kmTextView = (TextView) rowView.findViewById(R.id.poi_list_txt_n_km);
			// Thumbnail URL is base path + POI id + "/thumb/" + logo; e.g. base ".../img/", id 12
			// and logo "a.jpg" give ".../img/12/thumb/a.jpg".
			String tmp = pathImg + poiTmp.poi_id + "/thumb/" + poiTmp.logo; 
			// Only POIs flagged as having an image are loaded; if DisplayImage throws, the flag
			// turns false and later calls for that POI skip loading, leaving the placeholder given
			// to ImageLoader.
			if(poiTmp.imageExists){
				try {
					imageLoader.DisplayImage(tmp, leftImageView);
					poiTmp.imageExists = true;
				}catch (Exception ex) {
					Log.e("MyLog", "Image not Found!!!", ex);
					poiTmp.imageExists = false;
				}
			}
			titleTextView.setText(poiTmp.name);
			subtitleTextView.setText(poiTmp.municipality);
			kmTextView.setText(poiTmp.distance);
			return rowView;
		}



		@Override
		public Filter getFilter() {
			// Created once and reused for every later filter request.
			if (filter == null) {
				filter = new TitleFilter();
			}
			return filter;
		}

		protected class TitleFilter extends Filter {
			ArrayList<POI> filteredItems;
			POI poiTmp;
			Filter.FilterResults resultTmp;

			@Override
			protected Filter.FilterResults performFiltering(CharSequence constraint) {
				// The constraint is lower-cased here and each name below, so matching ignores
				// case: "museo" matches "Museo Civico".
				constraint = constraint.toString().toLowerCase();
				resultTmp = new Filter.FilterResults();
				if (constraint != null && constraint.toString().length() > 0) {
					Log.i("MyLog", "constraints :\"" + constraint + "\"");
					filteredItems = new ArrayList<POI>();
					int l = originalList.size();
					for (int i = 0; i < l; i++) {
						poiTmp = originalList.get(i);
						if (poiTmp.name.toString().toLowerCase().contains(constraint)) {
							filteredItems.add(poiTmp);
						}
					}
					resultTmp.count = filteredItems.size();
					resultTmp.values = filteredItems;
				} else {
					synchronized (this) {
						filteredItems = new ArrayList<POI>();
						for (POI tmp : originalList) {
							filteredItems.add(tmp);
						}
						resultTmp.values = filteredItems;
						resultTmp.count = filteredItems.size();
					}
				}
				return resultTmp;
			}

			@Override
			protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
				// Runs on the UI thread after performFiltering; actualList now points to the
				// filtered list that getView reads.
				actualList = (ArrayList<POI>) results.values;
				notifyDataSetChanged();
				// clear() and add() rebuild ArrayAdapter's own backing list from the filtered
				// items, so getCount() matches actualList.
				clear();
				int l = actualList.size();
				for (int i = 0; i < l; i++) {
					add(actualList.get(i));
				}
				notifyDataSetInvalidated();
			}
		}

		public void deb(String str) {
			Log.i("MyLog", str + " actualList \"" + "\": size = " + actualList.size());
			Log.i("MyLog", str + " originalList \"" + "\": size = " + originalList.size());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the keys onActivityCreated reads back on recreation.
		outState.putInt("curChoice", mCurCheckPosition);
		outState.putInt(Utility.MACRO_CATEGORY, macroCategory);
		outState.putString(Utility.MACRO_CATEGORY_TITLE, title);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A download still running would end in a fragment that has no activity any more.
		if (webRequestPoi != null && webRequestPoi.isCancelled() == false)
			webRequestPoi.cancel(true);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		showDetails(position);
	}

	public class WebRequestPoi extends WebRequestTask<POI>{

		public WebRequestPoi(Context context, List<POI> list, Handler handler) {
			super(context, list, handler);
		}

		@Override
		protected List<POI> getListByDeserialization(String json){
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			// The parsed POIs object is kept in mcs so handlesCode can read its image path.
			mcs = gson.fromJson(json, POIs.class);
			mcs.setArray(list);
			// Sorts by POI's own ordering before distances are rounded.
			Collections.sort(list);
			for (POI tmp : list) {
				tmp.roundDistance();
			}
			return list;
		}

	}

	
	void showDetails(int index) {
		// Stored first so both branches and onSaveInstanceState see the new index.
		mCurCheckPosition = index;
		
		if (mDualPane) {
			getListView().setItemChecked(index, true);
			DetailsFragment2 details = (DetailsFragment2) getFragmentManager().findFragmentById(R.id.details);
			// A new details fragment is made only if none is shown or it shows another index, so
			// clicking the current row does nothing more.
			if (details == null || details.getShownIndex() != index) {
				details = DetailsFragment2.newInstance(index);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.details, details);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(getActivity(), DetailsActivity2.class);
			// In single-pane mode the index is passed under "index" to DetailsActivity2.
			intent.putExtra("index", index);
			startActivity(intent);
		}
	}

}
