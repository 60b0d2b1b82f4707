/*
 * A plain target screen titled 机票人工订单; it adds nothing to PlainTargetActivity.
 */
package com.elrevex.enterprisehouse100.flight.labour

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity

class LabourOrderActivity : PlainTargetActivity("机票人工订单")
