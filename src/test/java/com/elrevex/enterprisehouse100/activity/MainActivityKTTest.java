/*
 * Robolectric tests of the home screen against StandInServer. Each test opens MainActivityKT and
 * may edit the seed user's JSON in the server's store. It then signs in by driving LoginActivityKT
 * and checks the service grid, started screens, the first-login welfare dialog and toasts. The
 * seed user's company rules are copied before each test and put back after it, and the first-login
 * flag is cleared, so one test's edits do not carry into the next.
 */
package com.elrevex.enterprisehouse100.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalCreateNewActivity;
import com.elrevex.enterprisehouse100.bean.ServiceItem;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.fragment.FirstLoginWelfareDialog;
import com.elrevex.enterprisehouse100.message.MessageActivity;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareNewActivity;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityKTTest {
    private JsonObject user;
    private JsonObject rules;
    private ActivityController<MainActivityKT> home;

    @Before
    public void openHome() {
        user = StandIn.server().store().list("users").get(0);
        // A deep copy, because tests mutate the live rules object in place and it could not serve
        // as its own backup.
        rules = user.getAsJsonObject("company").getAsJsonObject("rules").deepCopy();
        home = Robolectric.buildActivity(MainActivityKT.class).setup();
    }

    @After
    public void forgetTheFirstLogin() {
        // Clears the first-login flag that signing in sets.
        MainActivityKT.Companion.refreshFistLogin(false);
        user.getAsJsonObject("company").add("rules", rules);
    }

    /**
     * Reads each entry's label from a view freshly made by the adapter, so the list reflects the
     * adapter's data rather than what is laid out.
     */
    private List<String> shown() {
        GridView services = home.get().findViewById(R.id.main_gv_service);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < services.getAdapter().getCount(); i++) {
            names.add(((TextView) services.getAdapter().getView(i, null, services).findViewById(R.id.item_service_tv)).getText().toString());
        }
        return names;
    }

    /**
     * Tapping the user entry while signed out starts LoginActivityKT. The test builds that
     * activity from the same intent, presses sign-in and waits until it finishes. Pausing and
     * resuming home then lets it pick up the new user.
     */
    private void signInThroughTheStandIn() {
        home.get().findViewById(R.id.main_tv_user).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LoginActivityKT.class.getName(), next.getComponent().getClassName());
        LoginActivityKT login = Robolectric.buildActivity(LoginActivityKT.class, next).setup().get();
        login.findViewById(R.id.login_tv_sign_in).performClick();
        StandIn.await(login::isFinishing);
        home.pause().resume();
    }

    @Test
    public void showsTheServicesAndSignsInThroughTheStandIn() {
        GridView services = home.get().findViewById(R.id.main_gv_service);
        // Signed out, the grid shows exactly these nine entries in this order.
        assertEquals(Arrays.asList("用车", "接送机", "火车票", "国内机票", "国际机票", "酒店", "汽车票", "采购", "更多"), shown());
        assertFalse(home.get().isLoggedIn());

        signInThroughTheStandIn();
        // Waits until ServiceItem.containService reports the first entry for home before the
        // signed-in state is checked.
        StandIn.await(() -> ServiceItem.containService(home.get(), "用车", true));
        assertTrue(home.get().isLoggedIn());
        assertEquals(user.get("name").getAsString(), UserInfo.getUserInfo(home.get()).name);
        assertTrue(MainActivityKT.Companion.isFistLogin());
        home.get().findViewById(R.id.main_tv_message).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        // Position 0 is the first entry. Tapping it is expected to open ApprovalCreateNewActivity
        // with orderType interim_car.
        services.performItemClick(null, 0, 0);
        Intent car = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ApprovalCreateNewActivity.class.getName(), car.getComponent().getClassName());
        assertEquals("interim_car", car.getStringExtra("orderType"));
    }

    @Test
    public void theCompanysRulesHideAndDisableItsServices() {
        JsonObject changed = user.getAsJsonObject("company").getAsJsonObject("rules");
        // Hiding HotelOrder should drop one entry from the grid. Disabling TaxiOrder should keep
        // the first entry shown but make tapping it start nothing.
        changed.getAsJsonObject("HotelOrder").addProperty("hidden", true);
        changed.getAsJsonObject("TaxiOrder").addProperty("disabled", true);
        signInThroughTheStandIn();
        StandIn.await(() -> !shown().contains("酒店"));
        assertEquals(Arrays.asList("用车", "接送机", "火车票", "国内机票", "国际机票", "汽车票", "采购", "更多"), shown());
        ((GridView) home.get().findViewById(R.id.main_gv_service)).performItemClick(null, 0, 0);
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void firstLoginWelfareIsClaimedOnceAndLeadsToTheWelfareScreen() {
        // false marks the welfare as unclaimed, so the dialog is expected right after sign-in.
        user.addProperty("welfare_claimed", false);
        signInThroughTheStandIn();
        FirstLoginWelfareDialog dialog = (FirstLoginWelfareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View get = dialog.findViewById(R.id.firse_login_welfare_tbv_get);
        View look = dialog.findViewById(R.id.first_login_welfare_tv_look);

        get.performClick();
        // A successful claim disables the get button. The store then holds welfare_claimed true,
        // and the look link is shown.
        StandIn.await(() -> !get.isEnabled());
        assertTrue(user.get("welfare_claimed").getAsBoolean());
        assertEquals(View.VISIBLE, look.getVisibility());

        // Re-enabling the button sends a second claim. The expected toast is the answer to that
        // repeat, and the dialog stays open.
        get.setEnabled(true);
        get.performClick();
        StandIn.await(() -> "新人福利已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        // The look link closes the dialog and starts WelfareNewActivity.
        look.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(WelfareNewActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedWelfareClaimShowsAToastAndKeepsTheDialog() {
        user.add("welfare_claimed", JsonNull.INSTANCE); // the stand-in fails on it: HTTP 500, no body
        signInThroughTheStandIn();
        FirstLoginWelfareDialog dialog = (FirstLoginWelfareDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.firse_login_welfare_tbv_get).performClick();
        // The toast shows the status text of the failed answer.
        StandIn.await(() -> "HTTP 500".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // Puts back a plain false. The rules restore in the @After method does not cover this
        // property.
        user.addProperty("welfare_claimed", false);
    }
}
