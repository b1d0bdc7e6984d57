/*
 * Shows the result of a listening measurement: a start and end value from the intent, a verdict
 * picked from the end value, plus sharing, a two-bar history chart, a once-a-day coin reward and
 * ads. onContinueCreate reads the extras, fills the views and wires the clicks. getStrByScore
 * gives the long verdict shown on screen, and getShortResultTxt gives the short one used in the
 * share text. takeCoin claims coins and on success records "listenCoin", the key updateCoinState
 * checks to hide the button, and an interstitial is requested once at the end of creation.
 */
package com.elderen.Measure.listening;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elderen.BloodApp.BloodApp;
import com.elderen.Common.BaseActivity.CCSupportNetworkActivity;
import com.elderen.Common.Utility.SNSUtils.CChongShareDialogEn;
import com.elderen.DataRecorder.MPChart.HistoryTwoBarChartActivity;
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

public class ListenMeasureResultActivity  extends CCSupportNetworkActivity {
    /**
     * Both values come from the intent extras and are 0 when absent; only mValueEnd drives the
     * verdict texts.
     */
    private int mValueStart =0;
    private int mValueEnd = 0;
    private boolean bShowCoinArea = true;
    private View mTakeBtn;
    private View mCoinRect;
    private TextView mCoinTxt;
    private TextView mResultTxt;
    private TextView mValueEndText;
    private TextView mValueStartText;
    private InterstitialAd mInterstitialAd = null;
    /**
     * Set only when the interstitial is actually shown, which keeps showInterstitialAD to one
     * display per activity instance.
     */
    private boolean mbShowInterstitial = false;

    /**
     * Picks the short verdict by the first threshold the end value reaches, checked from highest
     * down: 19000, 17000, 16000, 15000, 12000, 8000, else the lowest text. For example, 16500
     * fails 19000 and 17000 and stops at the 16000 string; 0 from a missing extra falls to the
     * lowest.
     */
    private String getShortResultTxt(int valueEnd){
        if (valueEnd >= 19000 ){
            return getResources().getString(R.string.cc_measure_listen_result_19000_2);
        }else if (valueEnd >= 17000 ){
            return getResources().getString(R.string.cc_measure_listen_result_17000_2);
        }else if (valueEnd >= 16000 ){
            return getResources().getString(R.string.cc_measure_listen_result_16000_2);
        }else if (valueEnd >= 15000 ){
            return getResources().getString(R.string.cc_measure_listen_result_15000_2);
        }else if (valueEnd >= 12000 ){
            return getResources().getString(R.string.cc_measure_listen_result_12000_2);
        }else if (valueEnd >= 8000 ){
            return getResources().getString(R.string.cc_measure_listen_result_8000_2);
        }else {
            return getResources().getString(R.string.cc_measure_listen_result_0000_2);
        }
    }

    /**
     * Uses the same thresholds as getShortResultTxt but returns the longer strings. The two
     * ladders must change together, or the screen and the share text will disagree.
     */
    private String getStrByScore(int valueEnd){
        if (valueEnd >= 19000 ){
            return getResources().getString(R.string.cc_measure_listen_result_19000);
        }else if (valueEnd >= 17000 ){
            return getResources().getString(R.string.cc_measure_listen_result_17000);
        }else if (valueEnd >= 16000 ){
            return getResources().getString(R.string.cc_measure_listen_result_16000);
        }else if (valueEnd >= 15000 ){
            return getResources().getString(R.string.cc_measure_listen_result_15000);
        }else if (valueEnd >= 12000 ){
            return getResources().getString(R.string.cc_measure_listen_result_12000);
        }else if (valueEnd >= 8000 ){
            return getResources().getString(R.string.cc_measure_listen_result_8000);
        }else {
            return getResources().getString(R.string.cc_measure_listen_result_0000);
        }
    }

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

        // The ad is shown from its load callback once isLoaded confirms it, and the flag is set at
        // that moment.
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
                    ListenMeasureResultActivity.this.showToast(resp.msg);
                } else {
                    CoinTaskApi.CoinToash_show(ListenMeasureResultActivity.this, resp.add_coin);

                    CCUser user = BloodApp.getInstance().getCCUser();
                    user.Coin = resp.coin;
                    BloodApp.getInstance().setCCUser(user);

                    //	记录今天已领过硬币
                    CoinGainRecord.writeData(ListenMeasureResultActivity.this,
                            "listenCoin", "1");

                    // Runs after writeData, so hasGainCoinToday already sees today's record and
                    // hides the button.
                    ListenMeasureResultActivity.this.updateCoinState();
                }
            }
        };
        CCUser user = BloodApp.getInstance().getCCUser();
        // The request carries the stored credentials, the "30" argument, the current coin count
        // and the "listenCoin" key, the same key the success handler writes.
        CoinTaskApi api = new CoinTaskApi(user.Username, user.Password,
                "30", user.Coin, "listenCoin", listener);
        // The request runs through the blocking runner with the taking-coin message, and the
        // listener above receives its result.
        BlockingOperationRunner runner = new BlockingOperationRunner(this);
        runner.sendBlockOperation(this, api, getString(R.string.stepcounter_taking_coin));
    }
    private void updateCoinState(){
        // Keyed on "listenCoin", so a claim made today hides the button and swaps the text.
        if (CoinGainRecord.hasGainCoinToday(this, "listenCoin")){
            mTakeBtn.setVisibility(View.GONE);
            mCoinTxt.setText(getResources().getString(R.string.cc_measure_check_you_had_gained_today));
        }else{
            mTakeBtn.setVisibility(View.VISIBLE);
            mCoinTxt.setText(getResources().getString(R.string.cc_measure_check_task_had_done));
        }
    }

    protected void gotoShareApp() {
        // The share text leads with the short verdict for the end value, not the raw numbers.
        String srcText = getShortResultTxt(mValueEnd);
        String message = srcText + ";\n" + getString(R.string.cc_measure_result_share_try);
        message = message + "\n" + "#HealthApp# @HealthApp\n";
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
        PackageManager pManager =  getPackageManager();
        List<ResolveInfo> appsList = pManager.queryIntentActivities( i, 0);
        dialog.setResolveData(appsList);
        showDialog(dialog, "DAUshare");
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setContentView(R.layout.activity_result_listen);

        setTitle(getResources().getString(R.string.cc_measure_listen_result_title));
        getCCSupportActionBar().setNaviBtn(getResources().getString(R.string.share), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoShareApp();
            }
        });

        // Opens the two-bar history for the "listen" type, labelling the bars with the low and
        // high unit strings.
        findViewById(R.id.result_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NV.o(ListenMeasureResultActivity.this,
                        HistoryTwoBarChartActivity.class, "type", "listen",
                        "type_name", getResources().getString(R.string.cc_data_listen),
                        "unit_left", getResources().getString(R.string.cc_low),
                        "unit_right", getResources().getString(R.string.cc_high));
            }
        });

        // Missing extras give 0 for both values, which shows as 0 and selects the lowest verdict.
        mValueStart = getIntent().getIntExtra("valueStart", 0);
        mValueEnd = getIntent().getIntExtra("valueEnd", 0);

        // The "showCoin" extra defaults to true, so callers hide the coin area only by passing
        // false.
        bShowCoinArea = getIntent().getBooleanExtra("showCoin", true);

        mValueStartText=(TextView) findViewById(R.id.bmp_info);
        mValueEndText=(TextView) findViewById(R.id.bmp_info2);
        mResultTxt =(TextView) findViewById(R.id.result_txt);
        mTakeBtn = findViewById(R.id.coin_gain);
        mCoinTxt = (TextView) findViewById(R.id.coin_info);
        mCoinRect = findViewById(R.id.coin_rect);

        if(bShowCoinArea){
            mCoinRect.setVisibility(View.VISIBLE);
        }
        else{
            mCoinRect.setVisibility(View.GONE);
        }

        mValueStartText.setText(""+mValueStart);
        mValueEndText.setText(""+mValueEnd);
        // The on-screen verdict uses the long strings, chosen from the end value only.
        mResultTxt.setText(getStrByScore(mValueEnd));

        mTakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a user name the button opens the login screen with a prompt instead of
                // claiming, because the coin request sends the stored credentials.
                if(TextUtils.isEmpty(BloodApp.getInstance().getCCUser().Username)){
                    NV.o(ListenMeasureResultActivity.this, CChongLoginActivity40.class,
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

        // Requests the interstitial last, after the views and listeners are in place.
        showInterstitialAD();
    }
}
