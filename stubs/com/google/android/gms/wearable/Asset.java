/* Part of the stand-in for the Wear OS data layer of Google Play services (play-services-wearable):
 * see LocalWearNetwork. */
package com.google.android.gms.wearable;

/** A blob attached to a data item (read back through DataApi.getFdForAsset). */
public final class Asset {
    final byte[] data;

    Asset(byte[] data) {
        this.data = data;
    }
}
