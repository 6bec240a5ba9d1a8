/* Stand-in for Play services' Api (play-services-base): the name of an API a GoogleApiClient is
 * built with. Part of the Wear data layer stand-in (see com.google.android.gms.wearable.LocalWearNetwork). */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
