/*
 * A plain target screen titled 我的福利, with no behaviour of its own.
 */
package com.elrevex.enterprisehouse100.unified.welfare

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity

class WelfareNewActivity : PlainTargetActivity("我的福利")
