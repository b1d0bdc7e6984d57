/*
 * Hosts the PPG breath-rate fragment declared in its layout and closes once that fragment reports
 * a result. onContinueCreate finds the fragment by id, attaches a callback and turns off the
 * fragment's own result screen. Of the callback's methods, only the three-argument syncResult does
 * anything.
 */
package com.elderen.Measure.breatheRate;

import android.os.Bundle;

import com.chongchong.cardioface.BreathRateCardioFragment;
import com.chongchong.cardioface.MeasureCallback;
import com.elderen.Common.BaseActivity.CCSupportNetworkActivity;
import com.elderen.FreeHealthCheck.R;
import com.elderen.G7Annotation.Annotation.ContentView;
import com.elderen.HealthCheck.data.CoinGainRecord;

@ContentView(id = R.layout.activity_direct_measure_breathrate)
public class BreathRateDirectMeasureActivity extends CCSupportNetworkActivity
{

	private BreathRateCardioFragment fragment;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState)
	{
		super.onContinueCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.cc_measure_breathrate_title_cardio));
		fragment = (BreathRateCardioFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		fragment.setCb(new MeasureCallback()
		{

			@Override
			public void addScore(int score)
			{
			}

			@Override
			public void syncResult(int push, int age, int breathRate, int stress, String data)
			{

			}

			@Override
			public void syncResult(int bar, int compress, String data)
			{
				// The fragment's data string is stored under "breathRate", tagged as a mobile
				// measurement, and then finish() closes the screen without showing a result page.
				CoinGainRecord.writeDataWithExtra(BreathRateDirectMeasureActivity.this, "breathRate", data, "type:mobile;");
				finish();
			}
		});

		fragment.setMbShowResult(false);
	}

	
}
