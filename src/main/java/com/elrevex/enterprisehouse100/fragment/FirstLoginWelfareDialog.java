/*
 * Shows a centered dialog with close, get and look controls, and claims a benefit through one GET
 * request to ApiUrls.LOGIN_WELFARE. onCreate must run before any click, because it inflates the
 * layout, binds the three views into fields and registers the dialog as their shared click
 * listener. Tapping get starts requestWelfare, whose success callback restyles the get control as
 * done and reveals the look control. Tapping look dismisses the dialog and opens
 * WelfareNewActivity, using the stored Context, which also serves the HTTP callback and the color
 * lookups.
 */
package com.elrevex.enterprisehouse100.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareNewActivity;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;

public class FirstLoginWelfareDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ImageView closeButton;
    private TextBorderView getButton;
    private TextView lookButton;

    /**
     * Resolves to "FirstLoginWelfareDialog_get_login_welfare" (a subclass would put its own simple
     * name first) and is attached to the welfare request as its tag.
     */
    private final String requestTag = this.getClass().getSimpleName() + "_get_login_welfare";

    public FirstLoginWelfareDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_first_login_welfare);
        centerWindow();

        closeButton = findViewById(R.id.firse_login_welfare_iv_close);
        getButton = findViewById(R.id.firse_login_welfare_tbv_get);
        lookButton = findViewById(R.id.first_login_welfare_tv_look);

        closeButton.setOnClickListener(this);
        getButton.setOnClickListener(this);
        lookButton.setOnClickListener(this);

        // Taps outside the dialog no longer close it; the back key is left to the Dialog default.
        setCanceledOnTouchOutside(false);
    }

    private void centerWindow() {
        final Window window = getWindow();
        // getAttributes returns the window's parameters; passing them back through setAttributes
        // after setting gravity makes the window apply CENTER.
        final WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The click goes to VdsAgent first, so every tap is reported, even one whose id matches no
        // case.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.firse_login_welfare_iv_close:
                dismiss();
                break;
            case R.id.firse_login_welfare_tbv_get:
                requestWelfare();
                break;
            case R.id.first_login_welfare_tv_look:
                dismiss();
                // The dialog is dismissed before the launch, so it is already gone when the user
                // comes back from WelfareNewActivity.
                context.startActivity(new Intent(context, WelfareNewActivity.class));
                break;
            default:
                break;
        }
    }

    private void requestWelfare() {
        HttpRequests.get(ApiUrls.LOGIN_WELFARE)
                .tag(requestTag)
                .execute(new JsonCallback<ResultResponse>(context, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse> response) {
                        // Disabling the get control blocks a second claim, and the white-on-red
                        // style marks the benefit as taken.
                        getButton.setEnabled(false);
                        getButton.setTextColor(context.getResources().getColor(R.color.white));
                        getButton.setBackgroundColor(context.getResources().getColor(R.color.background_red));
                        lookButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Response<ResultResponse> response) {
                        // The toast text is the error's message (the body's message when the server
                        // refused). The dialog stays open, so the get button can be tapped again.
                        ToastUtil.show(context, response.getException().getMessage());
                    }
                });
    }
}
