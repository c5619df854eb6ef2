// Stand-in for the Google Mobile Ads class NativeAd (not the real SDK).
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;

// A native ad with no assets: every getter answers null.
public class NativeAd {

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    // The app only calls this and ignores the result.
    public Object getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public MediaContent getMediaContent() {
        return null;
    }

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
