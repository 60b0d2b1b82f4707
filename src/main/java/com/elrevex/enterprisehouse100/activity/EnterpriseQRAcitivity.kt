/*
 * Shows the 企业二维码 screen through PlainTargetActivity's title-and-extras view.
 */
package com.elrevex.enterprisehouse100.activity

class EnterpriseQRAcitivity : PlainTargetActivity("企业二维码")
