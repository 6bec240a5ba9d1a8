/*
 * Receives the ads SDK's initialization-complete callback and ignores the reported status, so
 * initialization triggers no follow-up work.
 */
package app.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * No-op listener for ads SDK initialization.
 */
public final class AdsInitCallback implements OnInitializationCompleteListener {

    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {

    }
}
