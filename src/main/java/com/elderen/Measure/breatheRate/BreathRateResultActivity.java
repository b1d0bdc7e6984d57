/*
 * Shows a breath-rate result: the number, a marker that slides along a scale, a row of selectable
 * sport labels, a daily coin reward, sharing and ads. onContinueCreate reads the rate and the
 * showCoin flag from the intent, binds the views and wires the buttons. onResume animates the
 * marker to a position derived from the rate. Claiming coins goes through takeCoin. On success,
 * its handler updates the user's coin count, records today's claim under "heartRateCoin" and calls
 * updateCoinState, which shows or hides the claim button based on that same record.
 */
package com.elderen.Measure.breatheRate;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elderen.BloodApp.BloodApp;
import com.elderen.Common.BaseActivity.CCSupportNetworkActivity;
import com.elderen.Common.Utility.SNSUtils.CChongShareDialogEn;
import com.elderen.DataRecorder.MPChart.HistoryBarChartActivity;
import com.elderen.FreeHealthCheck.R;
import com.elderen.G7Annotation.Navigator.NV;
import com.elderen.HealthCheck.data.CoinGainRecord;
import com.elderen.HealthCheck.operation.BlockingOperationRunner;
import com.elderen.HealthCheck.operation.Operation;
import com.elderen.HealthCheck.operation.OperationListener;
import com.elderen.HealthPlan.HealthPlanInitializer;
import com.elderen.PersonCenter.Account.CChongLoginActivity40;
import com.elderen.PersonCenter.coin.api.CoinTaskApi;
import com.elderen.user.model.CCUser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class BreathRateResultActivity extends CCSupportNetworkActivity
{
	private View				mHeartView;
	private TextView			mBpmText;
	private TextView			mCoinTxt;
	private View				mTakeBtn;
	private boolean				bShowCoinArea	= true;
	private ViewGroup			mSportLayout;
	/**
	 * The 110 lasts only until onContinueCreate reads "rate", which defaults to 0.
	 */
	private int 				breathRate 		= 110;

	private View 				mCoinRect;
	private InterstitialAd 		mInterstitialAd = null;
	/**
	 * Set once the interstitial has been shown, so later calls do not load another one.
	 */
	private boolean				mbShowInterstitial = false;
	private void showInterstitialAD()
	{
		// Does nothing at all while the app-wide interstitial switch is off.
		if(!BloodApp.getInstance().mbInterstitialAD)
			return;

		// An interstitial that has already been shown is not shown again.
		if(null!=mInterstitialAd && mbShowInterstitial)
		{
			return;
		}

		// The ad object is created once and reused, but the unit id and listener are set again on
		// every call.
		if(null==mInterstitialAd)
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mInterstitialAd.setAdListener(new AdListener() 
		{
			@Override
			public void onAdLoaded() {
				// Shows the ad as soon as it finishes loading and records that it was shown.
				if(mInterstitialAd.isLoaded())
				{
					mbShowInterstitial = true;
					mInterstitialAd.show();
				}
			}
		});
		
		// Prevents a second load request while one is pending or an ad is already loaded.
		if(mInterstitialAd.isLoading()|| mInterstitialAd.isLoaded())
		{
			return;
		}
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mInterstitialAd.loadAd(adRequest);
	}

	private void takeCoin() 
	{
		// Runs when the blocking coin request completes; only the success callback is handled
		// here.
		OperationListener l = new OperationListener(this) 
		{

			@Override
			public void operationExecutedSuccess(Operation op,
					Operation.OperationResult result) 
			{
				CoinTaskApi.CoinTaskResponse r = (CoinTaskApi.CoinTaskResponse) result.getData();
				// Any status other than "success" shows the server's message and leaves the coin
				// state unchanged.
				if (!"success".equals(r.status))
				{
					BreathRateResultActivity.this.showToast(r.msg);
				} 
				else 
				{
					CoinTaskApi.CoinToash_show(BreathRateResultActivity.this,
							r.add_coin);

					// The new total from the response replaces the cached user's coin count and is
					// saved back into the app.
					CCUser u = BloodApp.getInstance().getCCUser();
					u.Coin = r.coin;
					BloodApp.getInstance().setCCUser(u);
					
					// Marks today's claim under the key that updateCoinState checks, so the claim
					// button hides right away.
					CoinGainRecord.writeData(BreathRateResultActivity.this, "heartRateCoin", "1");
					updateCoinState();
				}
			}
		};

		CCUser u = BloodApp.getInstance().getCCUser();
		// Sends the stored credentials and the current coin total for the "heartRateCoin" task.
		// The runner blocks the screen with a progress message while the request runs.
		CoinTaskApi ac = new CoinTaskApi(u.Username, u.Password, "30", u.Coin, "heartRateCoin", l);
		new BlockingOperationRunner(this).sendBlockOperation(this, ac, getString(R.string.stepcounter_taking_coin));
	}

	private void updateCoinState() 
	{
		// If a claim is recorded for today, the button is hidden; otherwise it is shown along with
		// the task-done text.
		if (CoinGainRecord.hasGainCoinToday(BreathRateResultActivity.this,
				"heartRateCoin")) 
		{
			mTakeBtn.setVisibility(View.GONE);
			mCoinTxt.setText(getResources().getString(
					R.string.cc_measure_check_you_had_gained_today));
		} 
		else 
		{
			mTakeBtn.setVisibility(View.VISIBLE);
			mCoinTxt.setText(getResources().getString(R.string.cc_measure_check_task_had_done));
		}
	}

	protected void gotoShareApp() 
	{
		String info = "";
		// Uses the rate read from the intent, so the shared text shows 0 when no "rate" extra was
		// passed.
		String shareTitle = this.getString(R.string.cc_measure_result_share_my_breathrate_is) + " " + breathRate;
		
		info = shareTitle;
		info += ";\n" + this.getString(R.string.cc_measure_result_share_try) + "\n#HealthApp# @healthapp\n";
		info += "Google Play: http://play.google.com/store/apps/details?id=" + getPackageName() + "\n";
		info += "Website: http://www.healthapp.example/health";
		String shareSubject = this.getString(R.string.share);
		
		CChongShareDialogEn shareDialog = new CChongShareDialogEn();
		shareDialog.setData(this);
		shareDialog.setDauInfo(shareSubject, shareTitle, info);
		
		// Lists the apps that can receive plain-text shares, so the dialog can offer them as
		// choices.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		List<ResolveInfo> rInfoList = this.getPackageManager().queryIntentActivities(
		intent, 0);
		shareDialog.setResolveData(rInfoList);
		
		showDialog(shareDialog,  "DAUshare");
	}

	
	@Override
    protected void onContinueCreate(Bundle savedInstanceState) 
    {
		super.onContinueCreate(savedInstanceState);

		// Must come before the findViewById calls below, which depend on this layout.
		setContentView(R.layout.activity_result_breath_rate);

		setTitle(getResources().getString(R.string.cc_measure_breathrate_result));

		getCCSupportActionBar().setNaviBtn(getResources().getString(R.string.share), new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				gotoShareApp();
			}
		});
		
		findViewById(R.id.result_ly).setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Opens the history chart, filtered to breath-rate records.
				NV.o(BreathRateResultActivity.this, HistoryBarChartActivity.class,
						"type", "breathRate", "type_name", getString(R.string.cc_data_breathrate));
			}
		});

		// A missing "rate" extra gives 0, which onResume places at the far left of the scale.
		breathRate = getIntent().getIntExtra("rate", 0);
		// Defaults to true, so callers must pass false explicitly to hide the coin area.
		bShowCoinArea = getIntent().getBooleanExtra("showCoin", true);

		mHeartView = findViewById(R.id.heart);
		mBpmText = (TextView) findViewById(R.id.bmp_info);
		mSportLayout = (ViewGroup) findViewById(R.id.heart_rate_sport_list);
		mTakeBtn = findViewById(R.id.coin_gain);
		mCoinTxt = (TextView) findViewById(R.id.coin_info);
		mCoinRect = findViewById(R.id.coin_rect);

		
		if (bShowCoinArea)
			mCoinRect.setVisibility(View.VISIBLE);
		else
			mCoinRect.setVisibility(View.GONE);

		mBpmText.setText("" + breathRate);

		View.OnClickListener listener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Re-enables and grays every label, then disables the clicked one and colors it
				// red. Exactly one label stays selected, and that disabled label ignores further
				// clicks.
				for (int i = 0; i < mSportLayout.getChildCount(); i++) {
					mSportLayout.getChildAt(i).setEnabled(true);
					((TextView) mSportLayout.getChildAt(i))
							.setTextColor(getResources().getColor(R.color.gray));
				}
				v.setEnabled(false);
				((TextView) v).setTextColor(getResources().getColor(
						R.color.solid_red));
			}
		};
		for (int i = 0; i < mSportLayout.getChildCount(); i++) 
		{
			mSportLayout.getChildAt(i).setOnClickListener(listener);
		}

		mTakeBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A user with no username is sent to the login screen instead of claiming coins.
				if (TextUtils.isEmpty(BloodApp.getInstance().getCCUser().Username)) 
				{
					NV.o(BreathRateResultActivity.this, CChongLoginActivity40.class);
				} 
				else 
				{
					takeCoin();
				}
			}
		});
		updateCoinState();

		HealthPlanInitializer.init_default(this);
		HealthPlanInitializer.init_upgrade(this);
		
		
		// The banner becomes visible only once an ad has loaded.
		final AdView adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
			
		});

		showInterstitialAD();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置界面
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Start offset: margin10 minus 18 pixels, never less than 0.
			int offset = getResources().getDimensionPixelSize(
					R.dimen.margin10) - 18;
			if (offset < 0)
				offset = 0;

			// Usable scale width: the screen width minus margin20.
			int totalWidth = getWindowManager().getDefaultDisplay().getWidth()
					- getResources().getDimensionPixelSize(R.dimen.margin20);

			// below 12: first third; 12~20: second third; above 20: last third

			int leftMargin = 0;
			// Each segment is linear and the pieces join up. For example, with a totalWidth of
			// 900: rate 6 gives 150, rate 12 gives 300, rate 16 gives 300 + 4*900/24 = 450, rate
			// 20 gives 600, and rate 30 gives 600 + 10*900/100 = 690.
			if (breathRate < 12) {
				leftMargin = totalWidth * breathRate / 36;
			} else if (breathRate >= 12 && breathRate <= 20) {
				leftMargin = totalWidth / 3 + (breathRate - 12) * totalWidth / 24;

			} else {
				leftMargin = totalWidth * 2 / 3 + (breathRate - 20)
						* totalWidth / 100;

			}

			leftMargin += offset;

			// Caps the marker at totalWidth plus margin10; without the cap, very high rates would
			// push the margin past the right edge.
			if (leftMargin > totalWidth
					+ getResources().getDimensionPixelSize(R.dimen.margin10)) {
				leftMargin = totalWidth
						+ getResources().getDimensionPixelSize(R.dimen.margin10);
			}

			// Slides the marker's left margin from the start offset to the target over 1.5
			// seconds. The animation runs again on every onResume.
			ValueAnimator anim = ValueAnimator.ofInt(offset, leftMargin);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() 
			{

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Integer leftMarginValue = (Integer) animation
							.getAnimatedValue();
					LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) mHeartView
							.getLayoutParams();
					// Setting the params again on each frame makes the layout move the marker.
					l.leftMargin = leftMarginValue;
					mHeartView.setLayoutParams(l);
				}
			});
			anim.setDuration(1500);
			anim.start();
		}
	}
}
