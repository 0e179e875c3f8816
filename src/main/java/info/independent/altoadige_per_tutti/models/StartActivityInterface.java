/*
 * Declares one no-argument callback, startActivity, which implementers supply.
 */
package info.independent.altoadige_per_tutti.models;

public interface StartActivityInterface {

	public void startActivity();

}
