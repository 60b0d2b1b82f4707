/*
 * Offers to call the company's customer-service number. The number is read once from the stored
 * user company when the dialog is built. If it is non-empty, the dialog shows it with a call
 * button; otherwise it shows a no-number message with only cancel.
 */
package com.elrevex.enterprisehouse100.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.elrevex.enterprisehouse100.bean.user.UserCompany;
import com.elrevex.enterprisehouse100.util.DeviceUtil;
import com.elrevex.enterprisehouse100.util.StringUtils;

/**
 * "联系客服": shows the company's service number and calls it.
 */
public class ServerContactDialog extends AlertDialog {

    public ServerContactDialog(final Context context) {
        super(context);
        // Read at construction, so a number that changes later only shows in a new dialog.
        final String phone = UserCompany.getUserCompany(context).phone;
        setTitle("联系客服");
        // A null listener makes cancel just close the dialog.
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
        if (StringUtils.isNotEmpty(phone)) {
            setMessage(phone);
            // The context must be an Activity because the cast happens on tap. The 100 is passed
            // to callPhone as given.
            setButton(BUTTON_POSITIVE, "呼叫", (dialog, which) -> DeviceUtil.callPhone((Activity) context, phone, 100));
        } else {
            setMessage("暂无客服电话");
        }
    }
}
