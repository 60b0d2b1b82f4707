/*
 * Click listener for dialog buttons whose only job is to close the dialog.
 */
package com.elrevex.enterprisehouse100.invoice.activity

import android.content.DialogInterface

/**
 * 仅关闭对话框
 */
internal object DismissListener : DialogInterface.OnClickListener
{

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
