/*
 * Callback that receives the AdsResult when an operation finishes.
 */
package app.callback2;

import app.ads.AdsResult;

public interface FinishListener {
    void onFinish(AdsResult result);
}
