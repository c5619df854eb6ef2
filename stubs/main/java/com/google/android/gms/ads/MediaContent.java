// Stand-in for the Google Mobile Ads class MediaContent (not the real SDK).
package com.google.android.gms.ads;

public interface MediaContent {
}
