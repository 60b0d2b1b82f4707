/*
 * A car order: state and payment, amounts and coupon, memo and project fields, invoice and
 * reimbursement flags, and a service_order with the trip's details. isAddInvoiceOrder with
 * invoice_amount marks the extra invoice row, which CarOrderListAdapter draws without reading
 * service_order.
 */
package com.elrevex.enterprisehouse100.car.bean.order;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class CarOrder extends BaseBean {
    public String no;
    public String state;
    public String state_name;
    public String pay_state;
    public String pay_type;
    public String pay_type_name;
    public double total_amount;
    public double amount;
    public String coupon_name;
    public double coupon_amount;
    public String created_at;
    public String memo_category;
    public String project_name;
    public String memo;
    public String apply_invoice_state;
    public boolean can_reimburse;
    public String reimburse_state;
    public boolean can_disable;
    public boolean show_dialog;
    public ServiceOrder service_order;
    public double invoice_amount;
    public boolean isAddInvoiceOrder;
}
