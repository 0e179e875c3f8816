/*
 * Holds MacroCategory entries in a string-keyed map next to Meta and Conditions, and implements
 * JSONInteface so callers can take the entries as a list. getArray builds a fresh list and fills
 * it through setArray.
 */
package info.independent.altoadige_per_tutti.json_models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MacroCategories implements JSONInteface<MacroCategory> {

    public Map<String, MacroCategory> macro;
    public Meta meta;
    public Conditions conditions;


    @Override
    public ArrayList<MacroCategory> getArray() {
        ArrayList<MacroCategory> list = new ArrayList<>();
        setArray(list);
        return list;
    }

    /**
     * Adds every map value to the caller's list in the map's iteration order and ignores the keys;
     * a null map adds nothing, so the list keeps its earlier contents.
     */
    @Override
    public void setArray(List<MacroCategory> list) {
        if (macro != null) {
            Set<Map.Entry<String, MacroCategory>> s = macro.entrySet();
            Iterator<Map.Entry<String, MacroCategory>> it = s.iterator();
            while (it.hasNext()) {
                Map.Entry<String, MacroCategory> m = it.next();
                MacroCategory value = m.getValue();
                list.add(value);
            }
        }
    }
}
