package com.elrevex.enterprisehouse100.express.bean;

import java.util.List;

/**
 * The express types the company allows.
 */
public class KuaiJianLeixingBean {
    public String code;
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String name;
    }
}
