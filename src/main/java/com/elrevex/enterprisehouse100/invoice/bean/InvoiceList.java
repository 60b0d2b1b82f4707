package com.elrevex.enterprisehouse100.invoice.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * An invoice asked for: its orders and, once issued, its PDF files.
 */
public class InvoiceList extends BaseBean {
    public String no;
    public String head_name;
    public String order_type;
    public String state;
    public String state_name;
    public String created_at;
    public double amount;
    public double service_amount;
    public List<String> files;
}
