/*
 * Robolectric tests that drive ApprovalCreateNewActivity through its picker screens and then check
 * the approval records the StandIn server store holds. Every test starts from ApprovalStand.reset,
 * so the ids and counts asserted here depend on the seeded data: record 4 is a draft, the store
 * holds five approvals, and the next created approval gets id 6. The helpers pick and date replay
 * the activity-result round trip a real picker would make. The test takes the intent the form just
 * started, runs the picker or skips it, and feeds the result back to the form.
 */
package com.elrevex.enterprisehouse100.approval;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalCreateNewActivity;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalDepartActivity;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.car.city.CarCitySearchActivity;
import com.elrevex.enterprisehouse100.train.activity.TrainOrderDetailActivityKT;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ApprovalCreateTest {
    /**
     * The Robolectric application context, handed to ApprovalStand.reset so each test sees the
     * same seeded records.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resetting before each test keeps ids stable: a record created or edited by another test
        // would shift the id 6 and the count of 5 asserted below.
        ApprovalStand.reset(context);
    }

    /**
     * Checks that the form has just started the expected picker, then runs that picker with the
     * same intent. It waits for the picker's list to load, clicks the row at position, and hands
     * the picker's result code and intent back to the form as its activity result. It must be
     * called directly after the click that opens the picker, because getNextStartedActivity
     * removes the queued intent.
     */
    private static void pick(ApprovalCreateNewActivity a, Class<? extends Activity> picker, int listId, int position) {
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(picker.getName(), started.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(picker, started).setup().get();
        ListView list = p.findViewById(listId);
        // The adapter is attached only once the picker's data has loaded, so a click made earlier
        // would find nothing to select.
        StandIn.await(() -> list.getAdapter() != null);
        // The row view is passed as null, and the position doubles as the item id.
        list.performItemClick(null, position, position);
        shadowOf(a).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /**
     * Clicks a date field and bypasses the calendar screen by returning RESULT_OK with a
     * "CalendarDate" extra. That extra is an ArrayList holding one date parsed from day, in the
     * same yyyy-MM-dd form the calls below use.
     */
    private static void date(ApprovalCreateNewActivity a, int view, String day) {
        a.findViewById(view).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("CalendarDate", new ArrayList<>(Collections.singletonList(CalendarDate.parseDate(day)))));
    }

    @Test
    public void newCarApprovalIsFilledThroughThePickersAndSubmitted() {
        // The "interim_car" order type opens the car-use form with no order attached.
        ApprovalCreateNewActivity a = Robolectric.buildActivity(ApprovalCreateNewActivity.class,
                new Intent().putExtra("orderType", "interim_car")).setup().get();
        RecyclerView approvers = a.findViewById(R.id.recycle_approval_people);
        // The approver list starts with the two default approvers, which load asynchronously.
        StandIn.await(() -> approvers.getAdapter().getItemCount() == 2);

        a.findViewById(R.id.approval_tbv_0).performClick();
        ((EditText) a.findViewById(R.id.remark_et_content)).setText("客户拜访用车");
        // Clicking approver row 1 opens ApprovalDepartActivity, and the person at position 1
        // becomes that approver.
        ApprovalStand.row(approvers, 1).performClick();
        pick(a, ApprovalDepartActivity.class, R.id.list_people, 1);
        // The first city row and the first car-type row open or select the values later asserted
        // as the detail's cities and types.
        ApprovalStand.row(a.findViewById(R.id.recycle_car_city), 0).performClick();
        pick(a, CarCitySearchActivity.class, R.id.list_cities, 0);
        date(a, R.id.tv_start_time, "2026-12-20");
        date(a, R.id.tv_end_time, "2026-12-22");
        ApprovalStand.row(a.findViewById(R.id.recycle_car_type), 0).performClick();
        a.findViewById(R.id.tv_add).performClick();
        a.findViewById(R.id.tbv_commit_approval).performClick();

        // The confirmation dialog appears only after the submit request has returned, so fetching
        // it first makes the store lookups below see the new record 6.
        AlertDialog submitted = ApprovalStand.dialog();
        JsonObject created = ApprovalStand.approval(6);
        assertEquals("applying", created.get("status").getAsString());
        assertEquals("evection", created.get("category").getAsString());
        // The approvers are stored in order, with step counting up from 1 and is_end true only on
        // the last one.
        assertEquals("[{\"user_id\":1002,\"is_end\":false,\"step\":1,\"user_type\":\"User\"},"
                + "{\"user_id\":1003,\"is_end\":true,\"step\":2,\"user_type\":\"User\"}]", created.get("approve_users").toString());
        JsonObject detail = created.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonObject("detail");
        assertEquals(2, detail.get("total_count").getAsInt());
        // The picked day is sent as begin_at with a midnight time appended.
        assertEquals("2026-12-20 00:00:00", detail.get("begin_at").getAsString());
        assertEquals("北京", detail.getAsJsonArray("cities").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("经济型", detail.getAsJsonArray("types").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(1004, created.getAsJsonArray("cc_users").get(0).getAsJsonObject().get("user_id").getAsInt());

        // Confirming the dialog leads back to MainActivityKT. The start is asynchronous, so the
        // test peeks until an intent is queued.
        submitted.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivityKT.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrderApprovalOpensItsOrderAndKeepsThePriceTheFormSends() {
        // Opens seeded approval 3 and follows its order link into TrainOrderDetailActivityKT,
        // waiting for the train list to load before building a new order-linked approval.
        ApprovalDetailActivity seeded = Robolectric.buildActivity(ApprovalDetailActivity.class, new Intent().putExtra("id", 3)).setup().get();
        StandIn.await(() -> seeded.findViewById(R.id.tv_go_order_detail).hasOnClickListeners());
        seeded.findViewById(R.id.tv_go_order_detail).performClick();
        Activity order = Robolectric.buildActivity(TrainOrderDetailActivityKT.class, shadowOf(seeded).getNextStartedActivity()).setup().get();
        StandIn.await(() -> ((ListView) order.findViewById(R.id.train_list_lv)).getAdapter() != null);

        // The order number, type and price arrive as intent extras, and the price is a string.
        ApprovalCreateNewActivity a = Robolectric.buildActivity(ApprovalCreateNewActivity.class, new Intent().putExtra("orderNo", "T202612010001")
                .putExtra("orderType", "train_order").putExtra("orderPrice", "1106.00")).setup().get();
        RecyclerView approvers = a.findViewById(R.id.recycle_approval_people);
        StandIn.await(() -> approvers.getAdapter().getItemCount() == 2);
        a.findViewById(R.id.approval_tbv_0).performClick();
        ((EditText) a.findViewById(R.id.remark_et_content)).setText("上海出差");
        a.findViewById(R.id.tbv_commit_approval).performClick();
        ApprovalStand.dialog();
        // expect_amount must keep the exact string from the orderPrice extra, with both decimals,
        // and not a recomputed number.
        assertEquals("1106.00", ApprovalStand.approval(6).getAsJsonArray("items").get(0).getAsJsonObject().get("expect_amount").getAsString());
    }

    @Test
    public void draftOpensFilledAndIsSavedInPlace() {
        // Passing id 4 opens the seeded draft. The remark field is filled only after the draft
        // loads asynchronously, hence the await.
        ApprovalCreateNewActivity a = Robolectric.buildActivity(ApprovalCreateNewActivity.class,
                new Intent().putExtra("id", 4).putExtra("orderType", "interim_car")).setup().get();
        EditText remark = a.findViewById(R.id.remark_et_content);
        StandIn.await(() -> "周末加班用车".equals(remark.getText().toString()));
        assertEquals("2", ((TextView) a.findViewById(R.id.tv_use_car_num)).getText().toString());
        assertEquals("2026-12-05", ((TextView) a.findViewById(R.id.tv_start_time)).getText().toString());

        remark.setText("周末加班用车两次");
        // Saving a draft finishes the activity, and the toast is shown with it.
        a.findViewById(R.id.tbv_save_draft).performClick();
        StandIn.await(a::isFinishing);
        assertEquals("草稿已保存！", ShadowToast.getTextOfLatestToast());
        assertEquals("周末加班用车两次", ApprovalStand.approval(4).get("description").getAsString());
        assertEquals("draft", ApprovalStand.approval(4).get("status").getAsString());
        // The edit changed record 4 in place: the store still holds five approvals, so no new
        // record was added.
        assertEquals(5, StandIn.server().store().list("approvals").size());
    }

    @Test
    public void anApproverIsAddedToADraftWithFewerApproversThanTheDefaults() {
        // An extra default approver is added to approval_defaults, so the defaults outnumber the
        // approvers already on draft 4.
        JsonObject added = new JsonObject();
        added.addProperty("user_id", 1002);
        added.addProperty("role", "approve");
        StandIn.server().store().add("approval_defaults", added);
        try {
            ApprovalCreateNewActivity a = Robolectric.buildActivity(ApprovalCreateNewActivity.class,
                    new Intent().putExtra("id", 4).putExtra("orderType", "interim_car")).setup().get();
            EditText remark = a.findViewById(R.id.remark_et_content);
            StandIn.await(() -> "周末加班用车".equals(remark.getText().toString()));
            RecyclerView approvers = a.findViewById(R.id.recycle_approval_people);
            ApprovalStand.row(approvers, 1).performClick();
            // Picking the first person from row 1 inserts an approver, leaving three rows with the
            // picked person at position 1.
            pick(a, ApprovalDepartActivity.class, R.id.list_people, 0);
            assertEquals(3, approvers.getAdapter().getItemCount());
            assertEquals("赵强", ((TextView) ApprovalStand.row(approvers, 1).findViewById(R.id.tv_name)).getText().toString());
        } finally {
            // The added default is removed even when an assertion fails, taking out the same
            // JsonObject that was put in.
            StandIn.server().store().list("approval_defaults").remove(added);
        }
    }
}
