package com.elrevex.enterprisehouse100.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

@RunWith(RobolectricTestRunner.class)
public class MainActivityKTTest {
    private JsonObject user;
    private ActivityController<MainActivityKT> home;

    @Before
    public void openHome() {
        user = StandIn.server().store().list("users").get(0);
        home = Robolectric.buildActivity(MainActivityKT.class).setup();
    }

    @After
    public void forgetTheFirstLogin() {
        MainActivityKT.Companion.refreshFistLogin(false);
    }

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
        assertEquals(ServiceItem.getServiceItem(home.get()).size(), services.getAdapter().getCount());
        View first = services.getAdapter().getView(0, null, services);
        assertEquals("用车", ((TextView) first.findViewById(R.id.item_service_tv)).getText().toString());
        assertFalse(home.get().isLoggedIn());

        signInThroughTheStandIn();
        assertTrue(home.get().isLoggedIn());
        assertEquals(user.get("name").getAsString(), UserInfo.getUserInfo(home.get()).name);
        assertTrue(MainActivityKT.Companion.isFistLogin());
        home.get().findViewById(R.id.main_tv_message).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        services.performItemClick(first, 0, 0);
        Intent car = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ApprovalCreateNewActivity.class.getName(), car.getComponent().getClassName());
        assertEquals("interim_car", car.getStringExtra("orderType"));
    }

    @Test
    public void firstLoginWelfareIsClaimedOnceAndLeadsToTheWelfareScreen() {
        user.addProperty("welfare_claimed", false);
        signInThroughTheStandIn();
        FirstLoginWelfareDialog dialog = (FirstLoginWelfareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View get = dialog.findViewById(R.id.firse_login_welfare_tbv_get);
        View look = dialog.findViewById(R.id.first_login_welfare_tv_look);

        get.performClick();
        StandIn.await(() -> !get.isEnabled());
        assertTrue(user.get("welfare_claimed").getAsBoolean());
        assertEquals(View.VISIBLE, look.getVisibility());

        get.setEnabled(true);
        get.performClick();
        StandIn.await(() -> "新人福利已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        look.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(WelfareNewActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
