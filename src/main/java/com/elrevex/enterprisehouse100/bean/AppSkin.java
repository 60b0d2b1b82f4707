package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * The company's home-screen look; bbc_services lists the services it shows, in step order.
 */
public class AppSkin extends BaseBean {

    public static class bbc_services extends BaseBean {
        public String service_type;
        public int step;
    }
}
