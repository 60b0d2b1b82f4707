/*
 * Robolectric tests for ApprovalDetailActivity that open seeded approvals by id and check the
 * fields shown, which action rows are visible, and what each action writes to the store through
 * ApprovalStand. The approver actions agree, refuse and comment each start
 * ApprovalCommentActivity. comment() runs that screen with the captured intent, types a remark and
 * sends it; the effect is then read back as the record's status or step and as
 * ApprovalStand.lastAction. The requester actions remind and withdraw, and the order, car and
 * pay-again links, are checked through the store or through the intents the detail screen starts.
 */
package com.elrevex.enterprisehouse100.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalCommentActivity;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.approval.bean.ApprovalDetailBean;
import com.elrevex.enterprisehouse100.bean.ServiceItem;
import com.elrevex.enterprisehouse100.car.activity.CarHomeActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneServiceActivity;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean;
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApprovalDetailTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ApprovalStand.reset(context);
    }

    /**
     * Builds the detail screen for an approval id and waits until the approval number is filled
     * in, which shows the asynchronous detail request has been bound. Callers can then read the
     * views directly.
     */
    private static ApprovalDetailActivity open(int id) {
        ApprovalDetailActivity a = Robolectric.buildActivity(ApprovalDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        TextView no = a.findViewById(R.id.tv_approval_no);
        StandIn.await(() -> no.getText().length() > 0);
        return a;
    }

    /**
     * Reads the text of the view with this id under parent, which must be a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The starter must be the intent the detail screen has just started, because that intent tells
     * the comment screen which action to send. The screen finishes only after sending, so waiting
     * on isFinishing means the store has been updated.
     */
    private static ApprovalCommentActivity comment(Intent starter, String remark) {
        ApprovalCommentActivity c = Robolectric.buildActivity(ApprovalCommentActivity.class, starter).setup().get();
        ((EditText) c.findViewById(R.id.remark_et_content)).setText(remark);
        c.findViewById(R.id.tbv_send_comment).performClick();
        StandIn.await(c::isFinishing);
        return c;
    }

    @Test
    public void approverSeesTheHotelApprovalOpensItsOrderAndAgreesWithARemark() {
        // Approval 1 is awaiting the current user's decision, so the agree row is shown and the
        // withdraw row is hidden.
        ApprovalDetailActivity a = open(1);
        View root = a.getWindow().getDecorView();
        assertEquals("王芳", text(root, R.id.tv_name));
        assertEquals("审批中", text(root, R.id.tv_approval_status));
        assertEquals("680.00", text(root, R.id.tv_price));
        // The overrun reason text ends with a newline after the reason.
        assertEquals("超出住宿标准500元/晚\n", text(root, R.id.tv_overrun_reason));
        RecyclerView people = a.findViewById(R.id.recycle_approval_people);
        assertEquals(3, people.getAdapter().getItemCount());
        // Row 1 of the three approver rows is the step currently being approved.
        assertEquals("审批中", text(ApprovalStand.row(people, 1), R.id.tv_status));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_agree_approval).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_withdraw_approval).getVisibility());

        a.findViewById(R.id.tv_go_order_detail).performClick();
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(HotelOrderInfoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("H2026120101", order.getStringExtra("order_no"));
        assertTrue(order.getBooleanExtra("is_approvel", false));

        a.findViewById(R.id.rl_agree_approval).performClick();
        Intent agree = shadowOf(a).getNextStartedActivity();
        // The action is named by the "title" extra, here "agree".
        assertEquals("agree", agree.getStringExtra("title"));
        comment(agree, "住宿可以");
        // Agreeing moves the record from step 1 to step 2, and lastAction records "approve:"
        // followed by the remark.
        assertEquals(2, ApprovalStand.approval(1).get("step").getAsInt());
        assertEquals("approve:住宿可以", ApprovalStand.lastAction(1));
        // Reloading through requestDetail, without recreating the activity, is what refreshes row
        // 1 to show the new status and the remark.
        a.requestDetail(1);
        StandIn.await(() -> "同意".equals(text(ApprovalStand.row(people, 1), R.id.tv_status)));
        assertEquals(View.VISIBLE, ApprovalStand.row(people, 1).findViewById(R.id.tv_comment).getVisibility());
        assertEquals("住宿可以", text(ApprovalStand.row(people, 1), R.id.tv_comment));
    }

    @Test
    public void refuseAndCommentEachReachTheirOwnAction() {
        ApprovalDetailActivity a = open(1);
        // Refusing sets the status to rejected. Commenting only adds a "comment:" action, and each
        // action passes through its own comment screen.
        a.findViewById(R.id.rl_refuse_approval).performClick();
        comment(shadowOf(a).getNextStartedActivity(), "超标");
        assertEquals("rejected", ApprovalStand.approval(1).get("status").getAsString());
        assertEquals("reject:超标", ApprovalStand.lastAction(1));

        a.findViewById(R.id.rl_comment_approval).performClick();
        comment(shadowOf(a).getNextStartedActivity(), "已知悉");
        assertEquals("comment:已知悉", ApprovalStand.lastAction(1));
    }

    @Test
    public void requesterRemindsThenWithdrawsAfterConfirming() {
        // Approval 3 is shown to its requester, with remind and withdraw available. The remind
        // request is asynchronous, so the test waits on lastAction.
        ApprovalDetailActivity a = open(3);
        a.findViewById(R.id.rl_reminder_approval).performClick();
        StandIn.await(() -> ApprovalStand.lastAction(3).startsWith("remind"));

        a.findViewById(R.id.rl_withdraw_approval).performClick();
        // Withdrawing asks for confirmation first, and the positive button must be visible and
        // carry the platform's OK label.
        Button ok = ApprovalStand.dialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(context.getString(android.R.string.ok), ok.getText().toString());
        ok.performClick();
        TextView status = a.findViewById(R.id.tv_approval_status);
        // The status text changes only after the withdraw request returns, and the withdraw row is
        // then hidden.
        StandIn.await(() -> "已撤回".equals(status.getText().toString()));
        assertEquals("withdraw", ApprovalStand.approval(3).get("status").getAsString());
        assertEquals(View.GONE, a.findViewById(R.id.rl_withdraw_approval).getVisibility());
    }

    @Test
    public void approvedCarApprovalShowsItsUseAndStartsTheCar() {
        // MainActivityKT is built and awaited until ServiceItem reports the car service, so the
        // service list is loaded before the detail screen opens.
        Robolectric.buildActivity(MainActivityKT.class).setup();
        StandIn.await(() -> ServiceItem.containService(context, "用车", true));
        ApprovalDetailActivity a = open(2);
        View root = a.getWindow().getDecorView();
        // The bracketed pair ends in 5, the same total_count the car intent carries below.
        assertEquals("[1/5]", text(root, R.id.tv_car_num));
        assertEquals("北京", text(root, R.id.tv_city_car));
        // The start time is shown with a trailing space.
        assertEquals("2026-12-01 ", text(root, R.id.tv_start_time));
        assertEquals("经济型", text(root, R.id.tv_available_car_type));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_car_type).getVisibility());

        a.findViewById(R.id.ll_car_type).performClick();
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent car = shadowOf(a).getNextStartedActivity();
        assertEquals(CarHomeActivity.class.getName(), car.getComponent().getClassName());
        assertEquals(2, car.getIntExtra("approve_id", -1));
        // approve_item_id travels as a String, while approve_id is an int.
        assertEquals("21", car.getStringExtra("approve_item_id"));
        assertEquals(5, ((ApprovalDetailBean.DataBean.ItemsBean.DetailBean) car.getSerializableExtra("approvalDetail")).getTotal_count());
    }

    @Test
    public void ownFailedOrderIsBookedAgainWithTheApproval() {
        // approval returns the stored record itself, so setting user_id here makes approval 5 the
        // viewer's own before the screen loads it.
        ApprovalStand.approval(5).addProperty("user_id", 1001);
        ApprovalDetailActivity a = open(5);
        assertEquals("支付失败", text(a.getWindow().getDecorView(), R.id.tv_pay_status_reason));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_pay_again).getVisibility());

        a.findViewById(R.id.tv_pay_again).performClick();
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(PlaneServiceActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(5, again.getIntExtra("approve_id", -1));
        assertEquals("51", again.getStringExtra("approve_item_id"));
        // Rebooking a flight approval passes a PlaneInfoBean as approvalDetail, rather than the
        // DetailBean used for car approvals.
        assertTrue(again.getSerializableExtra("approvalDetail") instanceof PlaneInfoBean);
    }
}
