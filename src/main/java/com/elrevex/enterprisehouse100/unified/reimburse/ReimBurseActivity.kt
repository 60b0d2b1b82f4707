package com.elrevex.enterprisehouse100.unified.reimburse

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity

/**
 * Plain target: shows the order summary it is handed ("Reimburse").
 */
class ReimBurseActivity : PlainTargetActivity("报销")
