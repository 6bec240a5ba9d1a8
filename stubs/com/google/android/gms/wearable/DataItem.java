/* Part of the stand-in for the Wear OS data layer of Google Play services (play-services-wearable):
 * see LocalWearNetwork. */
package com.google.android.gms.wearable;

import android.net.Uri;

/** A stored data item: wear://<source node id><path> and its map. */
public final class DataItem {
    private final Uri uri;
    final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "DataItem[" + uri + " " + dataMap + "]";
    }
}
