package com.elrevex.enterprisehouse100.invoice.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * An invoice head; head_type is "企业" for a company head.
 */
public class InvoiceHead extends BaseBean {
    public int id;
    public String head;
    public String tax_no;
    public String head_type;
    public Boolean default_head;
    public boolean isSelect;
}
