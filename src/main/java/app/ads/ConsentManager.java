package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.callback2.ReadyListener;

/**
 * The ads-consent step of MainActivity: asks the consent SDK for the user's consent (showing its
 * form where required) and then tells the ReadyListener; ads may be requested once isReady().
 */
public final class ConsentManager {

    public final ConsentInformation consentInformation;

    public ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /** True when consent allows ads to be requested. */
    public boolean isReady() {
        return consentInformation.canRequestAds();
    }

    /** The consent status; 3 = obtained. */
    public int getStatus() {
        return consentInformation.getConsentStatus();
    }

    /**
     * The listener gets null when both the info update and the form step succeed, or the error of
     * the step that failed. The form shows only when the SDK requires it.
     */
    public void gatherConsent(final Activity activity, final ReadyListener listener) {
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                        formError -> listener.onReady(toResult(formError))),
                formError -> listener.onReady(toResult(formError)));
    }

    /**
     * Null stays null, so onReady(null) means success.
     */
    public static AdsResult toResult(FormError error) {
        return error == null ? null : new AdsResult(error.getErrorCode(), error.getMessage());
    }
}
