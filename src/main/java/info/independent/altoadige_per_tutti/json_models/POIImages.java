/*
 * Holds POIImage entries in a string-keyed gallery map next to Meta and Conditions. getArray
 * flattens the map values into a new list by delegating to setArray.
 */
package info.independent.altoadige_per_tutti.json_models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class POIImages {
    public Map<String, POIImage> gallery;
    public Meta meta;
    public Conditions conditions;

    public ArrayList<POIImage> getArray() {
        ArrayList<POIImage> list = new ArrayList<>();
        setArray(list);
        return list;
    }

    /**
     * Adds each gallery value to the caller's list in the map's iteration order; keys are dropped,
     * and a null gallery adds nothing.
     */
    public void setArray(List<POIImage> list) {
        if (gallery != null) {
            Set<Map.Entry<String, POIImage>> s = gallery.entrySet();
            Iterator<Map.Entry<String, POIImage>> it = s.iterator();
            while (it.hasNext()) {
                Map.Entry<String, POIImage> m = it.next();
                POIImage value = m.getValue();
                list.add(value);
            }
        }
    }
}
