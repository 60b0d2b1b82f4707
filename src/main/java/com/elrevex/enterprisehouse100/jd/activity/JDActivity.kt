/*
 * A screen titled 企业采购 whose behaviour all comes from PlainTargetActivity.
 */
package com.elrevex.enterprisehouse100.jd.activity

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity

class JDActivity : PlainTargetActivity("企业采购")
