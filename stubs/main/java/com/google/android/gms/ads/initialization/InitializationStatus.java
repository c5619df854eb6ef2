// Stand-in for the Google Mobile Ads class InitializationStatus (not the real SDK).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
