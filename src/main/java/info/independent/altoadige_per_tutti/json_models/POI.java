/*
 * Point of interest whose data sits mostly in string fields, with conversions between several
 * forms. It sorts by numeric distance and turns its "lat,lng" position text into LatLng or Point
 * coordinates. It moves between Android components through Parcelable and round-trips a subset of
 * fields through a §-separated favourites string. writeToParcel and POI(Parcel) must keep the same
 * field order, and getStringFavourite and getPOIFromFavourites must keep the same ten-field
 * layout.
 */
package info.independent.altoadige_per_tutti.json_models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import info.independent.altoadige_per_tutti.models.Point;

import java.util.Locale;

public class POI implements Comparable<POI>, Parcelable {
    public String distance;
    public String list;
    public String subcategory_id;
    public String locale;
    public String name;
    public String logo;
    public String municipality;
    public String address;
    public String position;
    public String wheelchair;
    public String rating;
    public String rating_id;
    public String tid;
    /**
     * Stays -1 until a value is set from data, a copy, a parcel or a favourites string.
     */
    public int poi_id = -1;
    public int category_id;
    public int macro_id;

    /**
     * Defaults to true. The copy constructor, the parcel and the favourites string all leave it
     * out, so each copy made through them starts at true.
     */
    public boolean imageExists = true;

    public POI() {

    }

    /*
    Used to sort an array of POI from the nearest to the farthest
     */
    private Double getDistance() {
        // A null or non-numeric distance becomes -1, so such entries sort before every real
        // distance; "250.4" gives 250.4.
        Double d;
        try {
            d = Double.parseDouble(distance);
        } catch (Exception e) {
            d = -1D;
        }
        return d;
    }

    /**
     * Sorts ascending by parsed distance through Double.compareTo, so "90" comes before "1200",
     * unlike a plain text comparison.
     */
    @Override
    public int compareTo(POI another) {
        return getDistance().compareTo(another.getDistance());
    }

    /**
     * Copies the sixteen data fields; the string fields share the same immutable objects.
     */
    public POI(POI poi) {
        this.distance = poi.distance;
        this.list = poi.list;
        this.subcategory_id = poi.subcategory_id;
        this.locale = poi.locale;
        this.name = poi.name;
        this.logo = poi.logo;
        this.municipality = poi.municipality;
        this.address = poi.address;
        this.position = poi.position;
        this.wheelchair = poi.wheelchair;
        this.rating = poi.rating;
        this.rating_id = poi.rating_id;
        this.tid = poi.tid;
        this.poi_id = poi.poi_id;
        this.category_id = poi.category_id;
        this.macro_id = poi.macro_id;
    }

    /**
     * Splits position on commas and reads the first part as latitude and the second as longitude:
     * "46.49,11.35" gives (46.49, 11.35). Unlike getCoordinates, it throws on a null or malformed
     * position.
     */
    public LatLng getLatLng() {
        String[] arr = this.position.split(",");
        double lat = Double.parseDouble(arr[0]);
        double lng = Double.parseDouble(arr[1]);
        return new LatLng(lat, lng);
    }

    public String toStringAx() {
        return String.format("distance = %s, list = %s, subcategory_id = %s, locale = %s, name = %s, logo = %s," +
                        " municipality = %s, address = %s, position = %s, wheelchair = %s, rating = %s, rating_id = %s," +
                        " tid = %s, poi_id, tid = %d, category_id, tid = %d, macro_id, tid = %d",
                this.distance,
                this.list,
                this.subcategory_id,
                this.locale,
                this.name,
                this.logo,
                this.municipality,
                this.address,
                this.position,
                this.wheelchair,
                this.rating,
                this.rating_id,
                this.tid,
                this.poi_id,
                this.category_id,
                this.macro_id
        );
    }

    @Override
    public int describeContents() {
        // No file descriptors among the fields.
        return 0;
    }

    /**
     * Writes thirteen strings, then three ints. POI(Parcel) must read them in exactly this order
     * and count, or every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.distance);
        out.writeString(this.list);
        out.writeString(this.subcategory_id);
        out.writeString(this.locale);
        out.writeString(this.name);
        out.writeString(this.logo);
        out.writeString(this.municipality);
        out.writeString(this.address);
        out.writeString(this.position);
        out.writeString(this.wheelchair);
        out.writeString(this.rating);
        out.writeString(this.rating_id);
        out.writeString(this.tid);
        out.writeInt(this.poi_id);
        out.writeInt(this.category_id);
        out.writeInt(this.macro_id);
    }

    /**
     * Lets Android rebuild POI objects and arrays from a Parcel through POI(Parcel).
     */
    public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
        public POI createFromParcel(final Parcel source) {
            return new POI(source);
        }

        public POI[] newArray(final int size) {
            return new POI[size];
        }
    };

    public POI(Parcel in) {
        this.distance = in.readString();
        this.list = in.readString();
        this.subcategory_id = in.readString();
        this.locale = in.readString();
        this.name = in.readString();
        this.logo = in.readString();
        this.municipality = in.readString();
        this.address = in.readString();
        this.position = in.readString();
        this.wheelchair = in.readString();
        this.rating = in.readString();
        this.rating_id = in.readString();
        this.tid = in.readString();
        this.poi_id = in.readInt();
        this.category_id = in.readInt();
        this.macro_id = in.readInt();
    }

    /**
     * Replaces distance with its parsed value rounded half-up to a whole number: "12.5" becomes
     * "13" and "12.4" becomes "12". An unparseable distance becomes "-1". Locale.US keeps the
     * digits ASCII.
     */
    public void roundDistance() {
        this.distance = String.format(Locale.US, "%.0f", this.getDistance());
    }

    /**
     * Joins ten fields with § in the order getPOIFromFavourites reads them. A null string comes
     * out as the text "null", and a § inside a field splits into extra parts when read back.
     */
    public String getStringFavourite() {
        return String.format(Locale.US, "%d§%s§%s§%s§%s§%s§%s§%s§%d§%s"
                , this.poi_id, this.name, this.municipality, this.position, this.logo, this.wheelchair, this.list
                , this.rating_id, this.category_id, this.address);
    }

    public static POI getPOIFromFavourites(String POI) {
        POI poi = new POI();
        // Expects exactly the layout written by getStringFavourite; the limit -1 keeps trailing
        // empty fields. Fewer than ten parts, or a non-numeric id, throws. Fields not stored, such
        // as distance, are left null.
        String[] arrayStr = POI.split("§", -1);
        poi.poi_id = Integer.parseInt(arrayStr[0]);
        poi.name = arrayStr[1];
        poi.municipality = arrayStr[2];
        poi.position = arrayStr[3];
        poi.logo = arrayStr[4];
        poi.wheelchair = arrayStr[5];
        poi.list = arrayStr[6];
        poi.rating_id = arrayStr[7];
        poi.category_id = Integer.parseInt(arrayStr[8]);
        poi.address = arrayStr[9];

        // Logs the parsed fields except address.
        Log.i("FAV__", "FAV: ->" + poi.poi_id + ";" + poi.name + ";" +
                poi.municipality + ";" + poi.position + ";" + poi.logo + ";" +
                poi.wheelchair + ";" + poi.list + ";" + poi.rating_id + ";" + poi.category_id);
        return poi;
    }

    /**
     * Returns null instead of throwing when position is null, lacks a comma or holds a non-number,
     * and logs the exception, so callers must check for null.
     */
    public Point getCoordinates() {
        Point result = null;
        try {
            String[] array = position.split(",");
            result = new Point();
            result.lat = Double.parseDouble(array[0]);
            result.lon = Double.parseDouble(array[1]);
        } catch (Exception ex) {
            Log.e("MyLog", "getCoordinates", ex);
            result = null;
        }
        return result;
    }
}
