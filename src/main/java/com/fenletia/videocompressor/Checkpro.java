package com.fenletia.videocompressor;

import android.app.Activity;
import android.content.Context;

/**
 * The purchase check: answers the pro state stored in PRO_PREF, unpaid until a purchase is stored.
 */
public class Checkpro {

    public boolean checkifpro(Activity activity) {
        // A missing key reads as false, so a fresh install is unpaid until IS_PRO is stored as
        // true.
        return activity.getSharedPreferences("PRO_PREF", Context.MODE_PRIVATE).getBoolean("IS_PRO", false);
    }
}
