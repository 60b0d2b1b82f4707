/*
 * Requests the permissions in the "permission" extra as soon as it is created. On the result it
 * finishes with RESULT_OK only if every one was granted, and otherwise toasts "explain" when
 * given. hasPermission is a static check callers can use without opening this screen.
 */
package com.elrevex.enterprisehouse100.unified.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.util.ToastUtil;

/**
 * Asks for the permissions it is handed ("permission"); RESULT_OK when all are granted, else the
 * "explain" text is shown and the answer is RESULT_CANCELED.
 */
public class UserPermissionActivity extends BaseActivity {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permission");
        // Request code 1 is the only request this screen makes, so the result handler does not
        // check it.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, which the platform gives for an interrupted request, counts as not
        // granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // &= keeps false once any result is a denial. For example, granted then denied ends as
            // false.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted && getIntent().getStringExtra("explain") != null) {
            ToastUtil.show(this, getIntent().getStringExtra("explain"));
        }
        // The activity finishes right after answering and shows nothing of its own.
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
