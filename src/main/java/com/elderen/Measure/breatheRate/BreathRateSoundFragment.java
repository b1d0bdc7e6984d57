/*
 * The start button disables itself and starts a background thread that records, reduces each 100
 * ms to its mean absolute amplitude, and counts the upward crossings of the midpoint loudness. The
 * count, scaled to a minute, is posted to the main thread. There the button is re-enabled, the
 * value is shown and saved, and BreathRateResultActivity opens if mbShowResult is on.
 */
package com.elderen.Measure.breatheRate;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elderen.Common.BaseFragment.CCCheckFragment;
import com.elderen.FreeHealthCheck.R;
import com.elderen.HealthCheck.data.CoinGainRecord;

/**
 * Breath rate by sound: 30 s from the microphone, where each loud burst is one breath. The value
 * is saved with a sound tag and, unless a screen turns it off, shown on the result screen.
 */
public class BreathRateSoundFragment extends CCCheckFragment
{
	/**
	 * 8000 samples a second make CHUNK 800 samples per 100 ms.
	 */
	private static final int SAMPLE_RATE = 8000;
	/** Samples in 100 ms, the unit whose loudness is taken. */
	private static final int CHUNK = SAMPLE_RATE / 10;
	/** 30 s of 100 ms chunks. */
	private static final int CHUNKS = 300;

	/**
	 * A hosting screen sets this before measuring; it is read only when the result arrives.
	 */
	private boolean mbShowResult = true;
	private TextView mResultText;
	private View mStartBtn;

	public void setMbShowResult(boolean mbShowResult)
	{
		this.mbShowResult = mbShowResult;
	}

	@Override
	protected void initView(View mainView)
	{
		((TextView) findViewById(R.id.guide_info)).setText(getResources().getString(R.string.cc_measure_breathrate_sound_guide));
		mResultText = (TextView) findViewById(R.id.measure_value);
		mStartBtn = findViewById(R.id.measure_button);
		mStartBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startMeasure();
			}
		});
	}

	private void startMeasure()
	{
		// Disabled so a second tap cannot start another recording while one runs.
		mStartBtn.setEnabled(false);
		mResultText.setText(getResources().getString(R.string.cc_measure_breathrate_measuring));
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final int rate = countBreaths(record());
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						showResult(rate);
					}
				});
			}
		}).start();
	}

	/** The mean loudness of each 100 ms of a 30 s recording. */
	private double[] record()
	{
		// At least two chunks' worth of 16-bit samples, or the device minimum if that is larger.
		int bufferSize = Math.max(CHUNK * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		double[] loudness = new double[CHUNKS];
		short[] buffer = new short[CHUNK];
		recorder.startRecording();
		try
		{
			for (int c = 0; c < CHUNKS; c++)
			{
				int read = 0;
				// A read may return fewer samples than asked, so it loops until the chunk is full.
				// A zero or negative return ends the chunk early with what was read.
				while (read < CHUNK)
				{
					int n = recorder.read(buffer, read, CHUNK - read);
					if (n <= 0)
						break;
					read += n;
				}
				long sum = 0;
				for (int i = 0; i < read; i++)
					sum += Math.abs(buffer[i]);
				// Mean absolute amplitude: 800 samples summing to 400000 give 500. A chunk with
				// nothing read counts as silence.
				loudness[c] = read == 0 ? 0 : (double) sum / read;
			}
		}
		finally
		{
			// Stopped and released even when reading throws, so the microphone is freed.
			recorder.stop();
			recorder.release();
		}
		return loudness;
	}

	/** Each rise above halfway between the quietest and the loudest 100 ms is one breath. */
	private static int countBreaths(double[] loudness)
	{
		double min = loudness[0];
		double max = loudness[0];
		for (double l : loudness)
		{
			min = Math.min(min, l);
			max = Math.max(max, l);
		}
		// With the quietest chunk at 100 and the loudest at 900, the threshold is 500. A chunk at
		// 600 after one at 400 counts one burst, and staying above 500 adds nothing. A flat
		// recording has min equal to max, so nothing rises above half and the rate is 0.
		double half = (min + max) / 2;
		int bursts = 0;
		// Starting at 1 compares each chunk with the one before, so a recording that is already
		// loud at its start does not count that first burst.
		for (int i = 1; i < loudness.length; i++)
		{
			if (loudness[i - 1] <= half && loudness[i] > half)
				bursts++;
		}
		// 600 chunks of 100 ms make a minute.
		return bursts * 600 / loudness.length;
	}

	private void showResult(int rate)
	{
		// The screen may have closed during the 30 s.
		if (getActivity() == null)
			return;
		mStartBtn.setEnabled(true);
		mResultText.setText("" + rate);
		// Saved under "breathRate" with the extra tag, so a history screen for that type includes
		// it.
		CoinGainRecord.writeDataWithExtra(getActivity(), "breathRate", "" + rate, "type:sound;");
		if (mbShowResult)
		{
			Intent intent = new Intent(getActivity(), BreathRateResultActivity.class);
			intent.putExtra("rate", rate);
			startActivity(intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent; the fragment manager attaches the returned view.
		return inflater.inflate(R.layout.fragment_measure_simple, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView runs here because CCCheckFragment's findViewById needs getView, which is set
		// only after onCreateView returns.
		initView(view);
	}
}
