package com.elrevex.enterprisehouse100.car.activity;

import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;

/**
 * 投诉: a kind of complaint and a remark, handed to the detail screen's submitComplain.
 */
public class CarOrderComplainDialog extends CarOrderAppraiseDialog {
    private static final String[] KINDS = {"司机迟到", "绕路", "服务态度差", "车辆与信息不符"};

    public CarOrderComplainDialog(CarOrderDetailActivityKT activity, CarOrder order) {
        super(activity, "投诉 " + order.no, KINDS, 1);
    }

    @Override
    protected void submit(int option, String remark) {
        activity.submitComplain(KINDS[option - 1], remark);
    }
}
