// Stand-in for the Google Mobile Ads class AdView (not the real SDK).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

// An empty view: the banner never shows anything.
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
