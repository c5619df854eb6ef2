// Stand-in for the Google Mobile Ads class RewardedAd (not the real SDK).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

// Serves both the current API (static load, show with a listener) and the older one
// (constructor, loadAd, isLoaded, show with a RewardedAdCallback).
public class RewardedAd {

    private boolean loaded;
    private FullScreenContentCallback fullScreenContentCallback;

    public RewardedAd(Context context, String adUnitId) {
    }

    // Always succeeds: the ad is delivered on the main thread after this returns.
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final RewardedAdLoadCallback loadCallback) {
        final RewardedAd rewardedAd = new RewardedAd(context, adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(rewardedAd);
            }
        });
    }

    // Always succeeds: isLoaded() turns true as the load is reported on the main thread.
    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                loadCallback.onRewardedAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    // Reports shown, the reward, then dismissed, right away.
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        rewardListener.onUserEarnedReward(new RewardItem());
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }

    // Reports opened, the reward, then closed, right away.
    public void show(Activity activity, RewardedAdCallback adCallback) {
        adCallback.onRewardedAdOpened();
        adCallback.onUserEarnedReward(new RewardItem());
        adCallback.onRewardedAdClosed();
    }
}
