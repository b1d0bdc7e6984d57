/*
 * One button drives three states: IDLE starts the sweep, WAIT_START takes the first mark, and
 * WAIT_END takes the second and ends the test. The sweep is mStep posted on mHandler. Each run
 * multiplies mFreq by a semitone, plays a 250 ms tone at the new frequency and reposts itself
 * until FREQ_END. finishTest stops the sweep and tone, saves both marks, passes them to the
 * callback if one is set, and opens the result screen if asked.
 */
package com.elderen.Measure.listening;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.chongchong.cardioface.MeasureCallback;
import com.elderen.Common.BaseFragment.CCCheckFragment;
import com.elderen.FreeHealthCheck.R;
import com.elderen.HealthCheck.data.CoinGainRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hearing test: a tone rises a semitone every 250 ms from 20 Hz to 20000 Hz. The first tap after
 * Start marks the frequency first heard, the next the one no longer heard; 20000 stands for a mark
 * not made before the top is reached.
 */
public class ListenMeasureFragment extends CCCheckFragment
{
	private static final int FREQ_START = 20;
	private static final int FREQ_END = 20000;
	private static final int STEP_MS = 250;
	private static final int TONE_SAMPLE_RATE = 44100;
	/**
	 * About 1.0595; twelve steps double the frequency, so 20 Hz to 20000 Hz takes about 120 steps,
	 * roughly 30 s.
	 */
	private static final double SEMITONE = Math.pow(2, 1.0 / 12);

	private static final int STATE_IDLE = 0;
	private static final int STATE_WAIT_START = 1;
	private static final int STATE_WAIT_END = 2;

	private MeasureCallback cb;
	/**
	 * Off by default, unlike the breath-rate fragment; a hosting screen turns it on.
	 */
	private boolean mbShowResult = false;
	private int mState = STATE_IDLE;
	private double mFreq;
	/**
	 * Both are set to FREQ_END when a test starts, so a mark never made keeps 20000.
	 */
	private int mValueStart;
	private int mValueEnd;
	private AudioTrack mTrack;
	/**
	 * Bound to the looper of the thread that creates the fragment; mStep runs there.
	 */
	private final Handler mHandler = new Handler();
	private TextView mFreqText;
	private Button mButton;

	private final Runnable mStep = new Runnable()
	{
		@Override
		public void run()
		{
			mFreq *= SEMITONE;
			// The last step clamps to 20000 and ends the test, so any mark still pending keeps
			// 20000.
			if (mFreq >= FREQ_END)
			{
				mFreq = FREQ_END;
				finishTest();
				return;
			}
			playTone();
			// Reposted only after the tone is built and started, so steps are 250 ms apart plus
			// that work.
			mHandler.postDelayed(this, STEP_MS);
		}
	};

	public void setCb(MeasureCallback cb)
	{
		this.cb = cb;
	}

	public void setMbShowResult(boolean mbShowResult)
	{
		this.mbShowResult = mbShowResult;
	}

	private int currentFreq()
	{
		// Rounded for display and for the marks: after one step 20 × 1.0595 = 21.19 shows as 21.
		return (int) Math.round(mFreq);
	}

	@Override
	protected void initView(View mainView)
	{
		((TextView) findViewById(R.id.guide_info)).setText(getResources().getString(R.string.cc_measure_listen_guide));
		mFreqText = (TextView) findViewById(R.id.measure_value);
		mButton = (Button) findViewById(R.id.measure_button);
		mButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mState == STATE_IDLE)
				{
					// Reset before every test so a previous test's marks never carry over.
					mValueStart = FREQ_END;
					mValueEnd = FREQ_END;
					mFreq = FREQ_START;
					mState = STATE_WAIT_START;
					mButton.setText(getResources().getString(R.string.cc_measure_listen_heard));
					playTone();
					// The first tone plays at 20 Hz at once; the first rise comes 250 ms later.
					mHandler.postDelayed(mStep, STEP_MS);
				}
				else if (mState == STATE_WAIT_START)
				{
					mValueStart = currentFreq();
					mState = STATE_WAIT_END;
					mButton.setText(getResources().getString(R.string.cc_measure_listen_gone));
				}
				else
				{
					mValueEnd = currentFreq();
					finishTest();
				}
			}
		});
	}

	/** Plays one step of the tone at the current frequency and shows it. */
	private void playTone()
	{
		// The previous track is released before a new one is made, so only one AudioTrack exists
		// at a time.
		stopTone();
		mFreqText.setText(getResources().getString(R.string.cc_measure_listen_hz, currentFreq()));
		// 44100 × 250 / 1000 = 11025 frames; the buffer size is frames × 2 because each 16-bit
		// sample takes two bytes.
		int frames = TONE_SAMPLE_RATE * STEP_MS / 1000;
		short[] samples = new short[frames];
		for (int i = 0; i < frames; i++)
			samples[i] = (short) (Math.sin(2 * Math.PI * mFreq * i / TONE_SAMPLE_RATE) * Short.MAX_VALUE / 2);
		mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, TONE_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, frames * 2, AudioTrack.MODE_STREAM);
		mTrack.write(samples, 0, frames);
		mTrack.play();
	}

	private void stopTone()
	{
		if (mTrack != null)
		{
			mTrack.release();
			mTrack = null;
		}
	}

	private void finishTest()
	{
		// Covers both endings: a tap in WAIT_END, and the top of the sweep, where mStep calls here
		// and then returns without reposting.
		mHandler.removeCallbacks(mStep);
		stopTone();
		mState = STATE_IDLE;
		mButton.setText(getResources().getString(R.string.start));
		mFreqText.setText(getResources().getString(R.string.cc_measure_listen_hz, currentFreq()));

		// The history screen reads this "start,end" form.
		CoinGainRecord.writeData(getActivity(), "listen", mValueStart + "," + mValueEnd);
		if (cb != null)
			cb.syncResult(mValueStart, mValueEnd, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		if (mbShowResult)
		{
			Intent intent = new Intent(getActivity(), ListenMeasureResultActivity.class);
			intent.putExtra("valueStart", mValueStart);
			intent.putExtra("valueEnd", mValueEnd);
			startActivity(intent);
		}
	}

	/** A screen that closes mid-test stops the tone. */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancelling the step first keeps it from making a new track after this one is released.
		mHandler.removeCallbacks(mStep);
		stopTone();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_measure_simple, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}
}
