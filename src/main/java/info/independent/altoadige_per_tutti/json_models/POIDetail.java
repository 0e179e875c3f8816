package info.independent.altoadige_per_tutti.json_models;

import info.independent.altoadige_per_tutti.models.MyRowObj;

import java.util.ArrayList;

/**
 * The detail view of a POI, which adds contact and location fields on top of the base POI fields.
 */
public class POIDetail extends POI {
    public String preview;
    public String description;
    public String stars;
    public String url;
    public String email;
    public String phone;
    public String fax;
    public String elevation;
    public String zip;
    public String locality;
    public String subcategory_name;
    public String fraction;
    public String fraction_bis;

    /**
     * Builds rows from the name, when it is neither null nor empty; both blocks add the same row.
     * The method returns null, not the list it builds.
     */
    public ArrayList<MyRowObj> prova() {
        ArrayList<MyRowObj> list = new ArrayList<>();
        // =======================================================================
        // Detail
        // =======================================================================
        if (this.name != null && !this.name.equals("")) {
            MyRowObj objTmp = new MyRowObj();
            objTmp.title = "";
            objTmp.value = this.name;
            objTmp.myType = MyRowObj.MyType.ORIZZ;
            list.add(objTmp);
        }
        if (this.name != null && !this.name.equals("")) {
            MyRowObj objTmp = new MyRowObj();
            objTmp.title = "";
            objTmp.value = this.name;
            objTmp.myType = MyRowObj.MyType.ORIZZ;
            list.add(objTmp);
        }
        return null;
    }
}
