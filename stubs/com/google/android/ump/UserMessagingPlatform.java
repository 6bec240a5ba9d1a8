/* Stand-in for the User Messaging Platform consent SDK (com.google.android.ump), part of an ad
 * service: no server, no form. The consent answer is what a test sets in ConsentInformation
 * (by default "consent not required", so ads may be requested). */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    static ConsentInformation information;

    public static ConsentInformation getConsentInformation(Context context) {
        if (information == null) information = new ConsentInformation();
        return information;
    }

    /** Where consent is required, the user's answer is ConsentInformation.formStatus. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        final ConsentInformation info = getConsentInformation(activity);
        // Unlike the real SDK, no form is shown; errors are always null.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (info.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                info.consentStatus = ConsentInformation.formStatus;
            }
            listener.onConsentFormDismissed(null);
        });
    }
}
