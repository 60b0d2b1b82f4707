/*
 * Puts data under "approvalDetail" on the activity's own intent and returns that same intent, not
 * a new one.
 */
package com.elrevex.enterprisehouse100.approval.helper

import android.app.Activity
import android.content.Intent
import java.io.Serializable

object ApprovalIntentExtras {
    fun putApprovalExtras(activity: Activity, data: Serializable): Intent =
            activity.intent.putExtra("approvalDetail", data)
}
