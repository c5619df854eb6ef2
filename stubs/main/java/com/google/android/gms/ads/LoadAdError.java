// Stand-in for the Google Mobile Ads class LoadAdError (not the real SDK).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
