// Stand-in for the Tencent location SDK (com.tencent.map.geolocation), written for this app: reports the location that system properties give.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    String getCity();

    String getDistrict();

    String getStreetNo();
}
