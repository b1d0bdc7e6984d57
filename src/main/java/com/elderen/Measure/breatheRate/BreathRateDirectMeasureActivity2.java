/*
 * Hosts the sound-based breath-rate fragment declared in its layout, sets the title and turns off
 * the fragment's own result display. Unlike the PPG variant, it attaches no callback, so nothing
 * here stores a result or closes the screen.
 */
package com.elderen.Measure.breatheRate;

import android.os.Bundle;

import com.elderen.Common.BaseActivity.CCSupportNetworkActivity;
import com.elderen.FreeHealthCheck.R;
import com.elderen.G7Annotation.Annotation.ContentView;

@ContentView(id = R.layout.activity_direct_measure_breathrate2)
public class BreathRateDirectMeasureActivity2 extends CCSupportNetworkActivity
{

	private BreathRateSoundFragment fragment;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState)
	{
		super.onContinueCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.cc_measure_breathrate_title_sound));
		fragment = (BreathRateSoundFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

		fragment.setMbShowResult(false);
	}

}
