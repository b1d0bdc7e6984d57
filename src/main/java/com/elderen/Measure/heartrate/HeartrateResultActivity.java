/*
 * Shows a heart rate passed in by intent, slides a heart marker along a scale to match it, and
 * offers sharing, a history chart, a once-a-day coin reward and ads. onContinueCreate reads the
 * extras, binds the views and wires every click, and onResume then animates the marker from the
 * stored rate. The coin button calls takeCoin, whose success handler records the day under
 * "heartRateCoin"; updateCoinState reads that same key to hide the button. An interstitial ad is
 * requested once at the end of creation and shown from its own load callback.
 */
package com.elderen.Measure.heartrate;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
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

public class HeartrateResultActivity extends CCSupportNetworkActivity {
	private boolean bShowCoinArea = true;
	/**
	 * Overwritten in onContinueCreate by the "rate" extra, which is 0 when absent; the share text
	 * and the marker animation both read it.
	 */
	private int heartRate=110;
	private View mHeartView;
	private TextView mBpmText;
	private View mTakeBtn;
	private View mCoinRect;
	private TextView mCoinTxt;
	private ViewGroup mSportLayout;

	private InterstitialAd mInterstitialAd = null;
	/**
	 * Set only when the interstitial is actually shown, so any later call to showInterstitialAD
	 * returns early for the life of this activity instance.
	 */
	private boolean mbShowInterstitial = false;

	private void showInterstitialAD(){
		// The app-wide switch can turn interstitials off entirely.
		if (!BloodApp.getInstance().mbInterstitialAD){
			return;
		}

		if (mbShowInterstitial){
			// 已经显示过，不能在显示
			return ;
		}

		// The ad object is reused, so a repeated call finds it loading or loaded and does not
		// start a second request.
		if (mInterstitialAd == null){
			mInterstitialAd = new InterstitialAd(this);
		}
		// Insert the Ad Unit ID
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Showing from the load callback, after isLoaded confirms it, makes the ad appear as soon
		// as it arrives rather than at a fixed point in the screen's flow.
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				if(mInterstitialAd.isLoaded()) {
					mbShowInterstitial = true;
					mInterstitialAd.show();
				}
			}
		});

		// Load the ad unless one is already loading or loaded.
		if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * Makes the sport list act as a single choice: every child is re-enabled and grayed, then the
	 * clicked one is disabled and turned red, so it cannot be picked again until another is
	 * chosen. Each child must be a TextView or the casts fail.
	 */
	private View.OnClickListener mSportOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 只有一个是红色，其余都是灰色
			for (int i = 0; i < mSportLayout.getChildCount(); i++) {
				mSportLayout.getChildAt(i).setEnabled(true);
				// gray
				((TextView) mSportLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.gray));
			}
			v.setEnabled(false);
			// solid_red

			((TextView) v).setTextColor(getResources().getColor(R.color.solid_red));
		}
	};

	// 领取硬币
	private void takeCoin() {
		// The server reply decides the outcome. Any status other than "success" just shows its
		// message; otherwise the coin toast appears, the cached user gets the new coin total,
		// today's claim is recorded and the coin area is refreshed.
		OperationListener listener = new OperationListener(this) {
			@Override
			public void operationExecutedSuccess(Operation source, Operation.OperationResult result) {
				CoinTaskApi.CoinTaskResponse resp = (CoinTaskApi.CoinTaskResponse) result.getData();
				if (!"success".equals(resp.status)) {
					HeartrateResultActivity.this.showToast(resp.msg);
				} else {
					CoinTaskApi.CoinToash_show(HeartrateResultActivity.this, resp.add_coin);

					CCUser user = BloodApp.getInstance().getCCUser();
					user.Coin = resp.coin;
					BloodApp.getInstance().setCCUser(user);

					//	记录今天已领过硬币
					CoinGainRecord.writeData(HeartrateResultActivity.this,
							"heartRateCoin", "1");

					// Runs after writeData, so hasGainCoinToday already sees today's record and
					// hides the button.
					HeartrateResultActivity.this.updateCoinState();
				}
			}
		};
		CCUser user = BloodApp.getInstance().getCCUser();
		// The request carries the stored credentials, the "30" argument, the current coin count
		// and the same task key that the success handler records.
		CoinTaskApi api = new CoinTaskApi(user.Username, user.Password,
				"30", user.Coin, "heartRateCoin", listener);
		// The request runs through the blocking runner with the taking-coin message, and the
		// listener above receives its result.
		BlockingOperationRunner runner = new BlockingOperationRunner(this);
		runner.sendBlockOperation(this, api, getString(R.string.stepcounter_taking_coin));
	}
	private void updateCoinState(){
		// Keyed on "heartRateCoin", the key takeCoin writes, so a claim made today hides the
		// button and swaps the text.
		if (CoinGainRecord.hasGainCoinToday(this, "heartRateCoin")){
			mTakeBtn.setVisibility(View.GONE);
			mCoinTxt.setText(getResources().getString(R.string.cc_measure_check_you_had_gained_today));
		}else{
			mTakeBtn.setVisibility(View.VISIBLE);
			mCoinTxt.setText(getResources().getString(R.string.cc_measure_check_task_had_done));
		}
	}

	protected void gotoShareApp() {
		String srcText = getString(R.string.cc_measure_result_share_my_heartrate_is) + " " + heartRate;
		String message = srcText + ";\n" + getString(R.string.cc_measure_result_share_try);
		message = message + "\n#HealthApp#" + " @HealthApp\n";
		message = message + "Google Play: " + "http://play.google.com/store/apps/details?id=" + getPackageName() + "\n";
		message = message + "Website: " + "http://www.healthapp.example/health";
		String subject = getString(R.string.share);
		CChongShareDialogEn dialog = new CChongShareDialogEn();
		dialog.setData(this);
		dialog.setDauInfo(subject, srcText, message);
		// This intent is never started. It only lets the package manager list the activities that
		// accept plain-text ACTION_SEND, and the dialog offers that list as share targets.
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		PackageManager pManager = getPackageManager();
		List<ResolveInfo> appsList = pManager.queryIntentActivities(i, 0);
		dialog.setResolveData(appsList);
		showDialog(dialog, "DAUshare");
	}

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		
		setContentView(R.layout.activity_result_heart_rate);
		
		setTitle(getResources().getString(R.string.cc_measure_heartrate_result));
		getCCSupportActionBar().setNaviBtn(getResources().getString(R.string.share), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoShareApp();
			}
		});

		findViewById(R.id.result_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NV.o(HeartrateResultActivity.this,
						HistoryBarChartActivity.class, "type", "heartRate",
						"type_name", getString(R.string.cc_data_heartrate));
			}
		});
		
		// A missing "rate" extra gives 0, which the marker animation treats like any rate under
		// 30.
		heartRate = getIntent().getIntExtra("rate", 0);
		bShowCoinArea = getIntent().getBooleanExtra("showCoin", true);
		
		mHeartView = findViewById(R.id.heart);
		mBpmText=(TextView) findViewById(R.id.bmp_info);
		mSportLayout = (ViewGroup) findViewById(R.id.heart_rate_sport_list);
		mCoinRect = findViewById(R.id.coin_rect);
		mTakeBtn = findViewById(R.id.coin_gain);
		mCoinTxt = (TextView) findViewById(R.id.coin_info);
		
		// The "showCoin" extra defaults to true, so callers hide the coin area only by passing
		// false.
		if(bShowCoinArea){
			mCoinRect.setVisibility(View.VISIBLE);
		}
		else{
			mCoinRect.setVisibility(View.GONE);
		}
	
		mBpmText.setText(""+heartRate);
		// 设置字体
		Typeface typeface=Typeface.createFromAsset(getAssets(),"fonts/digital.ttf");
		mBpmText.setTypeface(typeface);
		
		for (int i = 0; i < mSportLayout.getChildCount(); i++) {
			mSportLayout.getChildAt(i).setOnClickListener(mSportOnClickListener);
		}
		mTakeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a user name the button opens the login screen with a prompt instead of
				// claiming, because the coin request sends the stored credentials.
				if(TextUtils.isEmpty(BloodApp.getInstance().getCCUser().Username)){
					NV.o(HeartrateResultActivity.this, CChongLoginActivity40.class,
							"z13", getResources().getString(R.string.cc_coin_login_to_gain_coins));
					return;
				}
				
				takeCoin();
			}
		});
		
		// Sets the initial button state from today's record before any click.
		updateCoinState();
		HealthPlanInitializer.init_default(this);
		HealthPlanInitializer.init_upgrade(this);
		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);
		// The banner is made visible only from its load callback, so until an ad arrives it keeps
		// whatever visibility the layout gives it.
		adView.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});

		showInterstitialAD();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // ValueAnimator exists only from Honeycomb on, so older devices get no marker animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	        // The start offset is margin10 minus 18 pixels, clamped to 0 when the dimension is
	        // smaller than that.
	        int nStart = getResources().getDimensionPixelSize(R.dimen.margin10) - 18;
	        if (nStart < 0){
	        	nStart = 0;
	        }
	        // The usable track is the display width less margin20.
	        int maxw = getWindowManager().getDefaultDisplay().getWidth();
	        maxw -= getResources().getDimensionPixelSize(R.dimen.margin20);
	        
	        int nEnd = 0;
	        // Rates from 30 to 120 map linearly onto 0 to maxw, and multiplying before dividing
	        // keeps integer precision. With maxw 1020, a rate of 75 gives (45*1020)/90 = 510, a
	        // rate of 30 or less gives 0, and any rate above 120 gives the full 1020.
	        if (heartRate < 30){
	        	nEnd = 0;
	        }else if (heartRate >= 30 && heartRate <= 120){
	        	nEnd = (heartRate-30)*maxw/90;
	        }else {
	        	nEnd = maxw;
	        }
	        
	        nEnd += nStart;
	        if (nEnd > getResources().getDimensionPixelSize(R.dimen.margin10) + maxw){
	        	nEnd = getResources().getDimensionPixelSize(R.dimen.margin10) + maxw;
	        }
	        // Animates the marker's left margin from start to end over 1.5 seconds and runs again
	        // on every resume. The heart view's params must be LinearLayout.LayoutParams for the
	        // cast in the listener.
	        ValueAnimator anim = ValueAnimator.ofInt(nStart, nEnd);
	        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator valueAnimator) {
	                Integer curX = (Integer) valueAnimator.getAnimatedValue();
	                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeartView.getLayoutParams();
	                lp.leftMargin = curX;
	                mHeartView.setLayoutParams(lp);
	            }
	        });
	        anim.setDuration(1500);
	        anim.start();
        }
    }
}
