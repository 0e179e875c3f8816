/*
 * Municipality record that sorts by name and prints as its name alone.
 */
package info.independent.altoadige_per_tutti.json_models;

public class Municipality implements Comparable<Municipality> {
    public int tid;
    public int municipality_id;
    public String locale;
    public String name;
    public String position;

    public Municipality() {

    }

    /**
     * Copies all five fields; the copy shares the same string objects.
     */
    public Municipality(Municipality map) {
        this.tid = map.tid;
        this.municipality_id = map.municipality_id;
        this.locale = map.locale;
        this.name = map.name;
        this.position = map.position;
    }

    /**
     * Orders by String.compareTo on name, so the sort is case-sensitive and goes by UTF-16 code
     * units; a null name on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Municipality another) {
        return name.compareTo(another.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
