/*
 * Shows a car order while it waits for a driver. On create it reads the order number, pay type and
 * pickup point from the intent, shows a loading dialog and queries the order. One Handler drives
 * two loops that re-post themselves: message 100 is a once-a-second wait timer and message 200
 * polls the order status. Once the state leaves pending, the poll routes to the next screen or
 * back home. The user can also cancel through a confirm dialog, which calls the cancel API and
 * returns to a fresh home screen.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.dialog.DialogHelper;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.util.DateUtil;
import com.elrevex.enterprisehouse100.util.DeviceUtil;
import com.elrevex.enterprisehouse100.util.StringUtils;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class CarWaitActivity extends BaseCarNewActivity {

    private TitleBar titleBar;
    private TextView waitTimeText;
    private TextView passengerText;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView cancelText;

    private View shenzhouTipLayout;
    private TextView didiTipText;
    private View waitLayout;

    /**
     * Set once, from the first poll that returns a pending order, and later polls never replace
     * it, so the timer view always reads that first snapshot.
     */
    private CarOrder carOrder;
    /**
     * Taken from the intent and overwritten with order.no on each pending poll, so later polls and
     * the cancel request use the number the server returns.
     */
    private String orderNo;
    private String payType;

    /**
     * Pickup point from the intent extra "Latlng_from"; it is read only when the map finishes
     * loading and may be null.
     */
    private LatLng fromLatLng;

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The call and home screens are closed by the routes that leave this screen, not here: a
        // route may open a new home screen or keep the call screen.
        // Both timer loops re-post themselves, so pending 100 and 200 messages are cleared here;
        // otherwise a tick or poll could still be queued after the screen is gone.
        timerHandler.removeMessages(100);
        timerHandler.removeMessages(200);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWindow();
        setContentView(R.layout.activity_car_wait);
        orderNo = getIntent().getStringExtra("order_no");
        payType = getIntent().getStringExtra("pay_type");
        // Cast from the extras bundle; an absent key gives null, which onMapLoaded checks.
        fromLatLng = (LatLng) getIntent().getExtras().get("Latlng_from");

        initMap((MapView) findViewById(R.id.car_wait_mv_map));
        initViews();
        // The loading dialog is closed in the first query's onFinish, whether that query succeeded
        // or failed.
        showLoadingDialog();
        queryOrderStatus();
    }

    /**
     * Request tags are built from the runtime class name, e.g. "CarWaitActivity_get_order_info";
     * instance initializers run at construction, so both are set before onCreate even though they
     * are declared below it.
     */
    public final String getOrderInfoTag = getClass().getSimpleName() + "_get_order_info";
    public final String cancelOrderTag = getClass().getSimpleName() + "_cancel_order";

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("等待应答", this);

        waitLayout = findViewById(R.id.car_wait_rl_wait);
        waitTimeText = (TextView) findViewById(R.id.car_wait_tv_wait_time);
        passengerText = (TextView) findViewById(R.id.car_wait_tv_wait_passenger);
        progressBar = (ProgressBar) findViewById(R.id.car_wait_pb);
        progressText = (TextView) findViewById(R.id.car_wait_tv_progress);
        cancelText = (TextView) findViewById(R.id.car_wait_tv_cancle);
        cancelText.setOnClickListener(this);

        shenzhouTipLayout = findViewById(R.id.car_wait_ll_shenzhou_tip);
        didiTipText = (TextView) findViewById(R.id.car_wait_tv_didi_tip);

        // The camera is centered on the intent's pickup point only after the map has loaded; each
        // pending poll may then move it to the order's own coordinates.
        tencentMap.setOnMapLoadedCallback(new TencentMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (fromLatLng != null) {
                    moveCamera(fromLatLng.latitude, fromLatLng.longitude);
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.car_wait_tv_cancle:
                showCancelDialog();
                break;
            case R.id.toolbar_iv_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void showCancelDialog() {
        //提示框
        String tips = "再等一会儿，很快就为您找到司机啦！";

        DialogHelper.showConfirmDialog(this, R.mipmap.car_wait_icon_cancle_tip_1, tips, "确认取消", "继续等待",
                new CarWaitDialogListener(this), DismissListener.instance);
    }

    /**
     * Takes the same (DialogInterface, int) arguments as a dialog click handler. It dismisses the
     * dialog first, then asks the server to cancel orderNo, sending the device IP and UUID, or
     * "unknown" when either is empty.
     */
    final void cancelOrder(DialogInterface dialog, int which) {
        dialog.dismiss();

        //后台取消订单
        HttpRequests.<ResultResponse>get(ApiUrls.carCancelOrder(orderNo)).tag(cancelOrderTag)
                .params("device_ip", StringUtils.isEmpty(DeviceUtil.getIpAddress()) ? "unknown" : DeviceUtil.getIpAddress())
                .params("device_uuid", StringUtils.isEmpty(DeviceUtil.getDeviceUuid(CarWaitActivity.this)) ? "unknown" : DeviceUtil.getDeviceUuid(CarWaitActivity
                        .this))
                .execute(new JsonCallback<ResultResponse>(this, "取消订单中...") {
                    @Override
                    public void onSuccess(Response<ResultResponse> response) {
                        // 出租车或嘀嗒订单，提示近期取消超过3次将禁用24小时
                        if (carOrder != null && ("taxi".equals(carOrder.service_order.source) || "dida".equals
                                (carOrder.service_order.source))) {
                            ToastUtil.show(CarWaitActivity.this, "如近期取消次数超过3次，将禁用出租车服务24小时");
                        } else {
                            ToastUtil.show(CarWaitActivity.this, "取消订单成功");
                        }
                        // Both the call and home screens are closed and a new home screen is
                        // started, so the user lands on a fresh home screen rather than the one
                        // below.
                        ActivityStack.getInstance().finishActivity(CarCallActivity.class);
                        ActivityStack.getInstance().finishActivity(CarHomeActivity.class);
                        Intent intent = new Intent(CarWaitActivity.this, CarHomeActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Response<ResultResponse> response) {
                        // On failure the screen stays open, so the wait timer and polling
                        // continue.
                        ToastUtil.show(CarWaitActivity.this, response.getException().getMessage());
                    }
                });
    }

    /**
     * Closes the dialog and does nothing else; the order and both loops are left running.
     */
    static final void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Fetches the order once and picks the next step from service_order.state. Each branch that
     * keeps the screen open schedules the next 200 message, so each response schedules at most one
     * further poll.
     */
    private void queryOrderStatus() {
        HttpRequests.<ResultResponse<CarOrder>>get(ApiUrls.carOrderDetail(true, orderNo)).tag(getOrderInfoTag)
                .execute(new JsonCallback<ResultResponse<CarOrder>>(this) {
                    @Override
                    public void onSuccess(Response<ResultResponse<CarOrder>> response) {
                        CarOrder order = response.body().data;
                        // A response without an order or service_order is treated like a failed
                        // request and retried in 2 s.
                        if (order == null || order.service_order == null) {
                            timerHandler.sendEmptyMessageDelayed(200, 2000);
                            return;
                        }
                        if ("pending".equals(order.service_order.state)) {
                            //刷新订单
                            orderNo = order.no;
                            // Only the first pending response binds the order, and binding also
                            // starts the once-a-second timer; binding again would start a second
                            // timer loop.
                            if (carOrder == null) {
                                bindOrder(order);
                            }

                            // Both coordinates must be positive. The latitude is lowered by
                            // 0.00085 before centering, e.g. flat 22.54 centers the camera at
                            // 22.53915.
                            if (carOrder != null && carOrder.service_order.flat > 0 && carOrder.service_order.flng > 0) {
                                moveCamera(carOrder.service_order.flat - 0.00085, carOrder.service_order.flng);
                            }

                            //继续刷
                            timerHandler.sendEmptyMessageDelayed(200, 10000);
                        } else if ("waiting".equals(order.service_order.state) || "arrived".equals(order.service_order.state) ||
                                "processing".equals(order.service_order.state)) {
                            //跳转司机服务页
                            Intent intent = new Intent(CarWaitActivity.this, CarProcessActivity.class);
                            // A driver has taken the order, so the process screen opens with the
                            // order number, and this screen closes together with the call and home
                            // screens.
                            intent.putExtra("order_no", order.no);
                            startActivity(intent);
                            finishWithRoute(true, false);
                        } else if ("pending_pay".equals(order.service_order.state)) {
                            //跳转订单详情页
                            Intent intent = new Intent(CarWaitActivity.this, CarOrderDetailActivityKT.class);
                            // pending_pay routes the same way, but to the order detail screen.
                            intent.putExtra("order_no", order.no);
                            startActivity(intent);
                            finishWithRoute(true, false);
                        } else if ("timeout".equals(order.service_order.state) || "cancel".equals(order.service_order.state)) {
                            //附近人员少
                            if (StringUtils.isNotEmpty(order.service_order.call_together_no)) {
                                // A non-empty call_together_no picks the toast suggesting a taxi,
                                // otherwise the one suggesting another provider. Then only this
                                // screen closes, leaving the call and home screens in place.
                                ToastUtil.show(CarWaitActivity.this, "附近运力不足，选择出租车可更快应答");
                            } else {
                                ToastUtil.show(CarWaitActivity.this, "附近运力不足，建议更换其他服务商");
                            }
                            //订单已取消
                            finishWithRoute(false, false);
                        } else if ("binvalid".equals(order.service_order.state)) {
                            //订单无效，回到叫车首页
                            finishWithRoute(true, true);
                        } else {
                            // Any other state, including unknown ones, keeps polling every 2 s, as
                            // a failed request does.
                            timerHandler.sendEmptyMessageDelayed(200, 2000);
                        }
                    }

                    @Override
                    public void onError(Response<ResultResponse<CarOrder>> response) {
                        // Network or parse errors never end the screen; polling retries in 2 s.
                        timerHandler.sendEmptyMessageDelayed(200, 2000);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after every poll, success or error, so the dialog from onCreate
                        // closes after the first response.
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * finishCallAndHome closes the call and home screens. openHome opens a new home screen
     * before this one closes.
     */
    private void finishWithRoute(boolean finishCallAndHome, boolean openHome) {
        if (finishCallAndHome) {
            ActivityStack.getInstance().finishActivity(CarCallActivity.class);
            ActivityStack.getInstance().finishActivity(CarHomeActivity.class);
        }
        if (openHome) {
            startActivity(new Intent(this, CarHomeActivity.class));
        }
        finish();
    }

    /**
     * Fills the passenger and time lines from the order and starts the wait timer by drawing
     * "00:00". It expects service_order to be non-null, which queryOrderStatus checks first.
     */
    private void bindOrder(CarOrder order) {
        carOrder = order;

        // Names of 4 or more characters use 12sp text and shorter names 14sp, e.g. a 5-character
        // name gets 12sp. Without a name, the phone follows a fixed prefix and the text size keeps
        // its layout value.
        if (StringUtils.isNotEmpty(order.service_order.passenger_name) && order.service_order.passenger_name.length() >= 4) {
            passengerText.setTextSize(12);
            passengerText.setText(order.service_order.passenger_name + " " + order.service_order.passenger_phone);
        } else if (StringUtils.isNotEmpty(order.service_order.passenger_name)) {
            passengerText.setTextSize(14);
            passengerText.setText(order.service_order.passenger_name + " " + order.service_order.passenger_phone);
        } else {
            passengerText.setText("本人 " + order.service_order.passenger_phone);
        }

        // order_type 0 shows the ride-now label; any other type shows departure_time as received.
        if (order.service_order.order_type == 0) {
            waitTimeText.setText("现在用车");
        } else {
            waitTimeText.setText(order.service_order.departure_time);
        }

        updateWaitView("00:00");
    }

    /**
     * Seconds waited in the current 5-minute cycle. It feeds the progress bar and the label, is
     * raised by updateWaitView and is reset to 0 by the 100 handler at 300.
     */
    private int elapsedSeconds = 0;

    /**
     * Redraws the wait area with the label time, then counts one second and posts the next 100
     * message 1 s later, so each call keeps the timer loop alive.
     */
    private void updateWaitView(String time) {
        // The first branch needs source "shenzhou" and DateUtil.compareTime with a one-hour
        // (3,600,000 ms) argument returning 2; it hides the timer area and shows the tip with a
        // changed title. carOrder is only bound from a pending order, so the pending checks here
        // always pass.
        if ("pending".equals(carOrder.service_order.state) && "shenzhou".equals(carOrder.service_order.source) && DateUtil.compareTime
                (carOrder.service_order.departure_time, "yyyy-MM-dd HH:mm", 60 * 60 * 1000) ==
                2) {
            shenzhouTipLayout.setVisibility(View.VISIBLE);
            didiTipText.setVisibility(View.GONE);
            titleBar.titleText.setText("已派单");
            waitLayout.setVisibility(View.GONE);
        } else if ("pending".equals(carOrder.service_order.state) && "didi".equals(carOrder.service_order.source)) {
            titleBar.titleText.setText("等待应答");
            shenzhouTipLayout.setVisibility(View.GONE);
            didiTipText.setVisibility(View.VISIBLE);
            waitLayout.setVisibility(View.VISIBLE);
            // The progress bar gets the raw second count, 0 to 299.
            progressBar.setProgress(elapsedSeconds);
            progressText.setText(time + "    正在通知附近司机");
        } else {
            titleBar.titleText.setText("等待应答");
            shenzhouTipLayout.setVisibility(View.GONE);
            didiTipText.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(elapsedSeconds);
            progressText.setText(time + "    正在通知附近司机");
        }

        // startMarker comes from the base class. The start marker and its info window are added
        // only on the first draw, at the order's pickup coordinates, titled with
        // service_order.from.
        if (startMarker == null) {
            addStartMarker(carOrder.service_order.flat, carOrder.service_order.flng, R.mipmap.car_icon_process_tag_start);
            setMarkerTitle(startMarker, carOrder.service_order.from);
            startMarker.showInfoWindow();
        }

        // The count is raised after drawing, so bindOrder draws "00:00" with 0 and the next tick
        // formats 1 as "00:01".
        ++elapsedSeconds;
        timerHandler.sendEmptyMessageDelayed(100, 1000);
    }

    // 100：每秒刷新等待计时；200：轮询订单状态
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once the screen is finishing or destroyed are dropped without
            // re-posting, which ends both loops.
            if (isDestroyed() || isFinishing() || getFragmentManager().isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 100:
                    // At 300 seconds the count restarts, so the label cycles from 00:00 to 04:59.
                    if (elapsedSeconds == 5 * 60) {
                        elapsedSeconds = 0;
                    }
                    String elapsedTime;
                    // Minutes and seconds are padded to two digits: 75 seconds gives minutes 1 and
                    // seconds 15, so "01:15"; 9 seconds gives "00:09".
                    int minutes = elapsedSeconds / 60;
                    elapsedTime = (minutes < 10 ? "0" + minutes : "" + minutes) + ":";
                    int seconds = elapsedSeconds % 60;
                    elapsedTime += (seconds < 10 ? "0" + seconds : seconds);
                    updateWaitView(elapsedTime);
                    break;
                case 200:
                    queryOrderStatus();
                    break;
            }
        }
    };

    /**
     * Leaving by back closes the call screen too, but leaves the home screen in place.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //返回时需要关闭呼叫页
        ActivityStack.getInstance().finishActivity(CarCallActivity.class);
        finish();
    }
}
