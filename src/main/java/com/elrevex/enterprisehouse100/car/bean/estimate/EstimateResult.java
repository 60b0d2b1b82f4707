/*
 * Holds, for one car level, which providers are offered and each one's estimate, and turns that
 * into index-keyed lookups. setEstimateType and copyData overwrite the server fields of an
 * existing object, but rule and require_level stay. getServerType keeps only the five indexed
 * providers whose type flag is true and whose estimate is present, and the other lookups walk its
 * keys. dida has a field but no index, so it never appears in those lookups.
 */
package com.elrevex.enterprisehouse100.car.bean.estimate;

import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The estimates of one car level. Providers are indexed in the order of the call screen's
 * provider row: didi, caocao, yidao, shenzhou, shouqi; fast and welf are such indices.
 */
public class EstimateResult extends BaseBean {
    private static final String[] SERVERS = {"didi", "caocao", "yidao", "shenzhou", "shouqi"};

    public int rule;
    public int require_level;
    public boolean hasGetData;
    /**
     * Keyed by provider name. A missing key or a null value counts as not offered.
     */
    public Map<String, Boolean> type = new HashMap<>();
    public int fast;
    public int welf;
    public Estimate didi;
    public Estimate caocao;
    public Estimate yidao;
    public Estimate shenzhou;
    public Estimate shouqi;
    public Estimate dida;

    public EstimateResult(int rule, int requireLevel) {
        this.rule = rule;
        this.require_level = requireLevel;
        // Only the dida flag is set up front. setEstimateType later replaces the whole map.
        type.put("dida", false);
    }

    public void setEstimateType(EstimateResult data) {
        // A null map from the server becomes an empty one, so getServerType can read it without a
        // check. Either way the dida entry from the constructor is dropped.
        type = data.type == null ? new HashMap<>() : data.type;
        fast = data.fast;
        welf = data.welf;
        didi = data.didi;
        caocao = data.caocao;
        yidao = data.yidao;
        shenzhou = data.shenzhou;
        shouqi = data.shouqi;
        dida = data.dida;
    }

    public static void copyData(EstimateResult target, EstimateResult source) {
        if (source != null) {
            target.setEstimateType(source);
            // hasGetData is copied here, not in setEstimateType. A null source changes nothing.
            target.hasGetData = source.hasGetData;
        }
    }

    private Estimate estimateAt(int index) {
        // The array order must match SERVERS, so index 1 is caocao in both.
        Estimate[] estimates = {didi, caocao, yidao, shenzhou, shouqi};
        return estimates[index];
    }

    public Map<Integer, Estimate> getServerType() {
        // LinkedHashMap keeps insertion order, which is ascending index. With caocao and shouqi
        // offered and both estimates present, the keys are 1 then 4.
        Map<Integer, Estimate> servers = new LinkedHashMap<>();
        for (int i = 0; i < SERVERS.length; i++) {
            if (Boolean.TRUE.equals(type.get(SERVERS[i])) && estimateAt(i) != null) {
                servers.put(i, estimateAt(i));
            }
        }
        return servers;
    }

    public int getServerTypeIndex(String server) {
        // Only offered providers are searched. A known name that is not offered, or has no
        // estimate, gives -1.
        for (int index : getServerType().keySet()) {
            if (SERVERS[index].equals(server)) {
                return index;
            }
        }
        return -1;
    }

    public int getServerTypeIndex() {
        // Returns the lowest offered index, or -1 when none is offered. In the example above it
        // returns 1.
        for (int index : getServerType().keySet()) {
            return index;
        }
        return -1;
    }

    public String getServerTypeName(int index) {
        // Any out-of-range index, including -1 from the lookups, gives an empty name.
        return index >= 0 && index < SERVERS.length ? SERVERS[index] : "";
    }

    /**
     * The order's source: the chosen provider, or every offered one for a call to all.
     */
    public String getServerIndexParam(String server) {
        // A non-empty server name is returned unchecked, and so is a null one. Only "" builds the
        // list of offered providers.
        if (!"".equals(server)) {
            return server;
        }
        StringBuilder sources = new StringBuilder();
        for (int index : getServerType().keySet()) {
            // A comma goes before every name but the first, so caocao and shouqi give
            // "caocao,shouqi". With none offered the result is "".
            sources.append(sources.length() == 0 ? "" : ",").append(SERVERS[index]);
        }
        return sources.toString();
    }

    /**
     * Coupons apply to own pay only; the one worth most is taken.
     */
    public WelfareBean getWelfare(ArrayList<WelfareBean> welfares, String server, String payType, boolean choose) {
        WelfareBean best = null;
        // With a null list or any pay type but "Own", the result is null. Only a strictly higher
        // price replaces the current best, so on a tie the earlier coupon stays.
        if (welfares != null && "Own".equals(payType)) {
            for (WelfareBean welfare : welfares) {
                if (best == null || welfare.price > best.price) {
                    best = welfare;
                }
            }
        }
        return best;
    }
}
