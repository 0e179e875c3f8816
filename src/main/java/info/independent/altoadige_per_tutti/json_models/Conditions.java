/*
 * Plain record with public fields describing the conditions of a request: paging, sort, filter
 * ids, search text, locale and path strings. It has no behaviour.
 */
package info.independent.altoadige_per_tutti.json_models;

public class Conditions {
    public int page;
    public int limit;
    public String sort;
    public String unsort;
    public String format;
    public int macro;
    public int sub;
    public int municipality;
    public String list;
    public String search;
    public String locale;
    public String path_images;
    public String path_link;
    public String cat;
}
