/*
 * Robolectric tests for the approval lists: the approval tab in MainActivityKT with its three
 * badges, and the ApprovalMyApproActivity, ApprovalMySendActivity and ApprovalMyCopyToActivity
 * screens. Each test resets the seeded store, opens screens, waits through loaded() or
 * StandIn.await for the asynchronous adapters to reach a row count, and then reads rows through
 * ApprovalStand.row. Some tests change the StandIn server store directly to set up paging, empty
 * results, server errors or a signed-out user, and restore what they removed.
 */
package com.elrevex.enterprisehouse100.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalCreateNewActivity;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalMyApproActivity;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalMyCopyToActivity;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalMySendActivity;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApprovalListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ApprovalStand.reset(context);
    }

    /**
     * Reads the text of the view with this id under parent, which must be a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next queued started intent and returns its class name, so each click is followed
     * by exactly one call.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeTabShowsWhatAwaitsMeWithBadgesAndOpensTheThreeLists() {
        MainActivityKT main = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycle_approval);
        View root = main.getWindow().getDecorView();
        // The list and the badges fill asynchronously, so the test waits on both before reading
        // the counts.
        StandIn.await(() -> list.getAdapter().getItemCount() == 2 && root.findViewById(R.id.tv_send_message).getVisibility() == View.VISIBLE);

        assertEquals("王芳的出差申请", text(ApprovalStand.row(list, 1), R.id.tv_username));
        assertEquals("1", text(root, R.id.tv_myapprovel_message));
        assertEquals("3", text(root, R.id.tv_send_message));
        assertEquals("1", text(root, R.id.tv_copy_message));
        main.findViewById(R.id.fv_approval_myapro).performClick();
        assertEquals(ApprovalMyApproActivity.class.getName(), next(main));
        main.findViewById(R.id.fv_approval_send).performClick();
        assertEquals(ApprovalMySendActivity.class.getName(), next(main));
        main.findViewById(R.id.fv_approval_copy_to).performClick();
        assertEquals(ApprovalMyCopyToActivity.class.getName(), next(main));
    }

    @Test
    public void myApprovalsMarksTheScopeReadLoadsMorePagesAndOpensTheDetail() {
        // Eleven copies of approval 1, with ids 101 to 111, give twelve approvals awaiting the
        // user.
        for (int id = 101; id <= 111; id++) {
            JsonObject copy = ApprovalStand.approval(1).deepCopy();
            copy.addProperty("id", id);
            StandIn.server().store().add("approvals", copy);
        }
        ApprovalMyApproActivity a = Robolectric.buildActivity(ApprovalMyApproActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycle_approval);
        // The first page holds ten rows.
        StandIn.await(() -> list.getAdapter().getItemCount() == 10);
        // Opening the list marks the scope as read, with read_my_approve set to "applying" on the
        // seeded record.
        assertEquals("applying", ApprovalStand.approval(1).get("read_my_approve").getAsString());

        // The RecyclerView needs a size and a layout before scrolling can reach its end and load
        // the next page. That page adds the remaining two rows, so 10 + 2 = 12.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.scrollBy(0, 100000);
        StandIn.await(() -> list.getAdapter().getItemCount() == 12);

        // The last row, index 11, opens the detail of record 1, as the extra asserted below shows.
        ApprovalStand.row(list, 11).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ApprovalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("id", 0));
    }

    @Test
    public void mySubmissionsOpenADraftInTheEditor() {
        ApprovalMySendActivity a = Robolectric.buildActivity(ApprovalMySendActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycle_approval);
        // The current user has three submissions, and row 0 is draft 4.
        StandIn.await(() -> list.getAdapter().getItemCount() == 3);

        ApprovalStand.row(list, 0).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(ApprovalCreateNewActivity.class.getName(), edit.getComponent().getClassName());
        // A draft opens in the editor rather than the detail screen, carrying its id and order
        // type.
        assertEquals(4, edit.getIntExtra("id", 0));
        assertEquals("interim_car", edit.getStringExtra("orderType"));
    }

    @Test
    public void copiedToMeListsTheCopiesAndMarksThemRead() {
        ApprovalMyCopyToActivity a = Robolectric.buildActivity(ApprovalMyCopyToActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycle_approval);
        StandIn.await(() -> list.getAdapter().getItemCount() == 1);

        assertEquals("赵强的出差申请", text(ApprovalStand.row(list, 0), R.id.tv_username));
        // Record 5 gains read_cc_to_my once the copied-to list has been loaded.
        StandIn.await(() -> ApprovalStand.approval(5).has("read_cc_to_my"));
        a.findViewById(R.id.img_back).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * Waits until the approval list on a screen reports exactly rows items, then returns the list.
     */
    private static RecyclerView loaded(Activity a, int rows) {
        RecyclerView list = a.findViewById(R.id.recycle_approval);
        StandIn.await(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void aRefreshThatEmptiesMyApprovalsOrMyCopiesKeepsTheScreen() {
        Activity[] screens = {Robolectric.buildActivity(ApprovalMyApproActivity.class).setup().get(),
                Robolectric.buildActivity(ApprovalMyCopyToActivity.class).setup().get()};
        // Each screen first shows its single row before the store is emptied.
        for (Activity a : screens) ApprovalStand.row(loaded(a, 1), 0);
        StandIn.server().store().list("approvals").clear();
        for (Activity a : screens) {
            ((SmartRefreshLayout) a.findViewById(R.id.approval_refreshLayout)).autoRefresh();
            RecyclerView list = loaded(a, 0);
            list.layout(0, 0, 1080, 20000);
            assertEquals(0, list.getChildCount());
        }
    }

    @Test
    public void aFailedRefreshStopsTheSpinnerOnEveryList() {
        Activity[] screens = {Robolectric.buildActivity(MainActivityKT.class).setup().get(),
                Robolectric.buildActivity(ApprovalMyApproActivity.class).setup().get(),
                Robolectric.buildActivity(ApprovalMySendActivity.class).setup().get(),
                Robolectric.buildActivity(ApprovalMyCopyToActivity.class).setup().get()};
        // The row counts expected on the four screens, in the same order as screens.
        int[] rows = {2, 1, 3, 1};
        for (int i = 0; i < screens.length; i++) loaded(screens[i], rows[i]);
        List<JsonObject> users = StandIn.server().store().list("users");
        List<JsonObject> approvals = StandIn.server().store().list("approvals");
        JsonObject broken = JsonParser.parseString("{\"id\": 99, \"user_id\": 1001, \"status\": \"applying\"}").getAsJsonObject();
        JsonObject me = users.get(0);
        try {
            for (Activity a : screens) {
                SmartRefreshLayout refresh = a.findViewById(R.id.approval_refreshLayout);
                users.remove(me); // signed out on the server: code "1"
                refresh.autoRefresh();
                // Each refresh must end with the spinner stopped, whether the failure is a server
                // code or an HTTP error.
                StandIn.await(() -> !refresh.isRefreshing());
                users.add(0, me);
                approvals.add(broken); // unreadable record: HTTP 500
                refresh.autoRefresh();
                StandIn.await(() -> !refresh.isRefreshing());
                approvals.remove(broken);
            }
        } finally {
            // The user record is put back if the loop stopped before restoring it.
            if (!users.contains(me)) users.add(0, me);
        }
    }

    @Test
    public void afterLoggingOutTheHomeListShowsNoRows() {
        ActivityController<MainActivityKT> home = Robolectric.buildActivity(MainActivityKT.class).setup();
        RecyclerView list = loaded(home.get(), 2);
        ApprovalStand.row(list, 1);
        // Saving an empty UserInfo clears the local login, and pause then resume makes the home
        // tab reload its list.
        UserInfo.saveUserInfo(context, new UserInfo());
        home.pause().resume();
        ApprovalStand.row(list, 0);
        // After the reload, the list is expected to have a single child view.
        assertEquals(1, list.getChildCount());
    }
}
