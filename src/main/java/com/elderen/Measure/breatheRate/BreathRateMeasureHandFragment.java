/*
 * Lets the user enter a breath rate by hand, using a horizontal number gallery and a confirm
 * button. initView wires the button and the labels, then calls initAdapter, which fills the
 * gallery with the values MIN_RATE to MAX_RATE and starts on DEFAULT_RATE. Each selection change
 * tells the adapter which position to draw in the selected style. On confirm, the chosen value is
 * stored as a hand entry and the result screen opens with it.
 */
package com.elderen.Measure.breatheRate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.elderen.Common.BaseFragment.CCCheckFragment;
import com.elderen.FreeHealthCheck.R;
import com.elderen.HealthCheck.data.CoinGainRecord;

public class BreathRateMeasureHandFragment extends CCCheckFragment 
{
	/**
	 * Position p in the gallery shows MIN_RATE + p. So 1..100 gives 100 items, and the default
	 * 16 sits at position 15.
	 */
	public static int MIN_RATE = 1;
	public static int MAX_RATE = 100;
	public static int DEFAULT_RATE = 16;

	private static class NumberGalleryAdapter extends BaseAdapter 
	{

		private Context context;
		/**
		 * The position drawn with the selected layout; every other position uses the unselected
		 * layout.
		 */
		private int selectedPosition = 0;
		private LayoutInflater inflater = null;
		int maxValue = 0;
		int minValue = 0;

		public NumberGalleryAdapter(Context context, int min, int max) 
		{
			this.context = context;
			maxValue = max;
			minValue = min;
		}

		/**
		 * Gets the inflater on first use and caches it for later calls.
		 */
		private LayoutInflater getInflater() 
		{
			if (inflater == null)
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return inflater;
		}

		public void setSelectedPosition(int position) 
		{
			selectedPosition = position;
			// Redraws the gallery so the previous and the new selected cells swap layouts.
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() 
		{
			return maxValue - minValue + 1;
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the position, not the number shown; the shown number is minValue + position.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = null;
			if (position != selectedPosition) 
			{
				// A recycled view is reused only when its id matches the unselected layout's root
				// id. A view left over from the selected layout is replaced by a freshly inflated
				// one.
				if (convertView == null
						|| convertView.getId() != R.id.cell_age_gallery_unselected)
					view = getInflater().inflate(
							R.layout.cell_age_gallery_unselected, parent,
							false);
				else
					view = convertView;

				// The unselected layout's root is itself the TextView, whereas the selected layout
				// keeps its text in a child found by id.
				TextView textView = (TextView) view;
				textView.setText("" + (minValue + position));
			} 
			else 
			{
				if (convertView == null
						|| convertView.getId() != R.id.cell_age_gallery_selected)
					view = getInflater().inflate(
							R.layout.cell_age_gallery_selected, parent, false);
				else
					view = convertView;

				TextView textView = (TextView) view
						.findViewById(R.id.agegallery_textview_selected);
				textView.setText("" + (minValue + position));
			}
			return view;
		}
	}

	protected Gallery mGallery;

	protected void initAdapter() 
	{
		// Final so that the selection listener below can update this same adapter.
		final NumberGalleryAdapter ad = new NumberGalleryAdapter(getActivity(), MIN_RATE, MAX_RATE);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				ad.setSelectedPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		mGallery.setAdapter(ad);
		// Runs after setAdapter, because the position must already exist in the adapter.
		mGallery.setSelection(DEFAULT_RATE - MIN_RATE);
	}

	@Override
	protected void initView(View mainView) 
	{
		mGallery = (Gallery) findViewById(R.id.gallary_heartrate);

		findViewById(R.id.buttonEnter).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Turns the gallery position back into a rate; for example, position 15 gives 16.
				// This matches the adapter, which starts its values at MIN_RATE.
				int n = mGallery.getSelectedItemPosition() + BreathRateMeasureHandFragment.MIN_RATE;
				
				// Stored as text under "breathRate" with a hand tag, before the result screen
				// starts.
				CoinGainRecord.writeDataWithExtra(getActivity(), "breathRate", "" + n, "type:hand;");
				
				Intent intent = new Intent(getActivity(), BreathRateResultActivity.class);
				// BreathRateResultActivity reads this value as "rate". No "showCoin" extra is
				// sent, so that screen's coin area stays visible by default.
				intent.putExtra("rate", n);
				startActivity(intent);
			}
		});
		TextView textView;
		textView = (TextView)findViewById(R.id.guide_info2);
		textView.setText(getResources().getString(R.string.cc_measure_breathrate_input_your_value));
		
		textView = (TextView)findViewById(R.id.item_title);
		textView.setText(getResources().getString(R.string.cc_measure_breathrate_name));
		
		findViewById(R.id.item_title_ex).setVisibility(View.GONE);
		
		initAdapter();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent; the views inside are looked up afterwards, in onViewCreated.
		return inflater.inflate(R.layout.fragment_heartrate_hand, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The wiring happens here, once onCreateView has returned the inflated layout.
		initView(view);
		view.invalidate();
	}

}
