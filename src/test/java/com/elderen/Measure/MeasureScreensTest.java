/*
 * Robolectric tests drive the breath-rate and hearing screens through their own views and feed
 * them generated camera frames, microphone samples or looper time. They then check the value each
 * screen saves through CoinGainRecord and which result screen it starts, with which extras. Work
 * posted to the main looper runs when a test idles it. idleFor moves the looper's clock forward
 * for timed steps, while waitFor also sleeps in real time for work done on another thread. Within
 * one test, records read back by key come in the order they were written, so a second save sits at
 * index 1.
 */
package com.elderen.Measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elderen.FreeHealthCheck.R;
import com.elderen.HealthCheck.data.CoinGainRecord;
import com.elderen.Measure.breatheRate.BreathRateDirectMeasureActivity;
import com.elderen.Measure.breatheRate.BreathRateMeasureActivity;
import com.elderen.Measure.breatheRate.BreathRateResultActivity;
import com.elderen.Common.Widget.LockTouchViewPage;
import com.elderen.Measure.listening.ListenDirectMeasureActivity;
import com.elderen.Measure.listening.ListenMeasureActivity;
import com.elderen.Measure.listening.ListenMeasureResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MeasureScreensTest
{
	/** Runs the main looper until a background job's answer is in. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Checks before each round, so a condition that is already true returns at once; otherwise
		// up to 400 rounds of 25 ms give the other thread about 10 s of real time.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
		{
			// The real sleep lets the worker thread advance; idling alone only runs main-looper
			// tasks, not that thread.
			Thread.sleep(25);
			// Runs whatever the worker posted back to the main thread, such as showing its result
			// or starting the next screen.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the answer never came within the rounds.
		assertTrue(done.getAsBoolean());
	}

	private static void idleFor(long millis)
	{
		// Moves the main looper's simulated clock forward, running every task that falls due in
		// that span with no real waiting; SystemClock readings advance with it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
	@Test
	public void tappingATabHeaderTurnsThePageAndPaintsIt()
	{
		// setup() takes the screen through create, start and resume and makes it visible, so its
		// tabs and pager are built.
		BreathRateMeasureActivity activity = Robolectric.buildActivity(BreathRateMeasureActivity.class).setup().get();
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.msg_tabs_layout_tabs);
		LockTouchViewPage pager = (LockTouchViewPage) activity.findViewById(R.id.measure_viewpager);
		assertEquals(3, tabs.getChildCount());
		assertEquals("HAND", ((TextView) tabs.getChildAt(2)).getText().toString());

		tabs.getChildAt(2).performClick();
		// Runs the page change and repaint posted by the click before they are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, pager.getCurrentItem());
		// The chosen header is expected to be painted white and disabled so it can't be tapped
		// again, while the other headers stay enabled.
		assertEquals(Color.WHITE, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
		assertFalse(tabs.getChildAt(2).isEnabled());
		assertTrue(tabs.getChildAt(0).isEnabled());
	}

	@Test
	public void handEntrySavesThePickedValueAndOpensTheResult()
	{
		BreathRateMeasureActivity activity = Robolectric.buildActivity(BreathRateMeasureActivity.class).setup().get();
		((TextView) ((LinearLayout) activity.findViewById(R.id.msg_tabs_layout_tabs)).getChildAt(2)).performClick();
		// Runs the switch to the hand-entry page, where a gallery holds the values to pick.
		shadowOf(Looper.getMainLooper()).idle();

		Gallery gallery = (Gallery) activity.findViewById(R.id.gallary_heartrate);
		// Position 19 is expected to save 20: each position stands for one more than its index,
		// just as position 9 saves 10 in the history test.
		gallery.setSelection(19);
		// No looper idle follows, so the save and the start of the result screen must both happen
		// within the click itself.
		activity.findViewById(R.id.buttonEnter).performClick();

		List<CoinGainRecord> saved = CoinGainRecord.readData(activity, "breathRate");
		// data holds the value as text, and extra tags how it was taken.
		assertEquals("20", saved.get(0).data);
		assertEquals("type:hand;", saved.get(0).extra);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BreathRateResultActivity.class.getName(), next.getComponent().getClassName());
		// The result screen receives the rate as an int extra named rate.
		assertEquals(20, next.getIntExtra("rate", 0));
	}

	@Test
	public void cameraFramesGiveTheRateThatTheDirectScreenSavesBeforeClosing()
	{
		// The direct screen holds the camera fragment under the id fragment.
		BreathRateDirectMeasureActivity activity = Robolectric.buildActivity(BreathRateDirectMeasureActivity.class).setup().get();
		measureByCamera(activity.getSupportFragmentManager().findFragmentById(R.id.fragment));
		List<CoinGainRecord> saved = CoinGainRecord.readData(activity, "breathRate");
		// Six rises from dark to bright over 30 s make 6 * 60000 / 30000 = 12 breaths a minute.
		assertEquals("12", saved.get(0).data);
		assertEquals("type:mobile;", saved.get(0).extra);
		// After saving, the direct screen is expected to close itself.
		assertTrue(activity.isFinishing());

		// The camera tab still saves after the screen is recreated, as on rotation.
		BreathRateMeasureActivity tabs = Robolectric.buildActivity(BreathRateMeasureActivity.class).setup().recreate().get();
		// The pager's page-0 fragment is found by the tag format FragmentPagerAdapter uses, which
		// the fragment manager restores after recreate(). There are two records now because the
		// first measure in this test saved one too.
		measureByCamera(tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.measure_viewpager + ":0"));
		assertEquals(2, CoinGainRecord.readData(tabs, "breathRate").size());
	}

	/** Starts a camera fragment and feeds it a frame each 100 ms, dark and bright by turns every 2.5 s: 6 cycles in 30 s. */
	private static void measureByCamera(Fragment fragment)
	{
		// Walks down first children to the first leaf view, which must be the fragment's start
		// control; clicking it opens the camera.
		View start = fragment.getView();
		while (start instanceof ViewGroup)
			start = ((ViewGroup) start).getChildAt(0);
		start.performClick();
		// The camera opened by that start is read from the fragment's private field, so that its
		// shadow can deliver frames directly.
		Camera camera = ReflectionHelpers.getField(fragment, "mCamera");
		// 301 frames 100 ms apart span exactly 30 000 ms from first to last, so the last one
		// reaches the 30 s limit and ends the measure.
		for (int i = 0; i <= 300; i++)
		{
			byte[] frame = new byte[6];
			// i / 25 changes every 25 frames, that is every 2.5 s, flipping between 80 and 160;
			// every byte is equal, so each frame's mean brightness is just that level.
			Arrays.fill(frame, (byte) ((i / 25) % 2 == 0 ? 80 : 160));
			shadowOf(camera).invokePreviewCallback(frame);
			// Advances the clock so the next frame is stamped 100 ms later.
			idleFor(100);
		}
	}

	@Test
	public void soundBurstsGiveTheRateOnTheVoiceTab() throws Exception
	{
		// One loud 100 ms in every 3 s: 10 bursts in 30 s.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			// Counts samples across reads, so the pattern runs on unbroken from one buffer to the
			// next.
			int sample;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking)
			{
				for (int i = 0; i < size; i++, sample++)
					buffer[offset + i] = (short) ((sample / 800) % 30 == 5 ? 8000 : 100);
				// Reporting the full size makes every read fill its buffer.
				return size;
			}
		});
		BreathRateMeasureActivity activity = Robolectric.buildActivity(BreathRateMeasureActivity.class).setup().get();
		((LinearLayout) activity.findViewById(R.id.msg_tabs_layout_tabs)).getChildAt(1).performClick();
		// Runs the switch to the voice page, posted by the tap on the second header.
		shadowOf(Looper.getMainLooper()).idle();
		// Recording runs on another thread, so the test has to wait for it rather than only idle
		// the looper.
		activity.findViewById(R.id.measure_button).performClick();

		// peek leaves the started intent queued, so getNextStartedActivity below still returns it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// 10 bursts in 30 s give 20 a minute, which is shown on the screen, saved and passed on.
		assertEquals("20", ((TextView) activity.findViewById(R.id.measure_value)).getText().toString());
		assertEquals("type:sound;", CoinGainRecord.readData(activity, "breathRate").get(0).extra);
		assertEquals(20, shadowOf(activity).getNextStartedActivity().getIntExtra("rate", 0));
	}

	@Test
	public void hearingTestMarksTheFrequenciesReachedAtEachTap()
	{
		ListenMeasureActivity activity = Robolectric.buildActivity(ListenMeasureActivity.class).setup().get();
		View button = activity.findViewById(R.id.measure_button);
		// The first tap starts the tone at 20 Hz. It rises a semitone every 250 ms, as the 12
		// semitones in 3000 ms below show.
		button.performClick();
		idleFor(3000); // 12 semitones up from 20 Hz
		// The second tap marks the low end at 40 Hz.
		button.performClick();
		idleFor(10000); // 40 more: 40 * 2^(40/12)
		// The third tap marks the high end: 2^(40/12) is about 10.08, and 40 * 10.08 rounds to
		// 403.
		button.performClick();

		// Saved as low,high; the same two values go to the result screen as valueStart and
		// valueEnd.
		assertEquals("40,403", CoinGainRecord.readData(activity, "listen").get(0).data);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListenMeasureResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(40, next.getIntExtra("valueStart", 0));
		assertEquals(403, next.getIntExtra("valueEnd", 0));

		ListenDirectMeasureActivity direct = Robolectric.buildActivity(ListenDirectMeasureActivity.class).setup().get();
		// With no mark the sweep runs to the top: 20 Hz to 20000 Hz is about 120 semitones, some
		// 30 s at 250 ms each, so 31 s passes it.
		direct.findViewById(R.id.measure_button).performClick();
		idleFor(31000); // the tone reaches 20000 Hz unmarked
		assertTrue(direct.isFinishing());
		// Index 1, because the first screen's record in this test sits at index 0; an unmarked
		// sweep saves the top value for both ends.
		assertEquals("20000,20000", CoinGainRecord.readData(direct, "listen").get(1).data);
	}
}
