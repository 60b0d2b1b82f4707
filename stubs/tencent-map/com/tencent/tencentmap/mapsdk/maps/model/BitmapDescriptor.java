// Stand-in for the Tencent map SDK (com.tencent.tencentmap), written for this app: keeps markers and camera, draws nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

public class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
