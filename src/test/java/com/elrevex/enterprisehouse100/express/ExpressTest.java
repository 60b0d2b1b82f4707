/*
 * Robolectric tests of the express ordering screen. setUp fetches the company rule for express
 * orders, and tearDown makes it bookable again and clears the first-login flag. Helpers open the
 * screen, answer the address book with a stored address, open the type dialog once prices are
 * known, fill in the goods and insurance dialogs, and answer the remark page. ready() combines
 * them into a default order priced at 14.00. The tests walk through the confirm checks, the price
 * rules, booking, refusal by the company rule with an approval, and resubmitting an approved
 * order, reading the orders the server adds to the store.
 */
package com.elrevex.enterprisehouse100.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.activity.MyWebActivityKT;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalCreateNewActivity;
import com.elrevex.enterprisehouse100.express.activity.ExpressActivity;
import com.elrevex.enterprisehouse100.express.activity.ExpressAddressActivity;
import com.elrevex.enterprisehouse100.express.activity.ExpressOrderListActivity;
import com.elrevex.enterprisehouse100.express.bean.ExpressAddressBean;
import com.elrevex.enterprisehouse100.express.bean.ExpressOrderDetailBean;
import com.elrevex.enterprisehouse100.express.wight.CouponTipDialog;
import com.elrevex.enterprisehouse100.express.wight.KuaiJianLeiXingDialog;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ExpressTest {
    private Store store;
    /**
     * The store's own rule object: tests set can_book on it directly, and tearDown sets it back to
     * true.
     */
    private JsonObject rule;

    @Before
    public void setUp() {
        store = StandIn.server().store();
        rule = store.find("express_company_rule", "order_type", "express_order");
    }

    @After
    public void tearDown() {
        rule.addProperty("can_book", true);
        MainActivityKT.Companion.refreshFistLogin(false);
    }

    private static ExpressActivity open(Intent intent) {
        return Robolectric.buildActivity(ExpressActivity.class, intent).setup().get();
    }

    /** The screen once the default sender has loaded. */
    private static ExpressActivity openWithSender() {
        ExpressActivity a = open(new Intent());
        // The sender line fills once the default sender address has answered.
        StandIn.await(() -> !text(a, R.id.reception_tv_up_edit).isEmpty());
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen started last (Robolectric hands the newest first). */
    private static Intent started(Activity a, Class<?> target) {
        // Asserts the target class before returning, so a wrong screen fails here rather than at a
        // later read.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Answers the address book opened by a tap on the receiver field with a stored address. */
    private static void pickReceiver(ExpressActivity a, String no) {
        a.findViewById(R.id.rl_receive_address).performClick();
        // The receiver field starts the address book for a result; replying with that same intent
        // delivers the result under the request code it was started with.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("select_address", ExpressAddressTest.address(no)));
    }

    /** Opens the type dialog once the range check and the prices are in. */
    private static RadioGroup typeDialog(ExpressActivity a) {
        // A one-element array, so the lambda can hand the group out.
        RadioGroup[] group = new RadioGroup[1];
        StandIn.await(() -> {
            // Each attempt clicks the field anew; until the range check and prices are in, the
            // click shows some other dialog, which is dismissed before the next attempt.
            a.findViewById(R.id.ll_express_kuaijianleixing).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            group[0] = d.findViewById(R.id.rg_kuaijian_types);
            // Accepted only when the latest dialog is the type dialog and its radio group has been
            // filled.
            if (d instanceof KuaiJianLeiXingDialog && group[0].getChildCount() > 0) return true;
            d.dismiss();
            return false;
        });
        return group[0];
    }

    /** Default sender (Shenzhen), receiver in Guangzhou, the first type chosen: 14.00 for one parcel. */
    private static ExpressActivity ready() {
        ExpressActivity a = openWithSender();
        pickReceiver(a, "EA1003");
        typeDialog(a).getChildAt(0).performClick();
        StandIn.await(() -> "14.00".equals(text(a, R.id.tv_yugujia)));
        return a;
    }

    private static void remark(ExpressActivity a, int requestCode, String memo) {
        // Checks the remark page request (the request code given, the title and type 11), then
        // answers it with a use and the given memo.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RemarkActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        assertEquals("快递备注", request.intent.getStringExtra("title"));
        assertEquals(11, request.intent.getIntExtra("type", 0));
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("remark_use", "商务寄件").putExtra("remark_memo", memo));
    }

    private static void wupin(ExpressActivity a, String name, String count) {
        a.findViewById(R.id.ll_express_wupin).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_cargo_name)).setText(name);
        ((EditText) d.findViewById(R.id.et_cargo_count)).setText(count);
        d.findViewById(R.id.tv_wupin_commit).performClick();
    }

    private static void baojia(ExpressActivity a, String value) {
        a.findViewById(R.id.ll_express_baojia).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_declared_value)).setText(value);
        d.findViewById(R.id.tv_baojia_commit).performClick();
    }

    private static JsonObject lastOrder(Store store) {
        // New orders are taken to be appended, so the last entry is the newest.
        return store.list("express_orders").get(store.list("express_orders").size() - 1);
    }

    @Test
    public void openShowsDefaultSenderAndFirstLoginCoupon() {
        // With the first-login flag set, opening the screen shows the coupon dialog and clears the
        // flag.
        MainActivityKT.Companion.refreshFistLogin(true);
        ExpressActivity a = open(new Intent());
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof CouponTipDialog
                && !text(a, R.id.reception_tv_up_edit).isEmpty());

        assertEquals("广东省深圳市南山区科技园南区8栋", text(a, R.id.reception_tv_up_edit));
        assertFalse(MainActivityKT.Companion.isFistLogin());
    }

    @Test
    public void toolbarAndNoticesOpenTheirPages() {
        ExpressActivity a = open(new Intent());
        a.findViewById(R.id.toolbar_iv_right).performClick();
        started(a, ExpressOrderListActivity.class);
        a.findViewById(R.id.ll_agree).performClick();
        Intent web = started(a, MyWebActivityKT.class);
        // The notice page URL is built on ApiUrls.BASE_URL.
        assertEquals(ApiUrls.BASE_URL + "notices/express", web.getStringExtra("url"));
        assertEquals("快递运单条约", web.getStringExtra("title"));
        a.findViewById(R.id.tv_qujianshijian_express).performClick();
        assertEquals("取件时间说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        a.findViewById(R.id.toolbar_iv_left).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void addressFieldsOpenTheAddressBookForTheirSide() {
        ExpressActivity a = openWithSender();
        a.findViewById(R.id.rl_send_address).performClick();
        ShadowActivity.IntentForResult send = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ExpressAddressActivity.class.getName(), send.intent.getComponent().getClassName());
        // The send side uses request code 200 and passes send as sendOrReceive.
        assertEquals(200, send.requestCode);
        assertEquals("send", send.intent.getStringExtra("sendOrReceive"));
        shadowOf(a).receiveResult(send.intent, Activity.RESULT_OK,
                new Intent().putExtra("select_address", ExpressAddressTest.address("EA1002")));
        // The sender line joins province, city, district and street with no separators.
        assertEquals("广东省深圳市福田区深南大道1001号", text(a, R.id.reception_tv_up_edit));

        pickReceiver(a, "EA1004");
        assertEquals("北京市北京市朝阳区建国路88号", text(a, R.id.reception_tv_down_edit));
    }

    @Test
    public void typeDialogOffersTheCompanyTypesPricedForThePair() {
        ExpressActivity a = openWithSender();
        // Before a receiver is chosen, the type field shows an explanation alert instead of the
        // types.
        a.findViewById(R.id.ll_express_kuaijianleixing).performClick();
        assertEquals("快件类型说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        pickReceiver(a, "EA1004");

        RadioGroup types = typeDialog(a);
        // For the Beijing receiver there are two types, priced 22.00 and 25.00; picking the second
        // sets the estimate to 25.00.
        assertEquals(2, types.getChildCount());
        assertEquals("顺丰标快  ￥22.00", ((RadioButton) types.getChildAt(0)).getText().toString());
        assertEquals("顺丰特快  ￥25.00", ((RadioButton) types.getChildAt(1)).getText().toString());
        types.getChildAt(1).performClick();
        StandIn.await(() -> "25.00".equals(text(a, R.id.tv_yugujia)));
        assertEquals("顺丰特快", text(a, R.id.tv_kuaijianleixing));
    }

    @Test
    public void rangeCheckRefusesAnUnservedReceiver() {
        ExpressActivity a = ready();
        // An unserved receiver brings up a refusal alert, and confirm then only asks for an
        // address in range, even with the terms agreed.
        pickReceiver(a, "EA1005");
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("不可收派", shadowOf(refused).getTitle().toString());
        assertEquals("收件地址不在派送范围内", shadowOf(refused).getMessage().toString());
        ((CheckBox) a.findViewById(R.id.cb_login_agree)).setChecked(true);
        a.findViewById(R.id.expresses_tbv_comfirm).performClick();
        assertEquals("请选择揽件范围内的地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressWithHashAndAmpersandIsPriced() {
        ExpressActivity a = openWithSender();
        a.findViewById(R.id.rl_send_address).performClick();
        ExpressAddressBean.DataBean sender = ExpressAddressTest.address("EA1001");
        // A street containing & and # must still get a range check and prices, so both types are
        // offered.
        sender.setAddress("科技园 A&B座#302");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("select_address", sender));
        pickReceiver(a, "EA1003");
        assertEquals(2, typeDialog(a).getChildCount());
    }

    @Test
    public void priceCountsParcelsWeightAndInsurance() {
        ExpressActivity a = ready();
        wupin(a, "文件", "3");
        assertEquals("3件/文件", text(a, R.id.tv_wupin));
        // Three parcels at 14.00 give 42.00; insuring 1000 adds 5.00 (47.00), 100 adds 1.00
        // (43.00), and 0 shows none and adds nothing (42.00).
        assertEquals("42.00", text(a, R.id.tv_yugujia));

        baojia(a, "1000");
        assertEquals("￥5.00(保值:¥1000)", text(a, R.id.tv_baojia));
        assertEquals("47.00", text(a, R.id.tv_yugujia));
        baojia(a, "100");
        assertEquals("43.00", text(a, R.id.tv_yugujia));
        baojia(a, "0");
        assertEquals("无", text(a, R.id.tv_baojia));
        assertEquals("42.00", text(a, R.id.tv_yugujia));
        baojia(a, "100");

        JsonObject style = store.find("express_styles", "id", "1");
        // With the first style's weight at 2, picking the receiver again reprices the order to
        // 85.00, with the 100 insurance still included.
        style.addProperty("weight", 2);
        try {
            pickReceiver(a, "EA1003");
            StandIn.await(() -> "85.00".equals(text(a, R.id.tv_yugujia)));
        } finally {
            // The weight is reset in finally, since nothing restores the store.
            style.addProperty("weight", 1);
        }
    }

    @Test
    public void confirmNamesWhatIsMissing() {
        ExpressActivity a = openWithSender();
        a.findViewById(R.id.expresses_tbv_comfirm).performClick();
        // Confirm checks in a fixed order: both addresses, then the type, the parcel count (0 is
        // refused), the goods name and finally the terms box.
        assertEquals("请选择寄件地址和收件地址", ShadowToast.getTextOfLatestToast());
        pickReceiver(a, "EA1003");
        a.findViewById(R.id.expresses_tbv_comfirm).performClick();
        assertEquals("请设置快件类型", ShadowToast.getTextOfLatestToast());
        wupin(a, "文件", "0");
        a.findViewById(R.id.expresses_tbv_comfirm).performClick();
        assertEquals("请设置正确的物品件数", ShadowToast.getTextOfLatestToast());
        wupin(a, "", "1");
        a.findViewById(R.id.expresses_tbv_comfirm).performClick();
        assertEquals("请选择物品类型", ShadowToast.getTextOfLatestToast());
        wupin(a, "文件", "1");
        typeDialog(a).getChildAt(0).performClick();
        a.findViewById(R.id.expresses_tbv_comfirm).performClick();
        assertEquals("请勾选同意快递运单条约", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remarkPageFillsTheRemark() {
        ExpressActivity a = open(new Intent());
        a.findViewById(R.id.ll_express_beizhu).performClick();
        // The remark field opens the remark page with request code 300; confirm opens it with 400
        // when a remark is required.
        remark(a, 300, "寄合同");
        assertTrue(text(a, R.id.tv_beizhu).contains("寄合同"));
    }

    @Test
    public void confirmAsksForTheRequiredRemarkThenBooks() {
        JsonObject company = store.list("users").get(0).getAsJsonObject("company");
        // write_note is true only across signIn, so the signed-in session requires a remark while
        // the store is set back at once.
        company.addProperty("write_note", true);
        StandIn.signIn(RuntimeEnvironment.getApplication());
        company.addProperty("write_note", false);
        int before = store.list("express_orders").size();
        ExpressActivity a = ready();
        ((CheckBox) a.findViewById(R.id.cb_login_agree)).setChecked(true);
        a.findViewById(R.id.expresses_tbv_comfirm).performClick();
        remark(a, 400, "寄合同");
        // The success toast begins with the created message and ends with the new order's number.
        StandIn.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("订单创建成功"));

        started(a, ExpressOrderListActivity.class);
        JsonObject order = lastOrder(store);
        assertEquals(before + 1, store.list("express_orders").size());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(order.get("no").getAsString()));
        assertEquals("寄合同", order.get("memo").getAsString());
        assertEquals("待取件", order.get("state_name").getAsString());
        JsonObject service = order.getAsJsonObject("service_order");
        assertEquals("王强", service.get("receiver").getAsString());
        assertEquals("755", service.get("origin_code").getAsString());
        assertEquals("020", service.get("dest_code").getAsString());
        assertEquals("14.00", service.get("estimate_price").getAsString());
    }

    @Test
    public void companyRuleRefusalOffersAnApproval() {
        // With can_book false, confirm creates the order but shows a rule alert; its positive
        // button then starts an approval.
        rule.addProperty("can_book", false);
        ExpressActivity a = ready();
        wupin(a, "文件", "2");
        a.findViewById(R.id.ll_express_beizhu).performClick();
        remark(a, 300, "寄样品");
        ((CheckBox) a.findViewById(R.id.cb_login_agree)).setChecked(true);
        a.findViewById(R.id.expresses_tbv_comfirm).performClick();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前快递不符合企业使用规则", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so the approval screen has been started before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent approval = started(a, ApprovalCreateNewActivity.class);
        JsonObject order = lastOrder(store);
        assertEquals(order.get("no").getAsString(), approval.getStringExtra("orderNo"));
        assertEquals("express_order", approval.getStringExtra("orderType"));
        // 28.00 is the two parcels at 14.00 each; the new order waits for approval.
        assertEquals("28.00", approval.getStringExtra("orderPrice"));
        assertEquals("待审批", order.get("state_name").getAsString());
    }

    @Test
    public void approvalModeResubmitsTheApprovedOrder() {
        // The approved order is read from the store and given a different sender before the screen
        // is opened in approval mode.
        ExpressOrderDetailBean.DataBean approved = JsonUtil.fromJson(
                store.find("express_orders", "no", "KD2026121000002").toString(), ExpressOrderDetailBean.DataBean.class);
        approved.service_order.sender = "李娜";
        ExpressActivity a = open(new Intent().putExtra("approvalDetail", approved)
                .putExtra("approve_id", 5).putExtra("approve_item_id", "9"));
        int[] polls = {0};
        StandIn.await(() -> ++polls[0] > 30); // lets the saved sender addresses answer
        assertEquals("体育西路1号", text(a, R.id.reception_tv_down_edit));
        // Receiver, price, type and remark are all filled in from the approved order rather than
        // from fresh input.
        assertEquals("38.50", text(a, R.id.tv_yugujia));
        assertEquals("顺丰特快", text(a, R.id.tv_kuaijianleixing));
        assertEquals("样品", text(a, R.id.tv_beizhu));
        int before = store.list("express_orders").size();
        ((CheckBox) a.findViewById(R.id.cb_login_agree)).setChecked(true);
        a.findViewById(R.id.expresses_tbv_comfirm).performClick();
        // Resubmitting adds one order, carrying approve_id 5 and the approved order's sender,
        // declared value and price.
        StandIn.await(() -> store.list("express_orders").size() == before + 1);

        JsonObject order = lastOrder(store);
        assertEquals("5", order.get("approve_id").getAsString());
        assertEquals("待取件", order.get("state_name").getAsString());
        JsonObject service = order.getAsJsonObject("service_order");
        assertEquals("020", service.get("dest_code").getAsString());
        assertEquals("李娜", service.get("sender").getAsString());
        assertEquals("500", service.get("declared_value").getAsString());
        assertEquals("38.50", service.get("estimate_price").getAsString());
    }
}
