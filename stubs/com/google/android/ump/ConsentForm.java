/* Stand-in for the User Messaging Platform consent SDK (com.google.android.ump), part of an ad
 * service: no server, no form. The consent answer is what a test sets in ConsentInformation
 * (by default "consent not required", so ads may be requested). */
package com.google.android.ump;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
