/*
 * Callback that receives a single zzay value through onInfo.
 */
package app.callback2;

import com.google.android.gms.internal.consent_sdk.zzay;

public interface InfoCallback {
    void onInfo(zzay info);
}
