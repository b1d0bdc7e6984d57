/*
 * Finds one maximum across both values of every record, then adds a date line and two labelled,
 * differently coloured bars for each record.
 */
package com.elderen.DataRecorder.MPChart;

import android.widget.TextView;

import com.elderen.FreeHealthCheck.R;
import com.elderen.HealthCheck.data.CoinGainRecord;

import java.util.List;

/**
 * History of records saved as "low,high" (the hearing test's form): two bars a record, labelled
 * with the "unit_left" and "unit_right" extras.
 */
public class HistoryTwoBarChartActivity extends HistoryBarChartActivity
{
	@Override
	protected void showRecords(List<CoinGainRecord> records)
	{
		String unitLeft = getIntent().getStringExtra("unit_left");
		String unitRight = getIntent().getStringExtra("unit_right");
		float max = 0;
		for (CoinGainRecord r : records)
		{
			// Both halves count toward max, so left and right bars share one scale: records
			// "250,8000" and "500,12000" give max 12000.
			for (String v : r.data.split(","))
				max = Math.max(max, Float.parseFloat(v));
		}
		for (CoinGainRecord r : records)
		{
			// Each record needs two comma-separated parts; one without a comma throws at
			// values[1].
			String[] values = r.data.split(",");
			TextView date = new TextView(this);
			date.setText(formatTime(r.time));
			mList.addView(date);
			addBar(unitLeft, values[0], max, R.color.bar_left);
			addBar(unitRight, values[1], max, R.color.bar_right);
		}
	}
}
