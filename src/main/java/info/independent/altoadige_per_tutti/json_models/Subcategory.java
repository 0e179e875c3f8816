/*
 * Plain record with public fields: its own id plus category and macro ids, locale, name and
 * position.
 */
package info.independent.altoadige_per_tutti.json_models;

public class Subcategory {
    public int tid;
    public String locale;
    public int subcategory_id;
    public int category_id;
    public int macro_id;
    public String name;
    public int position;
}
