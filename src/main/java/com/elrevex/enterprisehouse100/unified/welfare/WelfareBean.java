package com.elrevex.enterprisehouse100.unified.welfare;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * A welfare coupon; id -1 stands for none chosen.
 */
public class WelfareBean extends BaseBean {
    public int id = -1;
    public double price;
    public String name;

    /**
     * The coupon worth most that does not exceed the amount, or null when none fits.
     */
    public static WelfareBean getFavorable(double amount, String payType, List<WelfareBean> welfares) {
        WelfareBean best = null;
        if (welfares != null) {
            for (WelfareBean welfare : welfares) {
                if (welfare.price <= amount && (best == null || welfare.price > best.price)) {
                    best = welfare;
                }
            }
        }
        return best;
    }
}
