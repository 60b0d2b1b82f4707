/*
 * Drives the approval screens through Robolectric against the shared fake server store and checks
 * what they show and send. Each test starts from the seeded approvals and the signed-in user that
 * ApprovalStand.reset restores. Tests change store records or the saved user, open an activity,
 * wait on StandIn.await for the asynchronous load, then click views and read toasts, dialogs,
 * started intents and store records. The approver-change test adds a default approver and removes
 * it again in a finally block, so the store the other tests read stays unchanged.
 */
package com.elrevex.enterprisehouse100.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.activity.LoginActivityKT;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalCreateNewActivity;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalMySendActivity;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ApprovalRulesTest {
    /**
     * The application context is shared by the resource lookups, UserInfo saving and the reset in
     * setUp.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so status or time edits made to stored approvals in one test
        // never reach the next.
        ApprovalStand.reset(context);
    }

    /**
     * Resolves a colour resource to its int value, so it can be compared with a TextView's current
     * text colour.
     */
    private int color(int id) {
        return context.getResources().getColor(id);
    }

    /**
     * Reads the status label's text colour from a list row; the tests use this colour to tell
     * draft, waiting and rejected rows apart.
     */
    private static int state(View row) {
        return ((TextView) row.findViewById(R.id.tv_approval_state)).getCurrentTextColor();
    }

    /**
     * Opens the create screen with the given extras and returns only after the approver list holds
     * the two approvers from the seeded defaults, so tests begin on a fully loaded form.
     */
    private static ApprovalCreateNewActivity create(Intent starter) {
        ApprovalCreateNewActivity a = Robolectric.buildActivity(ApprovalCreateNewActivity.class, starter).setup().get();
        RecyclerView approvers = a.findViewById(R.id.recycle_approval_people);
        StandIn.await(() -> approvers.getAdapter().getItemCount() == 2);
        return a;
    }

    @Test
    public void listRowsColourTheStatusShowTheAllowedButtonsAndTheWaitAndSubmitADraft() {
        // The row order expected below is draft, applying, rejected; these edits make approval 2
        // rejected and give approval 3 a received time for the wait label.
        ApprovalStand.approval(2).addProperty("status", "rejected");
        // 2 h 5 min is (2*60+5)*60000 = 7,500,000 ms, plus 30,000 ms, giving 7,530,000 ms; the
        // extra half minute puts the time mid-minute, so a few seconds of test run still read as 5
        // minutes.
        long waited = (2 * 60 + 5) * 60_000L + 30_000L;
        ApprovalStand.approval(3).addProperty("received_at",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - waited)));
        // The list loads asynchronously, so the rows are taken only after the adapter reports all
        // three approvals.
        ApprovalMySendActivity a = Robolectric.buildActivity(ApprovalMySendActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycle_approval);
        StandIn.await(() -> list.getAdapter().getItemCount() == 3);
        View draft = ApprovalStand.row(list, 0), applying = ApprovalStand.row(list, 1), rejected = ApprovalStand.row(list, 2);

        // Draft shows the approval_ok colour, applying shows approval_wait and rejected shows
        // text_red.
        assertEquals(color(R.color.approval_ok), state(draft));
        assertEquals(color(R.color.approval_wait), state(applying));
        assertEquals(color(R.color.text_red), state(rejected));
        // A draft can be submitted but not reminded, an applying one can be reminded but not
        // agreed, and a rejected one can be submitted again.
        assertEquals(View.VISIBLE, draft.findViewById(R.id.tbv_commit_approval).getVisibility());
        assertEquals(View.GONE, draft.findViewById(R.id.tbv_reminder_do).getVisibility());
        assertEquals(View.VISIBLE, applying.findViewById(R.id.tbv_reminder_do).getVisibility());
        assertEquals(View.GONE, applying.findViewById(R.id.tbv_agree).getVisibility());
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.tbv_commit_approval).getVisibility());
        assertEquals("已等待2小时5分", ((TextView) applying.findViewById(R.id.tv_wait_time)).getText().toString());

        // Submitting the draft row is expected to move approval 4 to applying once the success
        // toast shows.
        draft.findViewById(R.id.tbv_commit_approval).performClick();
        StandIn.await(() -> "提交审批成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("applying", ApprovalStand.approval(4).get("status").getAsString());
        // The agree button is hidden on this row, but clicking it in code still reaches the
        // handler, which answers with a toast that the current status can't be approved.
        applying.findViewById(R.id.tbv_agree).performClick();
        StandIn.await(() -> "当前状态不能审批".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void companyGateStandsBeforeANewApproval() {
        MainActivityKT main = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        View add = main.findViewById(R.id.rl_approval_add);
        UserInfo user = UserInfo.getUserInfo(context);
        // Each entry holds the company name, the company state and the dialog message that click
        // must show.
        String[][] blocked = {{"您还未加入企业哦", "已审核", "请先创建或者加入一个公司"}, {"示例科技有限公司", "未审核", "等待企业审核中..."},
                {"示例科技有限公司", "已离职", "当前企业已离职，请切换别的企业"}};
        for (String[] company : blocked) {
            user.company.name = company[0];
            user.company.state = company[1];
            // The user is saved again before each click, so the gate reads the state just set.
            UserInfo.saveUserInfo(context, user);
            add.performClick();
            assertEquals(company[2], shadowOf(ApprovalStand.dialog()).getMessage().toString());
            // Dismissed so the next pass waits on that pass's own dialog and not on this one.
            ApprovalStand.dialog().dismiss();
        }
        user.company.name = "示例科技有限公司";
        user.company.state = "已审核";
        UserInfo.saveUserInfo(context, user);
        add.performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ((ListView) ((ViewGroup) types.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        Intent car = shadowOf(main).getNextStartedActivity();
        assertEquals(ApprovalCreateNewActivity.class.getName(), car.getComponent().getClassName());
        assertEquals("interim_car", car.getStringExtra("orderType"));
        // Picking a type both starts the create screen with orderType interim_car and closes the
        // list.
        assertFalse(types.isShowing());

        // A fresh UserInfo stands for a signed-out user, so the click goes to the login screen and
        // not to the company check.
        UserInfo.saveUserInfo(context, new UserInfo());
        add.performClick();
        assertEquals(LoginActivityKT.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overrunReasonFollowsTheOrderType() {
        // A hotel order brings its price, so the overrun reason is loaded for hotel orders and the
        // price is shown as passed, "680.00".
        ApprovalCreateNewActivity hotel = Robolectric.buildActivity(ApprovalCreateNewActivity.class, new Intent()
                .putExtra("orderNo", "H2026120101").putExtra("orderType", "hotel_order").putExtra("orderPrice", "680.00")).setup().get();
        TextView reason = hotel.findViewById(R.id.tv_overrun_reason);
        StandIn.await(() -> reason.getText().length() > 0);
        assertEquals("超出住宿标准500元/晚", reason.getText().toString());
        assertEquals("680.00", ((TextView) hotel.findViewById(R.id.tv_price)).getText().toString());

        // An express order gets no price extra, yet its overrun-reason section is still expected
        // to become visible.
        ApprovalCreateNewActivity express = create(new Intent().putExtra("orderNo", "KD1").putExtra("orderType", "express_order"));
        StandIn.await(() -> express.findViewById(R.id.ll_overrun_reason).getVisibility() == View.VISIBLE);
    }

    @Test
    public void carCountStaysBetweenOneAnd999() {
        // The car count stays within 1 to 999: decrement at 1 only toasts, and increment at 999
        // only toasts.
        ApprovalCreateNewActivity a = create(new Intent().putExtra("orderType", "interim_car"));
        TextView count = a.findViewById(R.id.tv_use_car_num);
        a.findViewById(R.id.tv_sub).performClick();
        assertEquals("用车次数不能小于0!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", count.getText().toString());
        a.findViewById(R.id.tv_add).performClick();
        assertEquals("2", count.getText().toString());
        // Setting the text directly shows the buttons read the current label and don't keep a
        // separate counter.
        count.setText("999");
        a.findViewById(R.id.tv_add).performClick();
        assertEquals("已超出最大次数!", ShadowToast.getTextOfLatestToast());
        assertEquals("999", count.getText().toString());
    }

    @Test
    public void changedDefaultApproversAreShownAgainBeforeSubmitting() {
        ApprovalCreateNewActivity a = create(new Intent().putExtra("orderNo", "H2026120101").putExtra("orderType", "hotel_order"));
        JsonObject added = new JsonObject();
        added.addProperty("user_id", 1002);
        added.addProperty("role", "approve");
        // Adding a third default approver after the form loaded with two makes the submit step
        // find the defaults changed.
        StandIn.server().store().add("approval_defaults", added);
        try {
            a.findViewById(R.id.approval_tbv_1).performClick();
            ((TextView) a.findViewById(R.id.remark_et_content)).setText("客户接待");
            a.findViewById(R.id.tbv_commit_approval).performClick();
            // Instead of submitting, the screen asks to confirm the approvers again; the positive
            // button reloads them, so the list grows to 3.
            AlertDialog changed = ApprovalStand.dialog();
            assertEquals("默认审批人已变更，请重新确认审批人", shadowOf(changed).getMessage().toString());
            changed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            RecyclerView approvers = a.findViewById(R.id.recycle_approval_people);
            StandIn.await(() -> approvers.getAdapter().getItemCount() == 3);
            // Five approvals are expected in the store once this flow has run.
            assertEquals(5, StandIn.server().store().list("approvals").size());
        } finally {
            // Removes the added default even when an assertion fails, so later tests still load
            // two approvers.
            StandIn.server().store().list("approval_defaults").remove(added);
        }
    }
}
