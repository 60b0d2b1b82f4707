/*
 * Shows the 所属公司 screen through PlainTargetActivity's title-and-extras view.
 */
package com.elrevex.enterprisehouse100.activity

class EnterpriseCheckActivity : PlainTargetActivity("所属公司")
