/*
 * Holds POIDetail entries in a string-keyed map next to Meta and Conditions. getArray returns a
 * new list filled through setArray, and each element is also a POI.
 */
package info.independent.altoadige_per_tutti.json_models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class POIDetails {
    public Map<String, POIDetail> poi;
    public Meta meta;
    public Conditions conditions;

    public ArrayList<POIDetail> getArray() {
        ArrayList<POIDetail> list = new ArrayList<>();
        setArray(list);
        return list;
    }

    /**
     * Appends every map value in the map's iteration order without the keys; a null map adds
     * nothing.
     */
    public void setArray(List<POIDetail> list) {
        if (poi != null) {
            Set<Map.Entry<String, POIDetail>> s = poi.entrySet();
            Iterator<Map.Entry<String, POIDetail>> it = s.iterator();
            while (it.hasNext()) {
                Map.Entry<String, POIDetail> m = it.next();
                POIDetail value = m.getValue();
                list.add(value);
            }
        }
    }
}
