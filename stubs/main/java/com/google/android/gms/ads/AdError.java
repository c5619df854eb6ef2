// Stand-in for the Google Mobile Ads class AdError (not the real SDK).
package com.google.android.gms.ads;

public class AdError {

    // This stand-in never reports an error, so there is no message to give.
    public String getMessage() {
        return null;
    }
}
