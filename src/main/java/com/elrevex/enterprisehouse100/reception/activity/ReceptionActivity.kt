package com.elrevex.enterprisehouse100.reception.activity

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity

/**
 * Plain target for booking a pick-up: shows what it is handed (an approval's order, if any).
 */
class ReceptionActivity : PlainTargetActivity("接送机")
