// Stand-in for the Tencent location SDK (com.tencent.map.geolocation), written for this app: reports the location that system properties give.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    long interval = 5000L;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /** The level of address detail; the stand-in always gives city, district and street no. */
    public TencentLocationRequest setRequestLevel(int level) {
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** Every report is fresh here, so there is no cache to allow. */
    public TencentLocationRequest setAllowCache(boolean allowCache) {
        return this;
    }
}
