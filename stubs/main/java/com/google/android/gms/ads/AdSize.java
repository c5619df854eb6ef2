// Stand-in for the Google Mobile Ads class AdSize (not the real SDK).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // Width in dp as given; the height is the standard 50 dp banner height.
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is always 50 here, whereas the SDK derives it from the device and the width.
        return new AdSize(width, 50);
    }
}
