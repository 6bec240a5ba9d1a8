/*
 * Callback that is handed the AdsResult of an operation that succeeded.
 */
package app.callback2;

import app.ads.AdsResult;

public interface SuccessListener {
    void onSuccess(AdsResult result);
}
