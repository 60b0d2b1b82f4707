/*
 * Asks the server for the user's unfinished car orders and, from the reply, sends the calling
 * screen to the right place: the wait, in-progress or order-detail screen, or an unpaid-payment
 * reminder dialog. The instead_call flag and the first order's state and source pick the branch.
 * The caller's concrete type changes the outcome: a CarHomeActivity is replaced by the next screen
 * and finishes, while MainActivityKT stays open. MainActivityKT's shared didaPending flag gates
 * the dida-source cases, and each branch clears it before acting, so those reminders fire once
 * until something sets it again. showUnpaidReminder's dialog opens one order's detail, or the
 * whole order list when no order number is given.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogHelper;
import com.elrevex.enterprisehouse100.car.bean.UnCompleteOrderResult;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.util.StringUtils;

public class OrderStatusChecker {

    /**
     * Sends the request and returns at once; all routing happens later in onSuccess. The activity
     * is kept by the callback and used after the reply arrives.
     */
    public static void checkUncompleteOrder(BaseActivity activity) {
        GetRequest request = HttpRequests.get(ApiUrls.UNCOMPLETE_ORDER);
        // The tag is built from the caller's class name, so requests from different screens get
        // different tags.
        request.tag(activity.getClass().getSimpleName() + "_uncomplate_order");
        request.execute(new JsonCallback<ResultResponse<UnCompleteOrderResult>>(activity, "") {
            @Override
            public void onSuccess(Response<ResultResponse<UnCompleteOrderResult>> response) {
                // A null data does nothing. An instead_call value other than 0 or 1 also does
                // nothing.
                UnCompleteOrderResult data = response.body().data;
                if (data != null && data.instead_call == 0) {
                    // This branch reads orders.get(0) directly, so it relies on the list holding
                    // at least one order; only the first order is ever looked at here.
                    if ("pending".equals(data.orders.get(0).state)) { // 派单信息
                        // On the home screen the next screen replaces the current one, so it
                        // finishes. On MainActivityKT the jump only happens while didaPending is
                        // set, and the flag is cleared first.
                        if (activity instanceof CarHomeActivity) {
                            Intent intent = new Intent(activity, CarWaitActivity.class);
                            intent.putExtra("order_no", data.orders.get(0).no);
                            activity.startActivity(intent);
                            activity.finish();
                        } else if (activity instanceof MainActivityKT) {
                            if (MainActivityKT.instance.isDidaPending()) {
                                MainActivityKT.instance.setDidaPending(false);
                                Intent intent = new Intent(activity, CarWaitActivity.class);
                                intent.putExtra("order_no", data.orders.get(0).no);
                                activity.startActivity(intent);
                            }
                        }
                    } else if ("waiting".equals(data.orders.get(0).state) || "arrived".equals(data.orders.get(0).state) || "processing".equals(data.orders.get(0).state)) {
                        if (activity instanceof CarHomeActivity) {
                            Intent intent = new Intent(activity, CarProcessActivity.class);
                            intent.putExtra("order_no", data.orders.get(0).no);
                            activity.startActivity(intent);
                            activity.finish();
                        } else if (activity instanceof MainActivityKT) {
                            if (MainActivityKT.instance.isDidaPending()) {
                                MainActivityKT.instance.setDidaPending(false);
                                Intent intent = new Intent(activity, CarProcessActivity.class);
                                intent.putExtra("order_no", data.orders.get(0).no);
                                activity.startActivity(intent);
                            }
                        }
                    } else if ("pending_pay".equals(data.orders.get(0).state)) {
                        if (activity instanceof CarHomeActivity) {
                            Intent intent = new Intent(activity, CarOrderDetailActivityKT.class);
                            intent.putExtra("order_no", data.orders.get(0).no);
                            activity.startActivity(intent);
                            activity.finish();
                        } else if (activity instanceof MainActivityKT) {
                            if ("dida".equals(data.orders.get(0).source)) {
                                if (MainActivityKT.instance.isDidaPending()) {
                                    MainActivityKT.instance.setDidaPending(false);
                                    showUnpaidReminder(activity, data.orders.get(0).no);
                                }
                            } else {
                                showUnpaidReminder(activity, data.orders.get(0).no);
                            }
                        }
                    }
                } else if (data != null && data.instead_call == 1) {
                    // The home screen shows the order count as a badge and offers to continue the
                    // trip or book another car. It does not use the size check at 156.
                    if (activity instanceof CarHomeActivity) {
                        ((CarHomeActivity) activity).tripCountView.setVisibility(View.VISIBLE);
                        ((CarHomeActivity) activity).tripCountView.setText(data.orders.size() + "");
                        ((CarHomeActivity) activity).showTripDialog("您有行程正在进行中", "继续行程", "再打辆车");
                    } else if (activity instanceof MainActivityKT) {
                        if (data.orders != null && data.orders.size() > 0) {
                            // A dida first order shows the reminder for that order regardless of
                            // its state, but only while didaPending is set.
                            if ("dida".equals(data.orders.get(0).source)) {
                                if (MainActivityKT.instance.isDidaPending()) {
                                    MainActivityKT.instance.setDidaPending(false);
                                    showUnpaidReminder(activity, data.orders.get(0).no);
                                }
                            } else {
                                // Counts unpaid orders. For example, states [pending_pay, waiting,
                                // pending_pay] give 2.
                                int pendingCount = 0;
                                for (int index = 0; index < data.orders.size(); index++) {
                                    if ("pending_pay".equals(data.orders.get(index).state)) {
                                        pendingCount++;
                                    }
                                }
                                // With nothing unpaid, the reminder only appears once five or more
                                // orders are open, and the empty number makes it open the order
                                // list.
                                if (pendingCount == 0) {
                                    if (data.orders.size() >= 5) {
                                        if ("dida".equals(data.orders.get(0).source)) {
                                            if (MainActivityKT.instance.isDidaPending()) {
                                                MainActivityKT.instance.setDidaPending(false);
                                                showUnpaidReminder(activity, "");
                                            }
                                        } else {
                                            showUnpaidReminder(activity, "");
                                        }
                                    }
                                } else {
                                    if ("dida".equals(data.orders.get(0).source)) {
                                        if (MainActivityKT.instance.isDidaPending()) {
                                            MainActivityKT.instance.setDidaPending(false);
                                            // One order opens its own detail; several unpaid
                                            // orders, e.g. size 3, pass "" so the list opens
                                            // instead.
                                            if (data.orders.size() == 1) {
                                                showUnpaidReminder(activity, data.orders.get(0).no);
                                            } else {
                                                showUnpaidReminder(activity, "");
                                            }
                                        }
                                    } else {
                                        if (data.orders.size() == 1) {
                                            showUnpaidReminder(activity, data.orders.get(0).no);
                                        } else {
                                            showUnpaidReminder(activity, "");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Failures are ignored: the caller stays where it is and no message is shown.
            @Override
            public void onError(Response<ResultResponse<UnCompleteOrderResult>> response) {
            }
        });
    }

    /**
     * The dialog is built with two false flags and a single action button. Tapping that button
     * dismisses the dialog first, then navigates.
     */
    private static void showUnpaidReminder(BaseActivity activity, final String orderNo) {
        DialogHelper.showTitledMessage(activity,
                R.mipmap.car_icon_pay_tip_clock, "未支付提醒",
                "您有用车订单未支付，为了不影响你的后续使用请及时支付", "立即查看", false, false
                , new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                        // A non-empty orderNo opens that order's detail; "" falls through to the
                        // full order list.
                        if (StringUtils.isNotEmpty(orderNo)) {
                            Intent intent = new Intent(activity, CarOrderDetailActivityKT.class);
                            intent.putExtra("order_no", orderNo);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, CarOrderListActivityKT.class);
                            activity.startActivity(intent);
                        }
                    }
                });
    }
}
