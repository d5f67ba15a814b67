// Stand-in for Google UMP consent (no consent service here): the dismissal callback of a consent form.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
