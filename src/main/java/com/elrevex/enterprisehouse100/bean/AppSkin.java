package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * The company's home-screen look; bbc_services lists the services it shows, in step order, and
 * rules its rule per service (COMPANY_SERVICES).
 */
public class AppSkin extends BaseBean {
    public List<bbc_services> bbc_services;
    public ForbiddenResult rules;

    public static class bbc_services extends BaseBean {
        public String service_type;
        public int step;
    }
}
