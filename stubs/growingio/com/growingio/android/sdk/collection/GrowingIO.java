// Stand-in for the GrowingIO analytics SDK (com.growingio), written for this app: reports nothing.
package com.growingio.android.sdk.collection;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void setGeoLocation(double latitude, double longitude) {
    }
}
