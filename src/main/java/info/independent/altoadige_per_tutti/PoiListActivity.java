/*
 * Shows a list of points of interest fetched from a web service for the current position,
 * optionally limited to one macro category, and lets the user search it by name, open a detail
 * screen, view it on a map or change filters. onCreate calls getDataFromWebSite, which builds a
 * request URL and starts a WebRequestPoi that fills listPoi with sorted POIs whose distances are
 * rounded. When the task reports IS_DOWNLOAD, handlesCode drops items beyond the stored distance
 * limit and installs a MySimpleArrayAdapterLib. The adapter keeps a copy of that list in
 * originalList and the rows on screen in the static actualList, which its TitleFilter replaces and
 * which the item click and map button read. onStop cancels a running download and onRestart starts
 * a new one when needed.
 */
package info.independent.altoadige_per_tutti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import info.independent.altoadige_per_tutti.json_models.POI;
import info.independent.altoadige_per_tutti.json_models.POIs;
import info.independent.altoadige_per_tutti.util.DLog;
import info.independent.altoadige_per_tutti.util.DimensionActivity;
import info.independent.altoadige_per_tutti.util.Utility;
import info.independent.altoadige_per_tutti.util.UtilityGPS;
import info.independent.altoadige_per_tutti.util.WebRequestTask;
import info.independent.altoadige_per_tutti.util.image_loader.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity holding the list, its search box and map button; lint's default-locale warning is
 * suppressed because names and constraints are lowercased without a locale.
 */
@SuppressLint("DefaultLocale")
public class PoiListActivity extends DimensionActivity {
    /*# region - variables - */
    protected static List<POI> actualList;
    /**
     * Static flag set just before the settings screen opens, so that onRestart knows to reload
     * with the possibly changed filters.
     */
    protected static boolean isSettingsClicked = false;
    /** Set when onStop cancelled a running download, so onRestart starts it again. */
    boolean isDownloadStopped = false;
    /**
     * Intent extra key under which the map screen receives the shown POIs.
     */
    public static final String ARRAY_POI = "ARRAY_POI";

    int macroCategory = -1; // se = -1 non c'è categoria, => tutti, se no è
                            // valorizzato
    String title;

    /**
     * Stays null until the first download completes, which is why the search handlers and onResume
     * check it first.
     */
    MySimpleArrayAdapterLib adapter;
    /**
     * The running download, or null once onStop has cancelled it.
     */
    WebRequestPoi webRequestPoi;
    View v;
    ImageView noResultImageView;
    TextView noResultTextView;

    /**
     * Filled in place by WebRequestPoi; the same list object is reused and cleared for every new
     * request.
     */
    List<POI> listPoi = new ArrayList<POI>();
    ListView listView;
    MenuItem searchMenu;
    MenuItem mapMenu;
    EditText editText;
    /* # end region */

    /* # region - override - */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress indicator is set up before the layout so it can be shown while the first
        // download runs.
        initProgressbar();

        setContentView(R.layout.activity_list_layout);

        // Without extras, macroCategory stays -1, so the request covers all categories and no
        // subtitle is set.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.macroCategory = extras.getInt(Utility.MACRO_CATEGORY);
            title = extras.getString(Utility.MACRO_CATEGORY_TITLE);
            this.getSupportActionBar().setSubtitle(title);
        }

        listView = (ListView) this.findViewById(R.id.listView1);

        ImageView btnLeftPosition = (ImageView) this
                .findViewById(R.id.btn_left);
        // The position button opens the municipality list only when a connection exists; otherwise
        // an error dialog is shown.
        btnLeftPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isConnected(PoiListActivity.this)) {
                    ErrorConnectionAlertDialogFragment
                            .showError(getSupportFragmentManager());
                } else {
                    Intent intent = new Intent(PoiListActivity.this,
                            MunicipalitiesListViewActivity.class);
                    startActivity(intent);
                }
            }
        });

        ImageView btnRightInfo = (ImageView) this
                .findViewById(R.id.btn_right_info);
        // This screen shows the settings button in place of the info button.
        btnRightInfo.setVisibility(View.GONE);

        ImageView btnRightSettings = (ImageView) this
                .findViewById(R.id.btn_right_settings);
        btnRightSettings.setVisibility(View.VISIBLE);
        btnRightSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isConnected(PoiListActivity.this)) {
                    ErrorConnectionAlertDialogFragment
                            .showError(getSupportFragmentManager());
                } else {
                    Intent intent = new Intent(PoiListActivity.this,
                            SettingsFilterDataActivity.class);
                    intent.putExtra(Utility.MACRO_CATEGORY, macroCategory);
                    // Set before startActivity so that onRestart, called on return, reloads the
                    // list with the new filters.
                    isSettingsClicked = true;
                    startActivity(intent);
                }
            }
        });

        // Starts the download right away; the list is filled later through handlesCode.
        getDataFromWebSite();

        noResultImageView = (ImageView) findViewById(R.id.noResultImageView);
        noResultTextView = (TextView) findViewById(R.id.noResultTextView);

    }

    @Override
    public void onStop() {
        // cancel's return value is kept so that onRestart restarts the download only when a
        // running one was actually stopped; clearing the reference stops a later onStop from
        // cancelling again.
        if (webRequestPoi != null) {
            isDownloadStopped = webRequestPoi.cancel(true);
            webRequestPoi = null;
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A fresh download is started on return from the settings screen, because the filters
        // may have changed, or when onStop cancelled a running one; any other restart just closes
        // the progress dialog.
        if (isSettingsClicked || isDownloadStopped) {
            isSettingsClicked = false;
            isDownloadStopped = false;
            if (!Utility.isConnected(this)) {
                // An exception from showing the dialog is logged, and the progress dialog is still
                // dismissed below.
                try {

                    ErrorConnectionAlertDialogFragment
                            .showError(getSupportFragmentManager());
                } catch (Exception e) {
                    Log.e("MyLog", "error with fragment", e);
                }
                dismissProgressDialog();
            } else {
                getDataFromWebSite();
            }
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPositionDescription();

        // The empty state here looks at the distance-filtered list that the adapter was built from,
        // as filterPOIListByDistance does; before any download it looks at the raw list.
        if (adapter == null ? listPoi.size() == 0 : adapter.originalList.isEmpty()) {
            // Empty state: message shown, and map and search actions hidden when the menu already
            // exists (they are null before onCreateOptionsMenu runs).
            noResultImageView.setVisibility(View.VISIBLE);
            noResultTextView.setText(R.string.poilist_search_no_result);
            noResultTextView.setVisibility(View.VISIBLE);
            if (mapMenu != null) {
                mapMenu.setVisible(false);
            }
            if (searchMenu != null) {
                searchMenu.setVisible(false);
            }
        } else {
            noResultImageView.setVisibility(View.GONE);
            noResultTextView.setText("");
            noResultTextView.setVisibility(View.GONE);
            if (mapMenu != null) {
                mapMenu.setVisible(true);
            }
            if (searchMenu != null) {
                searchMenu.setVisible(true);
            }
        }

    }

    /**
     * Shows the stored description of the current location in the bottom bar; it is called on
     * every resume so that a position changed on another screen appears here.
     */
    public void setPositionDescription() {
        TextView descr = (TextView) findViewById(R.id.location_bar_textview_bottom);
        String strLocation = Utility.getVarStringValue(this,
                UtilityGPS.CURRENT_LOCATION_DESCRIPTION);
        descr.setText(strLocation);

    }

    /**
     * Builds the POI request URL from the position, distance, page size, category, list kind and
     * locale, then starts a new download into listPoi.
     */
    public void getDataFromWebSite() {
        String strMacroCat = "";
        String cat = "";

        String coordinate = UtilityGPS.getCoords(this);
        String locale = Utility.getLocale();
        String kind = "";
        String distanza = Utility.getDistance();
        // Drops the first and last character of the stored distance string and prefixes "?",
        // making it the first query parameter; the string must be at least two characters long or
        // substring throws.
        distanza = "?" + distanza.substring(1, distanza.length() - 1);

        String elementiPerPagina = Utility.getLimit();

        // With a category, the macro id, the saved category selection and the list kind for that
        // category are added; the kind lookup key is WHEELMAP_ENABLE_PREFIX followed by the id.
        // Without a category, only the fixed cat value is sent.
        if (macroCategory != -1) {
            strMacroCat = "&macro=" + macroCategory;
            cat = Utility.getCategory_macro(this, macroCategory);
            kind = Utility.getKindOfList(this,
                    Utility.WHEELMAP_ENABLE_PREFIX + macroCategory);

            // An empty saved selection falls back to the same fixed cat value used when there is
            // no category.
            if (!"".equals(cat)) {
                cat = "&cat=" + cat;
            } else {
                cat = "&cat=999999";
            }
        } else {
            cat = "&cat=999999";
        }

        String webAddressPoi = "http://api.example/apt/poi" + distanza + coordinate
                + elementiPerPagina + "&page=1" + strMacroCat + cat + kind
                + locale;

        Log.i("MyLog", "webAddressPoi=\"" + webAddressPoi + "\"");

        // The list is emptied first because the task fills this same list object, so old results
        // would otherwise mix with new ones.
        listPoi.clear();
        webRequestPoi = new WebRequestPoi(this, listPoi, handler);
        webRequestPoi.execute(webAddressPoi);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The map action opens PoiMapActivity with whatever actualList holds at click time, so a
        // search filter carries over to the map.
        mapMenu = menu.add(R.string.actionbar_map_btn)
                .setIcon(R.drawable.ic_dialog_map);
        mapMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        mapMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(PoiListActivity.this,
                        PoiMapActivity.class);

                ArrayList<POI> list = (ArrayList<POI>) actualList;
                intent.putParcelableArrayListExtra(ARRAY_POI, list);
                startActivity(intent);
                return false;
            }
        });

        // The search action expands into a collapsible text field; tapping it asks for the soft
        // keyboard for editText, which is assigned below before any tap can occur.
        searchMenu = menu
                .add(R.string.actionbar_search)
                .setIcon(R.drawable.ic_search_inverse)
                .setActionView(R.layout.collapsible_searchtext);
        searchMenu.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        v = searchMenu.getActionView();

        searchMenu
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText,
                                InputMethodManager.SHOW_IMPLICIT);
                        return false;
                    }
                });

        editText = (EditText) v.findViewById(R.id.search_edit_text);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        final ImageView imageView = (ImageView) v
                .findViewById(R.id.search_close_imageview);
        // The close icon clears the text, resets the filter to the full list and collapses the
        // field.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.setText("");
                if (adapter != null)
                    adapter.getFilter().filter("");
                searchMenu.collapseActionView();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                boolean handled = false;
                // IME_NULL arrives from the hardware Enter key; it searches too, and the field
                // keeps its input type.
                if (actionId == EditorInfo.IME_NULL) {
                    if (adapter != null)
                        adapter.getFilter().filter(v.getText());
                    handled = true;
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.i("MyLog", "IME_ACTION_SEARCH");
                    if (adapter != null)
                        adapter.getFilter().filter(v.getText());
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                // Returning true marks the action as consumed, so the IME does no default handling
                // for it.
                return handled;
            }
        });

        return true;
    }

    @Override
    protected void handlesCode(WebRequestTask.MessagesCode mc) {
        // Only a completed download is handled: the distance-filtered list becomes a new adapter,
        // which replaces any previous one on each reload.
        switch (mc) {
        case IS_DOWNLOAD:
            adapter = new MySimpleArrayAdapterLib(this,
                    filterPOIListByDistance(listPoi));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    if (!Utility.isConnected(PoiListActivity.this)) {
                        ErrorConnectionAlertDialogFragment
                                .showError(getSupportFragmentManager());
                    } else if (actualList != null
                            && position < actualList.size()) {
                        Intent intent = new Intent(PoiListActivity.this,
                                PoiDetailActivity.class);
                        intent.putExtra(PoiDetailActivity.POI_ID,
                                actualList.get(position).poi_id);
                        startActivity(intent);
                    }
                }
            });
            break;
        default:
            break;
        }
    }

    /* # end region */

    // metodo per filtrare i POI in base al raggio
    // La lista viene filtrata ed ottengo la lista con i POI richiesti
    private List<POI> filterPOIListByDistance(List<POI> poiList) {
        List<POI> filteredPOIList = new ArrayList<POI>();

        if (poiList.size() > 0) {
            // Prendo la categoria
            int macroCategory = poiList.get(0).macro_id;
            // Prendo la distanza
            int distance = Utility.getVarIntValue(getApplicationContext(),
                    Utility.DISTANCE_FILTER_PREFIX + macroCategory,
                    10);
            // The stored value is remapped before comparison: a saved 15 becomes a limit of 20,
            // and a saved 20 becomes 9999. Example: saved 15, POIs at 12 and 18 both pass, and one
            // at 25 is dropped.
            if (distance == 15) {
                distance = 20;
            } else if (distance == 20) {
                distance = 9999;
            }

            // Filtro la lista
            for (POI tmp : poiList) {
                // distance must be an integer string here, which it is after roundDistance ran in
                // the download task; each kept POI is copied rather than shared with listPoi.
                if (Integer.parseInt(tmp.distance) <= distance) {
                    filteredPOIList.add(new POI(tmp));
                }
            }
        }

        // Same empty-state handling as onResume; it runs again here because the filtered list can
        // be empty even when the download was not.
        if (filteredPOIList.size() == 0) {
            noResultImageView.setVisibility(View.VISIBLE);
            noResultTextView.setText(R.string.poilist_search_no_result);
            noResultTextView.setVisibility(View.VISIBLE);
            if (mapMenu != null) {
                mapMenu.setVisible(false);
            }
            if (searchMenu != null) {
                searchMenu.setVisible(false);
            }
        } else {
            noResultImageView.setVisibility(View.GONE);
            noResultTextView.setText("");
            noResultTextView.setVisibility(View.GONE);
            if (mapMenu != null) {
                mapMenu.setVisible(true);
            }
            if (searchMenu != null) {
                searchMenu.setVisible(true);
            }
        }

        return filteredPOIList;
    }

    /* # region - adapter - */
    public static class MySimpleArrayAdapterLib extends
            ArrayAdapter<POI> implements Filterable {

        /**
         * Row views are fields refilled on each getView call; they always describe the last row
         * built.
         */
        TextView titleTextView;
        TextView subtitleTextView;
        ImageView ratingImageView;
        TextView kmTextView;
        ImageView leftImageView;
        LinearLayout distanceLL;
        TextView kmDescTextView;

        private ImageLoader imageLoader;

        /**
         * Copy of the list given at construction, which every filter starts from, so a shorter
         * result never loses items for later searches.
         */
        private final List<POI> originalList;

        private final Context context;
        protected TitleFilter filter;

        String tmp;
        POI poiTmp;

        Typeface boldFont, semiboldFont;

        public MySimpleArrayAdapterLib(Context context, List<POI> list) {
            super(context, R.layout.list_item_poi, list);
            this.context = context;
            // The given list becomes the shared static actualList and the adapter's own backing
            // list.
            actualList = list;
            originalList = new ArrayList<POI>();

            for (POI tmp : list) {
                originalList.add(new POI(tmp));
            }

            // Loader built with a placeholder drawable; its cache is emptied each time an adapter
            // is created.
            imageLoader = new ImageLoader(context, R.drawable.noimage_54);

            boolean clear = true;
            if (clear)
                imageLoader.clearCache();

            boldFont = Utility.getFontMyriadPro_Bold(context);
            semiboldFont = Utility.getFontMyriadPro_Semibold(context);
        }

        @Override
        @SuppressLint("DefaultLocale")
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.list_item_poi, parent,
                    false);
            try {
                poiTmp = actualList.get(position);

                leftImageView = (ImageView) rowView
                        .findViewById(R.id.poi_list_img_left);
                titleTextView = (TextView) rowView
                        .findViewById(R.id.poi_list_title);
                subtitleTextView = (TextView) rowView
                        .findViewById(R.id.poi_list_subtitle);

                ratingImageView = (ImageView) rowView
                        .findViewById(R.id.poi_list_img_rating);

                kmTextView = (TextView) rowView
                        .findViewById(R.id.poi_list_txt_n_km);
                kmDescTextView = (TextView) rowView
                        .findViewById(R.id.poi_list_txt_km);

                distanceLL = (LinearLayout) rowView
                        .findViewById(R.id.poi_list_info_right);

                // A list value of "wm" selects the list_wc icon; otherwise the icon name is "list"
                // plus the category id, for example category 3 gives "list3". The rating icon is
                // built the same way from rating_id.
                if (poiTmp.list.compareTo("wm") == 0) {
                    leftImageView.setImageResource(Utility
                            .getResIdDrawableFromString("list_wc"));
                } else {
                    leftImageView.setImageResource(Utility
                            .getResIdDrawableFromString("list"
                                    + poiTmp.category_id));
                }

                ratingImageView
                        .setImageResource(Utility
                                .getResIdDrawableFromString("rating"
                                        + poiTmp.rating_id));

                titleTextView.setText(poiTmp.name);
                titleTextView.setTypeface(boldFont);
                String strIndirizzo = poiTmp.municipality;
                // The address is appended only when both parts are present: "Bolzano" and "Via
                // Roma 1" give "Bolzano, Via Roma 1", but an empty municipality leaves the
                // subtitle empty even when an address exists.
                if (strIndirizzo.length() > 0 && poiTmp.address.length() > 0)
                    strIndirizzo = strIndirizzo.concat(", " + poiTmp.address);

                subtitleTextView.setText(strIndirizzo);
                subtitleTextView.setTypeface(semiboldFont);

                // A null, empty or "-1" distance hides the kilometre views; otherwise the number
                // is shown and also formatted into the row's content description for screen
                // readers.
                if (poiTmp.distance == null || poiTmp.distance.length() == 0
                        || poiTmp.distance.equals("-1")) {
                    kmTextView.setVisibility(View.GONE);
                    kmDescTextView.setVisibility(View.GONE);
                    distanceLL.setContentDescription("");
                } else {
                    kmTextView.setText(poiTmp.distance);
                    kmTextView.setTypeface(semiboldFont);
                    tmp = context.getString(R.string.poilist_distance);
                    tmp = String.format(tmp, poiTmp.distance);
                    distanceLL.setContentDescription(tmp);
                    kmDescTextView.setTypeface(semiboldFont);
                }

            } catch (Exception ex) {
                Log.e("MyLog", "Errore", ex);
            }

            return rowView;
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new TitleFilter();
            }

            return filter;
        }

        /**
         * Debug helper logging the sizes of the shown and the original lists.
         */
        public void deb(String msg) {
            Log.i("MyLog", msg + " actualList \"" + "\": size = "
                    + actualList.size());
            Log.i("MyLog", msg + " originalList \"" + "\": size = "
                    + originalList.size());
        }

        @SuppressLint("DefaultLocale")
        protected class TitleFilter extends Filter {
            ArrayList<POI> filteredItems;
            POI poiTmp;
            FilterResults resultTmp;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                constraint = constraint.toString().toLowerCase();
                resultTmp = new FilterResults();

                if (constraint != null
                        && constraint.toString().length() > 0) {
                    int i, l;
                    Log.i("MyLog", "constraints :\"" + constraint + "\"");
                    filteredItems = new ArrayList<POI>();

                    for (i = 0, l = originalList.size(); i < l; i++) {
                        poiTmp = originalList.get(i);
                        if (poiTmp.name.toString().toLowerCase()
                                .contains(constraint)) {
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
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                actualList = (ArrayList<POI>) results.values;
                notifyDataSetChanged();

                clear();
                POI tmp;
                for (int i = 0, l = actualList.size(); i < l; i++) {
                    tmp = actualList.get(i);
                    add(tmp);
                }
                notifyDataSetInvalidated();
            }
        }
    }

    /* # end region */

    /* # region - menu - */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            result = Utility.onOptionsItemSelected(this,
                    getSupportFragmentManager(), item);
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    /* # end region */

    public class WebRequestPoi extends WebRequestTask<POI> {

        public WebRequestPoi(Context context, List<POI> list, Handler handler) {
            super(context, list, handler);
        }

        @Override
        protected List<POI> getListByDeserialization(String output) {
            DLog.e("MyLog", output);
            // Disabling HTML escaping affects only JSON that Gson writes, not what it reads here.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            POIs listM = gson.fromJson(output, POIs.class);
            listM.setArray(list);

            Collections.sort(list);

            for (POI tmp : list) {
                tmp.roundDistance();
            }

            return list;
        }

    }
}
