package com.elrevex.enterprisehouse100.train.activity

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity

/** The booking form of a train seat (plain target): what the train detail hands it. */
class TrainOrderActivityKT : PlainTargetActivity("订单填写")
