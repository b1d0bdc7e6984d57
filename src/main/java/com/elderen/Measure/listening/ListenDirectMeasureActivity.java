/*
 * Hosts the listening-measure fragment declared in the layout and closes itself as soon as the
 * fragment reports a start and end value through the callback.
 */
package com.elderen.Measure.listening;

import android.os.Bundle;

import com.chongchong.cardioface.MeasureCallback;
import com.elderen.Common.BaseActivity.CCSupportNetworkActivity;
import com.elderen.FreeHealthCheck.R;
import com.elderen.G7Annotation.Annotation.ContentView;

@ContentView(id = R.layout.activity_measure_listening)
public class ListenDirectMeasureActivity extends CCSupportNetworkActivity{

	private ListenMeasureFragment fragment;
	
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		
        setTitle(getResources().getString(R.string.cc_measure_listen_title));
        
        fragment = (ListenMeasureFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		// Only the three-argument syncResult acts here; the heart-rate variant and addScore are
		// empty, so those reports change nothing.
		fragment.setCb(new MeasureCallback() {			
			@Override
			public void syncResult(int valueStart, int valueEnd,
					int heartRate, int status, String hrv) {
				
			}
			
			@Override
			public void syncResult(int valueStart, int valueEnd,
					String time) {
				ListenDirectMeasureActivity.this.finish();
			}
			
			@Override
			public void addScore(int score) {		
			}
		});
	}
}
