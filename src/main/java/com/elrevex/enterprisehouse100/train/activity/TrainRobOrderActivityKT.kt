package com.elrevex.enterprisehouse100.train.activity

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity

/** The rob order form (plain target): what the rob form hands it. */
class TrainRobOrderActivityKT : PlainTargetActivity("抢票订单")
