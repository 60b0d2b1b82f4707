package com.elrevex.enterprisehouse100.car.bean.rule;

import com.elrevex.enterprisehouse100.car.bean.estimate.EstimateResult;
import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The car levels on offer, each with the estimates fetched for it: -2 taxi paid online, -1 taxi
 * paid to the driver, 600 economy, 900, 100, 400 and 200; 0 (call all) is added on first use.
 */
public class PriceRule extends BaseBean {
    public Map<String, EstimateResult> takeType = new HashMap<>();

    public PriceRule() {
        for (String level : new String[]{"-2", "-1", "600", "900", "100", "400", "200"}) {
            takeType.put(level, new EstimateResult(getRule(level), Integer.parseInt(level)));
        }
    }

    public EstimateResult getEstimateResult(String level) {
        return takeType.get(level);
    }

    public static int getRule(String level) {
        if ("-1".equals(level) || "-2".equals(level)) {
            return Integer.parseInt(level);
        }
        return "600".equals(level) || "0".equals(level) ? 301 : 201;
    }
}
