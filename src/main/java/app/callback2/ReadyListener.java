/*
 * Callback that is handed an AdsResult once something reports it is ready.
 */
package app.callback2;

import app.ads.AdsResult;

public interface ReadyListener {
    void onReady(AdsResult res);
}
