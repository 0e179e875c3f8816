/*
 * Holds POI entries in a string-keyed map next to Meta and Conditions. getArray flattens them into
 * a new list through setArray, ready to sort by distance.
 */
package info.independent.altoadige_per_tutti.json_models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class POIs {
    public Map<String, POI> poi;
    public Meta meta;
    public Conditions conditions;

    public ArrayList<POI> getArray() {
        ArrayList<POI> list = new ArrayList<>();
        setArray(list);
        return list;
    }

    /**
     * Appends each map value in iteration order and drops the keys; a null map leaves the list as
     * it was.
     */
    public void setArray(List<POI> list) {
        if (poi != null) {
            Set<Map.Entry<String, POI>> s = poi.entrySet();
            Iterator<Map.Entry<String, POI>> it = s.iterator();
            while (it.hasNext()) {
                Map.Entry<String, POI> m = it.next();
                POI value = m.getValue();
                list.add(value);
            }
        }
    }
}
