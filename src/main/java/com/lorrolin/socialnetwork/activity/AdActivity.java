/*
 * Shows an interstitial ad between screens, then starts the activity whose class name arrives in
 * the "arg_activity_path_to_ad" extra and finishes itself. Forwarding is triggered by whichever
 * comes first: ad dismissal, a load or show failure, an ad type extra of 0, no network, an ad unit
 * of "0", or the 6 second timer. isshownAd makes checkThenCall forward only once. Once the ad is
 * full screen the timer stops forwarding, so only the dismissal or failure callbacks can close it.
 * The collage and mirror flags choose which extras are passed on.
 */
package com.lorrolin.socialnetwork.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lorrolin.common.AppSettings;
import com.lorrolin.common.Settings;
import com.lorrolin.socialnetwork.R;

public class AdActivity extends AppCompatActivity {
    ProgressBar progressBar;
    /**
     * Delay after which the timer forwards anyway, unless the ad has already gone full screen.
     */
    private static final int SPLASH_TIME_MS = 6000;
    private android.os.Handler mHandler;
    private Runnable mRunnable;
    /**
     * isshownAd blocks a second forward; adShownFullScreen keeps the timer from cutting off a
     * visible ad.
     */
    private boolean isshownAd = false,adShownFullScreen=false;


    /**
     * An unknown class name raises ClassNotFoundException, which is only printed, so no target
     * starts and this activity stays open.
     */
    private void callback() {
        try {
            Settings settings = AppSettings.getInstance(this);
            Intent intent = new Intent(this, Class.forName(getIntent().getStringExtra("arg_activity_path_to_ad")));
            intent.putExtra("from_collage", false);
            intent.putExtra("arg_is_camera", false);
            intent.putExtra("contain_sticker", false);
            intent.putExtra("arg_is_gallery", true);
            // Collage extras win when both flags are set; mirror extras are copied only when the
            // collage flag is false. With neither flag, only the four fixed extras are sent.
            if(getIntent().getBooleanExtra("from_ad_to_collage",false)) {
                intent.putExtra("photo_id_list", getIntent().getLongArrayExtra("photo_id_list"));
                intent.putExtra("photo_orientation_list",getIntent().getIntArrayExtra("photo_orientation_list"));
                intent.putExtra("is_scrap_book", getIntent().getBooleanExtra("is_scrap_book",false));
                intent.putExtra("is_shape",getIntent().getBooleanExtra("is_shape",false));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (getIntent().getBooleanExtra("from_ad_to_mirror",false)){
                intent.putExtra("selectedImagePath", getIntent().getStringExtra("selectedImagePath"));
                intent.putExtra("isSession", getIntent().getBooleanExtra("isSession",false));
                intent.putExtra("MAX_SIZE", getIntent().getIntExtra("MAX_SIZE",0));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }



    /**
     * Every exit path goes through here, so callback runs at most once per instance even if the
     * timer fires after an ad callback.
     */
    private void checkThenCall()
    {
        if(!isshownAd){
            isshownAd = true;
            callback();
        }
    }


    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_ad_activity);
        progressBar = findViewById(R.id.progressBar);
        isshownAd = false;
        adShownFullScreen=false;
        mHandler = new android.os.Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // While the ad is on screen the timer does nothing, leaving the forward to the
                // dismissal or show-failure callback.
                if(!adShownFullScreen) {
                    checkThenCall();
                }
            }
        };

        mHandler.postDelayed(mRunnable, SPLASH_TIME_MS);

        // A missing extra defaults to 1, so an ad is tried; only 0 skips it.
        int adType = getIntent().getIntExtra("arg_activity_show_to_ad",1);

        if(adType !=0 && isNetworkAvailable()){
            Settings settings = AppSettings.getInstance(this);

            // An ad unit of "0" turns the ad off and forwards at once.
            if("0".equals(settings.currentAdInfo.adMobInterstitialAdUnit)){
                checkThenCall();
                return;
            }

            AdRequest adManagerAdRequest = new AdRequest.Builder().build();


            InterstitialAd.load(this,
                    settings.currentAdInfo.adMobInterstitialAdUnit , adManagerAdRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            interstitialAd.show(AdActivity.this);
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    Log.d("TAG", "The ad was dismissed.");
                                    checkThenCall();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    Log.d("TAG", "The ad failed to show.");
                                    checkThenCall();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d("TAG", "The ad was shown.");
                                    // Blocks the pending timer so it cannot close the ad early.
                                    adShownFullScreen = true;
                                }
                            });
                        }

                        // A load failure forwards at once, without waiting for the timer.
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            checkThenCall();
                        }
                    });
        }else {
            checkThenCall();
        }
    }
}
