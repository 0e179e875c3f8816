/*
 * Holds Municipality entries in a string-keyed map next to Meta and Conditions. getArray flattens
 * the map values into a new list through setArray, and that list can then be sorted by name.
 */
package info.independent.altoadige_per_tutti.json_models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Municipalities {

    public Map<String, Municipality> municipality;
    public Meta meta;
    public Conditions conditions;

    public ArrayList<Municipality> getArray() {
        ArrayList<Municipality> list = new ArrayList<>();
        setArray(list);
        return list;
    }

    /**
     * Appends each value in the map's iteration order and drops the keys; a null map adds nothing.
     */
    public void setArray(List<Municipality> list) {
        if (municipality != null) {
            Set<Map.Entry<String, Municipality>> s = municipality.entrySet();
            Iterator<Map.Entry<String, Municipality>> it = s.iterator();
            while (it.hasNext()) {
                Map.Entry<String, Municipality> m = it.next();
                Municipality value = m.getValue();
                list.add(value);
            }
        }
    }
}
