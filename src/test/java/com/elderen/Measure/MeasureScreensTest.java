package com.elderen.Measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elderen.FreeHealthCheck.R;
import com.elderen.HealthCheck.data.CoinGainRecord;
import com.elderen.Measure.breatheRate.BreathRateDirectMeasureActivity;
import com.elderen.Measure.breatheRate.BreathRateMeasureActivity;
import com.elderen.Measure.breatheRate.BreathRateResultActivity;
import com.elderen.Common.Widget.LockTouchViewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasureScreensTest
{
	@Test
	public void tappingATabHeaderTurnsThePageAndPaintsIt()
	{
		BreathRateMeasureActivity activity = Robolectric.buildActivity(BreathRateMeasureActivity.class).setup().get();
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.msg_tabs_layout_tabs);
		LockTouchViewPage pager = (LockTouchViewPage) activity.findViewById(R.id.measure_viewpager);
		assertEquals(3, tabs.getChildCount());
		assertEquals("HAND", ((TextView) tabs.getChildAt(2)).getText().toString());

		tabs.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, pager.getCurrentItem());
		assertEquals(Color.WHITE, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
		assertFalse(tabs.getChildAt(2).isEnabled());
		assertTrue(tabs.getChildAt(0).isEnabled());
	}

	@Test
	public void handEntrySavesThePickedValueAndOpensTheResult()
	{
		BreathRateMeasureActivity activity = Robolectric.buildActivity(BreathRateMeasureActivity.class).setup().get();
		((TextView) ((LinearLayout) activity.findViewById(R.id.msg_tabs_layout_tabs)).getChildAt(2)).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Gallery gallery = (Gallery) activity.findViewById(R.id.gallary_heartrate);
		gallery.setSelection(19);
		activity.findViewById(R.id.buttonEnter).performClick();

		List<CoinGainRecord> saved = CoinGainRecord.readData(activity, "breathRate");
		assertEquals("20", saved.get(0).data);
		assertEquals("type:hand;", saved.get(0).extra);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BreathRateResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(20, next.getIntExtra("rate", 0));
	}
}
