/*
 * Plain row record: a value, a title and a tag, plus one of three layout kinds held in myType.
 */
package info.independent.altoadige_per_tutti.models;

public class MyRowObj {

	public enum MyType {
		ORIZZ, VERT, ORIZZ_IMG
	}

	public String value;
	public String title;
	public String tag;
	public MyType myType;

}
