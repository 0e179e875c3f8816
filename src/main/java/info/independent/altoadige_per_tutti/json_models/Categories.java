/*
 * Holds Category entries in a string-keyed map next to Meta and Conditions; getArray returns a
 * fresh list that setArray fills.
 */
package info.independent.altoadige_per_tutti.json_models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Categories {

    public Map<String, Category> category;
    public Meta meta;
    public Conditions conditions;

    public ArrayList<Category> getArray() {
        ArrayList<Category> list = new ArrayList<>();
        setArray(list);
        return list;
    }

    /**
     * Appends each map value in the map's own iteration order and drops the keys; a null map
     * leaves the list unchanged.
     */
    public void setArray(List<Category> list) {
        if (category != null) {
            Set<Map.Entry<String, Category>> s = category.entrySet();
            Iterator<Map.Entry<String, Category>> it = s.iterator();
            while (it.hasNext()) {
                Map.Entry<String, Category> m = it.next();
                Category value = m.getValue();
                list.add(value);
            }
        }
    }
}
