/* Stand-in for Google Mobile Ads (play-services-ads), an ad service: fetches nothing. Every load
 * fails with "no fill" unless a test sets MobileAds.fill, then it answers with a plain placeholder. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** Set by a test to make the loads answer with a placeholder ad instead of "no fill". */
    public static boolean fill;
    /** True once initialize was called. */
    public static boolean initialized;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        initialized = true;
        if (listener != null) {
            // The status passed is empty, unlike the SDK's, which reports each adapter's state.
            post(() -> listener.onInitializationComplete(new InitializationStatus() {
            }));
        }
    }

    /** Ad SDK answers arrive later on the main thread. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
