/*
 * Contract for a wrapper that hands out its entries as a list of T.
 */
package info.independent.altoadige_per_tutti.json_models;

import java.util.ArrayList;
import java.util.List;

public interface JSONInteface<T> {

    public ArrayList<T> getArray();

    public void setArray(List<T> list);
}
