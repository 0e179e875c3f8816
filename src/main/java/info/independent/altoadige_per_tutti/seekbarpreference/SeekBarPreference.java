package info.independent.altoadige_per_tutti.seekbarpreference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import info.independent.altoadige_per_tutti.R;

/**
 * Distance filter: a SeekBar in steps of 5 (5, 10, 15, 20) stored as an int under the key.
 * PoiListActivity reads 15 as 20 km and 20 as no limit; the text shows that meaning.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private static final int DEFAULT_VALUE = 10;
	private static final int STEP = 5;
	private TextView valueTextView;

	/**
	 * The macro category is already part of the key (DISTANCE_FILTER_<macro>), which the caller
	 * sets after construction; so the stored value is read when the view is bound.
	 */
	public SeekBarPreference(Context context, AttributeSet attrs, String macroCategory) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(20, 10, 20, 10);
		ll.addView(new TextView(getContext()));
		SeekBar seekBar = new SeekBar(getContext());
		// The max progress is 3, so positions 0..3 map to 5, 10, 15 and 20 as (progress + 1) *
		// STEP.
		seekBar.setMax(20 / STEP - 1);
		ll.addView(seekBar);
		return ll;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ViewGroup ll = (ViewGroup) view;
		valueTextView = (TextView) ll.getChildAt(0);
		SeekBar seekBar = (SeekBar) ll.getChildAt(1);
		// Gives 10 when nothing is stored yet, which is progress 1.
		int value = getPersistedInt(DEFAULT_VALUE);
		// The listener is set before setProgress, which may call onProgressChanged. That call
		// finds the value unchanged and writes nothing.
		seekBar.setOnSeekBarChangeListener(this);
		// Example: a stored 10 gives progress 1. The SeekBar clamps values outside 0..3.
		seekBar.setProgress(value / STEP - 1);
		showValue(value);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int value = (progress + 1) * STEP;
		// Writes only on a real change, so rebinding never rewrites the stored value.
		if (value != getPersistedInt(DEFAULT_VALUE))
			persistInt(value);
		showValue(value);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void showValue(int value) {
		// 15 and 20 show what the list makes of them, not the stored number.
		if (value == 20)
			valueTextView.setText(R.string.seekbar_distance_no_limit);
		else if (value == 15)
			valueTextView.setText(getContext().getString(R.string.seekbar_distance_km, 20));
		else
			valueTextView.setText(getContext().getString(R.string.seekbar_distance_km, value));
	}
}
