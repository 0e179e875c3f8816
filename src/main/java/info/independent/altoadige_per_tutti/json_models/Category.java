/*
 * Plain record with public fields: ids, locale, display name and an integer position.
 */
package info.independent.altoadige_per_tutti.json_models;

public class Category {
    public int tid;
    public String locale;
    public int category_id;
    public int macro_id;
    public String name;
    public int position;
}
