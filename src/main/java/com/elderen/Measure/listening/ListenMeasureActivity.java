/*
 * Hosts the listening-measure fragment declared in the layout, with the fragment's show-result
 * flag turned on.
 */
package com.elderen.Measure.listening;

import android.os.Bundle;

import com.elderen.Common.BaseActivity.CCSupportNetworkActivity;
import com.elderen.FreeHealthCheck.R;
import com.elderen.G7Annotation.Annotation.ContentView;

@ContentView(id = R.layout.activity_measure_listening)
public class ListenMeasureActivity extends CCSupportNetworkActivity {

	private ListenMeasureFragment fragment;
	
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		
		setTitle(getResources().getString(R.string.cc_measure_listen_title));
        
        fragment = (ListenMeasureFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Set right after the fragment is found in the layout. The direct-measure screen never
        // sets this flag and closes on the result instead.
        fragment.setMbShowResult(true);
	}
}
