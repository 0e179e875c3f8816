/*
 * Hosts the fragments of the fragment_layout_support2 layout; onCreate only sets that layout.
 */
package info.independent.altoadige_per_tutti.fragment2;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import info.independent.altoadige_per_tutti.R;

public class FragmentLayoutSupport2 extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Imposta il layout
		setContentView(R.layout.fragment_layout_support2);
	}
	
}
