/*
 * Robolectric tests open the result, sign-in, share and history screens from hand-built intents
 * and check what each shows and where it leads. start runs a screen's lifecycle with a given
 * intent. startNext takes the intent the previous screen launched, checks its target and starts
 * that target with it, so a test follows the app's own navigation and extras. The coin test runs a
 * CoinServer on a local port and uses MeasureScreensTest.waitFor for the network answer. The share
 * test adds one share target to the package manager, and the history test builds its records
 * through the hand-entry screen or CoinGainRecord.writeData.
 */
package com.elderen.Measure;

import static com.elderen.Measure.MeasureScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elderen.BloodApp.BloodApp;
import com.elderen.DataRecorder.MPChart.HistoryBarChartActivity;
import com.elderen.DataRecorder.MPChart.HistoryTwoBarChartActivity;
import com.elderen.FreeHealthCheck.R;
import com.elderen.HealthCheck.data.CoinGainRecord;
import com.elderen.Measure.breatheRate.BreathRateMeasureActivity;
import com.elderen.Measure.breatheRate.BreathRateResultActivity;
import com.elderen.Measure.heartrate.HeartrateResultActivity;
import com.elderen.Measure.listening.ListenMeasureResultActivity;
import com.elderen.PersonCenter.Account.CChongLoginActivity40;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import coinserver.CoinServer;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest
{
	private static <T extends Activity> T start(Class<T> c, Intent intent)
	{
		// setup() runs create, start and resume and makes the screen visible, so its views and its
		// intent's extras are ready when it is returned.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static <T extends Activity> T startNext(Activity from, Class<T> c)
	{
		// getNextStartedActivity removes the intent from the recorded queue, so a later call sees
		// the next one.
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails at once if the previous screen started some other class.
		assertEquals(c.getName(), next.getComponent().getClassName());
		return start(c, next);
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void breathResultShowsTheRateSlidesTheMarkerAndPicksOneActivity()
	{
		BreathRateResultActivity a = start(BreathRateResultActivity.class, new Intent().putExtra("rate", 16));
		assertEquals("16", text(a, R.id.bmp_info));
		// Two seconds of looper time run whatever the screen schedules for the marker before its
		// margin is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// 16 lies halfway through the middle zone: half the scale's width.
		int width = a.getWindowManager().getDefaultDisplay().getWidth() - a.getResources().getDimensionPixelSize(R.dimen.margin20);
		// The marker's margin also carries this fixed offset, clamped at zero.
		int offset = Math.max(0, a.getResources().getDimensionPixelSize(R.dimen.margin10) - 18);
		// Half the scale: with a 440 px scale, for example, the expected margin is 220 px plus the
		// offset.
		assertEquals(width / 2 + offset, ((LinearLayout.LayoutParams) a.findViewById(R.id.heart).getLayoutParams()).leftMargin);

		ViewGroup sports = (ViewGroup) a.findViewById(R.id.heart_rate_sport_list);
		// Picking item 1 and then item 2 must leave only the last pick selected.
		sports.getChildAt(1).performClick();
		sports.getChildAt(2).performClick();
		assertTrue(sports.getChildAt(1).isEnabled());
		// The chosen item is disabled and red, and the one picked before it is enabled again.
		assertFalse(sports.getChildAt(2).isEnabled());
		assertEquals(a.getResources().getColor(R.color.solid_red), ((TextView) sports.getChildAt(2)).getCurrentTextColor());
	}

	@Test
	public void heartAndHearingResultsShowTheirValues()
	{
		HeartrateResultActivity heart = start(HeartrateResultActivity.class, new Intent().putExtra("rate", 75));
		TextView bpm = (TextView) heart.findViewById(R.id.bmp_info);
		assertEquals("75", bpm.getText().toString());
		// The rate is drawn in a typeface other than the default.
		assertNotEquals(Typeface.DEFAULT, bpm.getTypeface());

		ListenMeasureResultActivity listen = start(ListenMeasureResultActivity.class,
				new Intent().putExtra("valueStart", 40).putExtra("valueEnd", 16500));
		assertEquals("40", text(listen, R.id.bmp_info));
		assertEquals("16500", text(listen, R.id.bmp_info2));
		// 16500 falls in the band named by the 16000 result text.
		assertEquals(listen.getString(R.string.cc_measure_listen_result_16000), text(listen, R.id.result_txt));
	}

	@Test
	public void dailyCoinNeedsSignInThenIsGrantedOnceADay() throws Exception
	{
		// Each start makes a new CoinServer with no balances or done tasks, so this test begins
		// from an empty server; 8765 must be the port the app sends coin requests to.
		HttpServer server = CoinServer.start(8765);
		try
		{
			HeartrateResultActivity heart = start(HeartrateResultActivity.class, new Intent().putExtra("rate", 75));
			// Not yet signed in, so the tap opens the sign-in screen with a message saying why.
			heart.findViewById(R.id.coin_gain).performClick();
			CChongLoginActivity40 login = startNext(heart, CChongLoginActivity40.class);
			assertEquals(heart.getString(R.string.cc_coin_login_to_gain_coins), text(login, R.id.login_msg));
			((EditText) login.findViewById(R.id.login_username)).setText("ann");
			// Only a user name is entered; the sign-in is expected to succeed and close the
			// screen.
			login.findViewById(R.id.login_button).performClick();
			assertTrue(login.isFinishing());

			View coin = heart.findViewById(R.id.coin_gain);
			// Once signed in, the tap asks for the grant; the answer comes back asynchronously,
			// hence waitFor.
			coin.performClick();
			// The coin button hides once the grant is in.
			waitFor(() -> coin.getVisibility() == View.GONE);
			// The app's user object carries the balance after the grant.
			assertEquals(30, BloodApp.getInstance().getCCUser().Coin);
			// The app also keeps its own note that today's heart-rate coin was taken.
			assertTrue(CoinGainRecord.hasGainCoinToday(heart, "heartRateCoin"));

			// With the app's record gone, the server still refuses a second grant today.
			heart.deleteDatabase("coin_gain_record.db");
			// A new result screen without a rate, because only the coin button matters here.
			HeartrateResultActivity again = start(HeartrateResultActivity.class, new Intent());
			again.findViewById(R.id.coin_gain).performClick();
			// The server's refusal message is shown as a toast.
			waitFor(() -> "Task already done today".equals(ShadowToast.getTextOfLatestToast()));
			// A refused request leaves the balance as it was.
			assertEquals(30, BloodApp.getInstance().getCCUser().Coin);
		}
		finally
		{
			// Stopping in finally frees port 8765 even when an assertion fails, so a later start
			// can bind it.
			server.stop(0);
		}
	}

	@Test
	public void shareSendsTheResultTextToThePickedApp()
	{
		// A share target made for the test; only its package, class and label matter.
		ResolveInfo notes = new ResolveInfo();
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "org.example.notes";
		notes.activityInfo.name = "org.example.notes.ShareActivity";
		notes.nonLocalizedLabel = "Notes";
		BreathRateResultActivity a = start(BreathRateResultActivity.class, new Intent().putExtra("rate", 16));
		// Registered for ACTION_SEND with text/plain, so the screen's query for share targets
		// finds exactly this one.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);

		// The action-bar button opens a chooser dialog that lists the targets.
		a.findViewById(R.id.cc_action_bar_navi).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The list shows the target's label.
		assertEquals("Notes", dialog.getListView().getAdapter().getItem(0).toString());
		shadowOf(dialog).clickOnItem(0);

		// Picking the item starts an intent aimed at that activity, carrying the result as
		// EXTRA_TEXT.
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals("org.example.notes.ShareActivity", sent.getComponent().getClassName());
		// The text starts with the rate, here 16.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("My breath rate is 16;"));
	}

	@Test
	public void historyShowsTheSavedValuesAsBars()
	{
		BreathRateMeasureActivity measure = start(BreathRateMeasureActivity.class, new Intent());
		((LinearLayout) measure.findViewById(R.id.msg_tabs_layout_tabs)).getChildAt(2).performClick();
		// Runs the switch to the hand-entry page.
		shadowOf(Looper.getMainLooper()).idle();
		Gallery gallery = (Gallery) measure.findViewById(R.id.gallary_heartrate);
		// Saves 20 and then 10 (position plus one); each save also starts a result screen.
		gallery.setSelection(19);
		measure.findViewById(R.id.buttonEnter).performClick();
		gallery.setSelection(9);
		measure.findViewById(R.id.buttonEnter).performClick();
		// Drops the first result intent, so startNext takes the second one, for 10.
		shadowOf(measure).getNextStartedActivity();

		BreathRateResultActivity result = startNext(measure, BreathRateResultActivity.class);
		// Tapping the result area opens the history chart of saved breath rates.
		result.findViewById(R.id.result_ly).performClick();
		HistoryBarChartActivity history = startNext(result, HistoryBarChartActivity.class);
		ViewGroup bars = (ViewGroup) history.findViewById(R.id.history_list);
		// Four rows for two records: rows 0 and 2 are labels ending in each value, and row 3 is a
		// bar.
		assertEquals(4, bars.getChildCount());
		assertTrue(((TextView) bars.getChildAt(0)).getText().toString().endsWith("  20"));
		assertTrue(((TextView) bars.getChildAt(2)).getText().toString().endsWith("  10"));
		// Bars are scaled to the largest value: 10 / 20 = 0.5.
		assertEquals(0.5f, barLength(bars.getChildAt(3)), 0.001f);

		// Writes a hearing record directly, in the low,high form that the hearing screen saves.
		CoinGainRecord.writeData(history, "listen", "40,403");
		ListenMeasureResultActivity listen = start(ListenMeasureResultActivity.class, new Intent());
		listen.findViewById(R.id.result_ly).performClick();
		HistoryTwoBarChartActivity two = startNext(listen, HistoryTwoBarChartActivity.class);
		bars = (ViewGroup) two.findViewById(R.id.history_list);
		// One hearing record gives five rows, with the low and high labels at 1 and 3.
		assertEquals(5, bars.getChildCount());
		assertEquals("Low (Hz)  40", ((TextView) bars.getChildAt(1)).getText().toString());
		assertEquals("High (Hz)  403", ((TextView) bars.getChildAt(3)).getText().toString());
		// The high value is the largest, so its bar fills the whole row.
		assertEquals(1f, barLength(bars.getChildAt(4)), 0.001f);
	}

	/** The share of its row that a bar takes. */
	private static float barLength(View row)
	{
		// LinearLayout splits spare room by weight, so the bar's share is its weight over the
		// pair's sum: weights 1 and 3 give 0.25.
		float bar = ((LinearLayout.LayoutParams) ((ViewGroup) row).getChildAt(0).getLayoutParams()).weight;
		float rest = ((LinearLayout.LayoutParams) ((ViewGroup) row).getChildAt(1).getLayoutParams()).weight;
		return bar / (bar + rest);
	}
}
