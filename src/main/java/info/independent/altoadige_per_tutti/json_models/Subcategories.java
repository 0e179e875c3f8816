/*
 * Holds Subcategory entries in a string-keyed map next to Meta and Conditions. getArray returns a
 * new list that setArray fills with the map values.
 */
package info.independent.altoadige_per_tutti.json_models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Subcategories {
    public Map<String, Subcategory> subcategory;
    public Meta meta;
    public Conditions conditions;

    public ArrayList<Subcategory> getArray() {
        ArrayList<Subcategory> list = new ArrayList<>();
        setArray(list);
        return list;
    }

    /**
     * Adds every value in the map's iteration order and ignores the keys; a null map adds nothing.
     */
    public void setArray(List<Subcategory> list) {
        if (subcategory != null) {
            Set<Map.Entry<String, Subcategory>> s = subcategory.entrySet();
            Iterator<Map.Entry<String, Subcategory>> it = s.iterator();
            while (it.hasNext()) {
                Map.Entry<String, Subcategory> m = it.next();
                Subcategory value = m.getValue();
                list.add(value);
            }
        }
    }
}
