package info.independent.altoadige_per_tutti.models;

/**
 * Coordinate (latitudine, longitudine) in gradi.
 */
public class Point {

	/**
	 * Public fields with no range check; a new Point is 0,0.
	 */
	public double lat;
	public double lon;

}
