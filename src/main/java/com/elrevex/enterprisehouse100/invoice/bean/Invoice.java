/*
 * Company invoice data filled by Gson from keys matching these field names.
 */
package com.elrevex.enterprisehouse100.invoice.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * The company's invoice information.
 */
public class Invoice extends BaseBean {
    public String organization_name;
    public String tax_no;
    public String unit_address;
    public String cell;
    public String bank;
    public String bank_account;
}
