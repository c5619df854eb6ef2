// Stand-in for the Google Mobile Ads class RewardedAdLoadCallback (not the real SDK).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

// Serves both the current API (onAdLoaded / onAdFailedToLoad) and the older one
// (onRewardedAdLoaded / onRewardedAdFailedToLoad); callers override the pair they use.
public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
