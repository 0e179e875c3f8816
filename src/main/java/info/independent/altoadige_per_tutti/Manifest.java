package info.independent.altoadige_per_tutti;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name used for map access; it is generated from the package name.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE="info.independent.altoadige_per_tutti.permission.MAPS_RECEIVE";
    }
}
