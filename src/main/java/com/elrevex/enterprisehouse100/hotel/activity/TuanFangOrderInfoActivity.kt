package com.elrevex.enterprisehouse100.hotel.activity

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity

/**
 * Plain target: the group-room order it is handed as "dataBean".
 */
class TuanFangOrderInfoActivity : PlainTargetActivity("团房订单详情")
