package info.independent.altoadige_per_tutti.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import info.independent.altoadige_per_tutti.json_models.POI;

/**
 * Shows the POI at the given index of the list that PoiListFragment downloaded: name,
 * municipality and address, distance.
 */
public class DetailsFragment2 extends SherlockFragment {

	/**
	 * The index is kept in the arguments so it survives when the system recreates the fragment.
	 */
	public static DetailsFragment2 newInstance(int index) {
		DetailsFragment2 f = new DetailsFragment2();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	public int getShownIndex() {
		// Gives 0 when the argument is missing.
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built in code: the TextView sits inside a ScrollView so long text can scroll.
		ScrollView scroller = new ScrollView(getActivity());
		TextView text = new TextView(getActivity());
		text.setPadding(20, 20, 20, 20);
		scroller.addView(text);
		// In dual pane the first details are shown before the download is done: the text stays
		// empty until a row is tapped.
		int index = getShownIndex();
		if (index < PoiListFragment.shownListPoi.size()) {
			POI poi = PoiListFragment.shownListPoi.get(index);
			// distance is printed as it is stored, followed by " km".
			text.setText(poi.name + "\n" + poi.municipality + " - " + poi.address + "\n" + poi.distance + " km");
		}
		return scroller;
	}
}
