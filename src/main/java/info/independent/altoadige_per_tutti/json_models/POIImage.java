/*
 * Plain record of one gallery image: id, locale, title and path text.
 */
package info.independent.altoadige_per_tutti.json_models;

public class POIImage {
    public int tid;
    public String locale;
    public String title;
    public String path;

}
