// Stand-in for the Google Mobile Ads class RewardItem (not the real SDK).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
