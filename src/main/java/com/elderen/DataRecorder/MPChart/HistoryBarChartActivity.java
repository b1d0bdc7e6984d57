/*
 * The caller passes "type" and "type_name" extras. onContinueCreate sets the title, loads that
 * type's records through CoinGainRecord and hands them to showRecords, which draws into mList.
 * Each record becomes a text line above a horizontal row, split by layout weights into a coloured
 * bar and an empty filler. Subclasses override showRecords and reuse formatTime and addBar.
 */
package com.elderen.DataRecorder.MPChart;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elderen.Common.BaseActivity.CCSupportNetworkActivity;
import com.elderen.FreeHealthCheck.R;
import com.elderen.G7Annotation.Annotation.ContentView;
import com.elderen.G7Annotation.Annotation.ViewBinding;
import com.elderen.HealthCheck.data.CoinGainRecord;

import java.util.List;

/**
 * History of the records saved under the "type" extra, oldest first: one bar each, its length
 * against the largest value, under its date and value.
 */
@ContentView(id = R.layout.activity_history_chart)
public class HistoryBarChartActivity extends CCSupportNetworkActivity
{
	@ViewBinding(id = R.id.history_list)
	protected LinearLayout mList;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState)
	{
		super.onContinueCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("type_name"));
		showRecords(CoinGainRecord.readData(this, getIntent().getStringExtra("type")));
	}

	protected void showRecords(List<CoinGainRecord> records)
	{
		// max starts at 0, so an empty list draws nothing. Every data string must parse as a
		// float, or Float.parseFloat throws a NumberFormatException.
		float max = 0;
		for (CoinGainRecord r : records)
			max = Math.max(max, Float.parseFloat(r.data));
		for (CoinGainRecord r : records)
			addBar(formatTime(r.time), r.data, max, R.color.bar_left);
	}

	protected String formatTime(long time)
	{
		return DateFormat.format("yyyy-MM-dd HH:mm", time).toString();
	}

	/** A line with the label and the value, over a bar whose length is value against max. */
	protected void addBar(String label, String value, float max, int colorId)
	{
		TextView text = new TextView(this);
		text.setText(label + "  " + value);
		mList.addView(text);

		int height = getResources().getDimensionPixelSize(R.dimen.margin20);
		float v = Float.parseFloat(value);
		LinearLayout row = new LinearLayout(this);
		View bar = new View(this);
		bar.setBackgroundColor(getResources().getColor(colorId));
		// Weights v and max - v split the row's width. With value 30 and max 120 the bar gets
		// 30/120, a quarter, and the filler the rest. The record holding the largest value fills
		// the whole row.
		row.addView(bar, new LinearLayout.LayoutParams(0, height, v));
		row.addView(new View(this), new LinearLayout.LayoutParams(0, height, max - v));
		mList.addView(row);
	}
}
