// Stand-in for Google UMP consent (no consent service here): one process-wide consent state, status NOT_REQUIRED
// (UNKNOWN after reset() until the next update); forms need not show and call back at once with no error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private static final Info INFO = new Info();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFO;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    private static final class Info implements ConsentInformation {
        private int status = ConsentStatus.NOT_REQUIRED;

        @Override
        public synchronized void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                          OnConsentInfoUpdateSuccessListener onSuccess,
                                                          OnConsentInfoUpdateFailureListener onFailure) {
            // onFailure is never called and the status is always reset to NOT_REQUIRED, while the
            // library's update may fail or report that a form is REQUIRED.
            status = ConsentStatus.NOT_REQUIRED;
            onSuccess.onConsentInfoUpdateSuccess();
        }

        @Override
        public synchronized int getConsentStatus() {
            return status;
        }

        @Override
        public synchronized boolean canRequestAds() {
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
        }

        @Override
        public synchronized void reset() {
            status = ConsentStatus.UNKNOWN;
        }
    }
}
