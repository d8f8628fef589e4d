// Stand-in for the Google Mobile Ads SDK's RewardedAd (the ad service is not rebuilt): every load
// succeeds a moment later; an ad shows once, and is watched to the end unless a test has the user
// close it early.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    /** Set by a test: the user closes each ad shown before its end, so no reward is earned. */
    public static boolean closedEarly;
    private boolean shown;

    /** Hands a new ad to onAdLoaded on the main looper, never inside this call. */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(new RewardedAd());
            }
        });
    }

    /** The ad plays to its end, so the reward is earned; an ad already shown shows nothing. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (shown) {
            return;
        }
        shown = true;
        if (!closedEarly) {
            listener.onUserEarnedReward(new RewardItem());
        }
    }
}
