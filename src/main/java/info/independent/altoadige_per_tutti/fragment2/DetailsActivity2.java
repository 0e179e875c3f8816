/*
 * Hosts DetailsFragment2 alone in the activity's content view for the "index" extra, which
 * defaults to 0 when missing. The action bar's home item goes to Utility and every other item goes
 * to the superclass.
 */
package info.independent.altoadige_per_tutti.fragment2;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import info.independent.altoadige_per_tutti.util.Utility;

/**
 * Single pane: shows DetailsFragment2 for the "index" extra.
 */
public class DetailsActivity2 extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.initializeActionBar(this, getSupportActionBar());

		// Added only on first creation: after a recreation the fragment manager restores the
		// fragment itself, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			DetailsFragment2 details = DetailsFragment2.newInstance(getIntent().getIntExtra("index", 0));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			result = Utility.onOptionsItemSelected(this, getSupportFragmentManager(), item);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
