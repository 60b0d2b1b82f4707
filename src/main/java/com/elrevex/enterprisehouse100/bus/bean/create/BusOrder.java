package com.elrevex.enterprisehouse100.bus.bean.create;

import com.elrevex.enterprisehouse100.http.BaseBean;

/** A bus ticket order, as BUS_ORDER_INFO answers it. */
public class BusOrder extends BaseBean {
}
