/*
 * Stand-in for the measuring library's camera breath-rate fragment, which can't be had here. It
 * takes the mean brightness of each camera preview frame for 30 s and counts the slow brightness
 * cycles (rises through their mean) as breaths.
 */
package com.chongchong.cardioface;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BreathRateCardioFragment extends Fragment implements Camera.PreviewCallback
{
	private static final long MEASURE_MS = 30000;

	private MeasureCallback cb;
	private boolean mbShowResult;
	private Camera mCamera;
	private TextView mResultText;
	private long mStartTime;
	private final List<Double> mBrightness = new ArrayList<Double>();

	public void setCb(MeasureCallback cb)
	{
		this.cb = cb;
	}

	public void setMbShowResult(boolean mbShowResult)
	{
		this.mbShowResult = mbShowResult;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		Button start = new Button(getActivity());
		start.setText("Start");
		start.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startMeasure();
			}
		});
		mResultText = new TextView(getActivity());
		mResultText.setTextSize(40);
		layout.addView(start);
		layout.addView(mResultText);
		return layout;
	}

	private void startMeasure()
	{
		if (mCamera != null)
			return;
		mBrightness.clear();
		mCamera = Camera.open();
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	private void stopCamera()
	{
		if (mCamera == null)
			return;
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		stopCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		long now = SystemClock.uptimeMillis();
		if (mBrightness.isEmpty())
			mStartTime = now;
		// In the NV21 preview format the first two thirds of a frame are its brightness plane.
		int n = data.length * 2 / 3;
		long sum = 0;
		for (int i = 0; i < n; i++)
			sum += data[i] & 0xff;
		mBrightness.add(n == 0 ? 0 : (double) sum / n);

		long elapsed = now - mStartTime;
		if (elapsed >= MEASURE_MS)
			finishMeasure(elapsed);
	}

	private void finishMeasure(long elapsed)
	{
		stopCamera();
		double mean = 0;
		for (double b : mBrightness)
			mean += b;
		mean /= mBrightness.size();
		int cycles = 0;
		for (int i = 1; i < mBrightness.size(); i++)
		{
			if (mBrightness.get(i - 1) < mean && mBrightness.get(i) >= mean)
				cycles++;
		}
		int rate = Math.round(cycles * 60000f / elapsed);
		if (cb != null)
			cb.syncResult(rate, (int) (elapsed / 1000), String.valueOf(rate));
		if (mbShowResult)
			mResultText.setText(String.valueOf(rate));
	}
}
