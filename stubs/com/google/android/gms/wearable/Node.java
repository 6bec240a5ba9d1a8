/* Part of the stand-in for the Wear OS data layer of Google Play services (play-services-wearable):
 * see LocalWearNetwork. */
package com.google.android.gms.wearable;

/** One device of the local Wear link: the phone or the watch. */
public final class Node {
    private final String id;
    private final String displayName;

    Node(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName + " (" + id + ")";
    }
}
