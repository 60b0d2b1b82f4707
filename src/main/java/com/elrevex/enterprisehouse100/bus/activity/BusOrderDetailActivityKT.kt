/*
 * A screen that only passes its title, "汽车票订单详情", to PlainTargetActivity.
 */
package com.elrevex.enterprisehouse100.bus.activity

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity

class BusOrderDetailActivityKT : PlainTargetActivity("汽车票订单详情")
