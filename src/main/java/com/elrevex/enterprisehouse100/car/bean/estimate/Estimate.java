/*
 * One provider's estimate for a car level. It holds a price pair with a favourable flag, and
 * whether a car is available along with the shortest wait as text.
 */
package com.elrevex.enterprisehouse100.car.bean.estimate;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Estimate extends BaseBean {
    public EstimatePrice estimate_price;
    public MinDuration min_duration;

    public static class EstimatePrice extends BaseBean {
        public boolean favourable;
        public double real_price;
        public double price;
    }

    public static class MinDuration extends BaseBean {
        public boolean has_car;
        public String min_duration;
    }
}
