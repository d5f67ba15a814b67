// Stand-in for Google Mobile Ads (no ad network here): the error a failed load reports; noFill() is the only one given.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The answer to every load here: no ad to show. */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
    }

    /** Runs the failure report later on the main thread, as load callbacks arrive there. */
    public static void postNoFill(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }
}
