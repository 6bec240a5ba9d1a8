/* Stand-in for the User Messaging Platform consent SDK (com.google.android.ump), part of an ad
 * service: no server, no form. The consent answer is what a test sets in ConsentInformation
 * (by default "consent not required", so ads may be requested). */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    /** Set by a test: the status an info update reports (REQUIRED asks through the form). */
    public static int updateStatus = ConsentStatus.NOT_REQUIRED;
    /** Set by a test: the status after the consent form was answered (REQUIRED = refused). */
    public static int formStatus = ConsentStatus.OBTAINED;
    /** Set by a test: an error the info update fails with instead. */
    public static FormError updateError;

    public int consentStatus = ConsentStatus.UNKNOWN;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener success, final OnConsentInfoUpdateFailureListener failure) {
        // Unlike the SDK, no server is asked: the test-set error or status is posted to the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            FormError error = updateError;
            if (error != null) {
                failure.onConsentInfoUpdateFailure(error);
            } else {
                consentStatus = updateStatus;
                success.onConsentInfoUpdateSuccess();
            }
        });
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean canRequestAds() {
        return consentStatus == ConsentStatus.NOT_REQUIRED || consentStatus == ConsentStatus.OBTAINED;
    }
}
