/*
 * Four integer paging fields sent with each list response. It has no behaviour.
 */
package info.independent.altoadige_per_tutti.json_models;

public class Meta {
    public int page;
    public int count;
    public int pages;
    public int total;
}
