/*
 * Walks the invoice screens against the StandIn server. It covers the home screen's company
 * details and order-kind picker, choosing car orders, the create form's checks and fee dialog, and
 * adding, editing, selecting and deleting invoice heads. It also covers history, detail, PDF and
 * the order list with its single fee row. Each next screen is built from the intent the previous
 * one recorded, or from an intent made by hand. Results are checked both on screen and in the
 * store's lists. Dialog clicks post work to the main looper, so those steps idle it before reading
 * the outcome.
 */
package com.elrevex.enterprisehouse100.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.car.activity.CarOrderDetailActivityKT;
import com.elrevex.enterprisehouse100.invoice.activity.InvoiceCreateActivity;
import com.elrevex.enterprisehouse100.invoice.activity.InvoiceDetailActivity;
import com.elrevex.enterprisehouse100.invoice.activity.InvoiceHeadActivity;
import com.elrevex.enterprisehouse100.invoice.activity.InvoiceHeadInfoActivity;
import com.elrevex.enterprisehouse100.invoice.activity.InvoiceHistoryActivity;
import com.elrevex.enterprisehouse100.invoice.activity.InvoiceHomeActivity;
import com.elrevex.enterprisehouse100.invoice.activity.InvoiceOrderDetailActivity;
import com.elrevex.enterprisehouse100.invoice.activity.InvoiceOrderListActivity;
import com.elrevex.enterprisehouse100.invoice.activity.InvoicePDFActivity;
import com.elrevex.enterprisehouse100.invoice.activity.order.CarInvoiceOrderActivity;
import com.elrevex.enterprisehouse100.invoice.bean.InvoiceHead;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    private StandInServer server;

    @Before
    public void start() {
        server = StandIn.server();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsCompanyInfoCopiesItAndOpensTheOrderKinds() {
        InvoiceHomeActivity a = Robolectric.buildActivity(InvoiceHomeActivity.class).setup().get();
        // The tax number filling in marks the end of the company info load.
        StandIn.await(() -> !text(a, R.id.tax_number).isEmpty());
        assertEquals("示例科技有限公司", text(a, R.id.company_name));

        // Tapping the tax row copies the tax number to the clipboard and shows a toast.
        a.findViewById(R.id.tax_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("91110108MA00000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板！", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.apply_ticket_layout).performClick();
        // The picker dialog offers three order kinds; item 0 leads to the car order screen.
        assertEquals(3, findList(ShadowDialog.getLatestDialog()).getAdapter().getCount());
        findList(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
        assertEquals(CarInvoiceOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.ticket_history_layout).performClick();
        assertEquals(InvoiceHistoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Expects the dialog's content frame to hold the list as its first child; the cast fails for
     * any other dialog layout.
     */
    private static ListView findList(Dialog dialog) {
        return (ListView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void carOrdersThatCanBeInvoicedGoOnToCreateWithTheFee() {
        CarInvoiceOrderActivity a = Robolectric.buildActivity(CarInvoiceOrderActivity.class).setup().get();
        ListView list = a.findViewById(R.id.car_invoice_lv);
        StandIn.await(() -> list.getAdapter() != null);
        // Stays -1 unless an item's text starts with the given time; if several match, the last
        // one wins.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith("2026-12-01 09:12:00")) row = i;
        }
        // Submitting with nothing checked shows the 请选择订单 toast and starts nothing.
        a.findViewById(R.id.car_invoice_tv_next).performClick();
        assertEquals("请选择订单", ShadowToast.getTextOfLatestToast());

        list.setItemChecked(row, true);
        a.findViewById(R.id.car_invoice_tv_next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(InvoiceCreateActivity.class.getName(), next.getComponent().getClassName());
        // The chosen row is order C1001. Its amount 56.5 and the separate 20.0 service fee both go
        // to the create screen.
        assertEquals("C1001", next.getStringExtra("orderIds"));
        assertEquals(56.5, next.getDoubleExtra("amount", 0), 0.001);
        assertEquals(20.0, next.getDoubleExtra("service_amount", 0), 0.001);
    }

    @Test
    public void createChecksTheFormConfirmsTheFeeAndAsksForTheInvoice() {
        // Create is started for one reception order worth 305.0 with a 20.0 service fee.
        Intent intent = new Intent().putExtra("orderIds", "R20261202002").putExtra("serviceType", "car_order")
                .putExtra("amount", 305.0).putExtra("service_amount", 20.0);
        InvoiceCreateActivity a = Robolectric.buildActivity(InvoiceCreateActivity.class, intent).setup().get();
        EditText email = a.findViewById(R.id.invoice_create_et_email);
        // The form's email field is filled from the server, and its text marks that loading is
        // done.
        StandIn.await(() -> email.getText().length() > 0);
        assertEquals("示例科技有限公司", text(a, R.id.invoice_create_tv_head));
        assertTrue(((RadioButton) a.findViewById(R.id.invoice_create_rb_company)).isChecked());

        email.setText("");
        a.findViewById(R.id.invoice_create_tbv_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog click before the toast is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("电子邮箱为空", ShadowToast.getTextOfLatestToast());

        email.setText("me@example.com");
        a.findViewById(R.id.invoice_create_tbv_submit).performClick();
        AlertDialog fee = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fee dialog text contains 不足300元; per the assertion below, 305.0 with the 20.0 fee
        // leads to the detail screen.
        assertTrue(shadowOf(fee).getMessage().toString().contains("不足300元"));
        fee.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        StandIn.await(a::isFinishing);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("below 300 after the fee: the detail", InvoiceDetailActivity.class.getName(), next.getComponent().getClassName());
        // The new invoice is found in the store by the order number the detail intent carries.
        JsonObject invoice = server.store().find("invoices", "no", next.getStringExtra("order_no"));
        assertEquals("me@example.com", invoice.get("email").getAsString());
        assertEquals(20.0, invoice.get("service_amount").getAsDouble(), 0.001);
        // Applying also marks the source reception order as "applying" in the store.
        assertEquals("applying", server.store().find("receptions", "no", "R20261202002").get("apply_invoice_state").getAsString());
    }

    @Test
    public void headsAreAddedPickedAndDeleted() {
        InvoiceHeadInfoActivity info = Robolectric.buildActivity(InvoiceHeadInfoActivity.class).setup().get();
        ((EditText) info.findViewById(R.id.invoice_head_info_tv_head)).setText("测试公司");
        info.findViewById(R.id.invoice_head_info_tbv_submit).performClick();
        // The form refuses a company head with no tax number, and a toast names the empty field.
        assertEquals("企业税号为空", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.invoice_head_info_tv_ein)).setText("9100TEST");
        // Marking the new head as default must clear default_head on head 1, so only one default
        // remains.
        info.findViewById(R.id.invoice_head_info_iv_default).performClick();
        info.findViewById(R.id.invoice_head_info_tbv_submit).performClick();
        StandIn.await(info::isFinishing);
        JsonObject added = server.store().find("invoice_heads", "head", "测试公司");
        assertEquals("企业", added.get("head_type").getAsString());
        assertTrue(added.get("default_head").getAsBoolean());
        assertFalse("one default", server.store().find("invoice_heads", "id", 1).get("default_head").getAsBoolean());

        // Re-opens the stored head for editing by converting its JSON into the InvoiceHead bean
        // the screen expects.
        Intent edit = new Intent().putExtra("InvoiceHead", headFromStore(added));
        InvoiceHeadInfoActivity person = Robolectric.buildActivity(InvoiceHeadInfoActivity.class, edit).setup().get();
        ((RadioButton) person.findViewById(R.id.invoice_head_info_rb_person)).setChecked(true);
        person.findViewById(R.id.invoice_head_info_tbv_submit).performClick();
        StandIn.await(person::isFinishing);
        // added is the store's own object, so the edit made by the request shows up through it
        // directly.
        assertEquals("个人", added.get("head_type").getAsString());

        InvoiceHeadActivity heads = Robolectric.buildActivity(InvoiceHeadActivity.class,
                new Intent().putExtra("head_id", added.get("id").getAsInt())).setup().get();
        ListView list = heads.findViewById(R.id.invoice_head_lv);
        StandIn.await(() -> list.getAdapter().getCount() == server.store().list("invoice_heads").size());
        // Uses the store index as the row index, which holds as long as the list shows heads in
        // store order.
        int row = server.store().list("invoice_heads").indexOf(added);
        InvoiceHead shown = (InvoiceHead) list.getAdapter().getItem(row);
        assertTrue("the head in use is marked: " + shown.head + " " + shown.id + " " + added, shown.isSelect);

        // Deletes through the activity method, then waits for both the store and the adapter to
        // lose the head.
        heads.deleteHead(shown);
        StandIn.await(() -> !server.store().list("invoice_heads").contains(added));
        StandIn.await(() -> list.getAdapter().getCount() == server.store().list("invoice_heads").size());

        // Returning a head sets RESULT_OK with the chosen head in the "InvoiceHead" extra.
        heads.returnSelectedHead((InvoiceHead) list.getAdapter().getItem(0));
        assertEquals(Activity.RESULT_OK, shadowOf(heads).getResultCode());
        assertNotNull(shadowOf(heads).getResultIntent().getSerializableExtra("InvoiceHead"));
    }

    private static InvoiceHead headFromStore(JsonObject head) {
        // Converts with the app's own JSON helper, so the bean matches what the screens build from
        // server data.
        return com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil.fromJson(head.toString(), InvoiceHead.class);
    }

    @Test
    public void aPersonHeadPickedInCreateHidesTheTaxRowAndSubmits() {
        // A hotel order with no service_amount extra.
        Intent intent = new Intent().putExtra("orderIds", "H2026121003").putExtra("serviceType", "hotel_order").putExtra("amount", 1160.0);
        InvoiceCreateActivity a = Robolectric.buildActivity(InvoiceCreateActivity.class, intent).setup().get();
        StandIn.await(() -> !text(a, R.id.invoice_create_et_email).isEmpty());
        a.findViewById(R.id.invoice_create_iv_head).performClick();
        InvoiceHead head = new InvoiceHead();
        head.head = "张三";
        head.head_type = "个人";
        // Feeds a person head back as if the head list had returned it; the tax row hides and the
        // company radio unchecks.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("InvoiceHead", head));
        assertEquals(android.view.View.GONE, a.findViewById(R.id.invoice_create_rl_ein).getVisibility());
        assertFalse(((RadioButton) a.findViewById(R.id.invoice_create_rb_company)).isChecked());

        a.findViewById(R.id.invoice_create_tbv_submit).performClick();
        StandIn.await(a::isFinishing);
        // A person head is submitted with an empty tax_no.
        assertEquals("", server.store().find("invoices", "head_name", "张三").get("tax_no").getAsString());
    }

    @Test
    public void historyDetailOrdersAndPdf() {
        InvoiceHistoryActivity history = Robolectric.buildActivity(InvoiceHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.base_order_lv);
        StandIn.await(() -> list.getAdapter().getCount() > 0);
        // The last history row is invoice I1001.
        int last = list.getAdapter().getCount() - 1;
        list.getAdapter().getView(last, null, list).findViewById(R.id.invoice_list_item).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals("I1001", detail.getStringExtra("order_no"));

        InvoiceDetailActivity d = Robolectric.buildActivity(InvoiceDetailActivity.class, detail).setup().get();
        StandIn.await(() -> !text(d, R.id.invoice_detail_tv_state).isEmpty());
        assertEquals("已开票", text(d, R.id.invoice_detail_tv_state));
        d.findViewById(R.id.invoice_detail_tv_pdf).performClick();
        // Waits because the PDF has to be fetched and saved to a file before the PDF screen is
        // started.
        StandIn.await(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(d).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        List<File> files = (List<File>) pdf.getSerializableExtra("files");
        assertTrue(files.get(0).length() > 0);
        InvoicePDFActivity p = Robolectric.buildActivity(InvoicePDFActivity.class, pdf).setup().get();
        // The PDF screen adds one view per file it was given, here one.
        assertEquals(1, ((LinearLayout) p.findViewById(R.id.invoice_pdf_ll_contain)).getChildCount());

        d.findViewById(R.id.invoice_detail_tv_orders).performClick();
        InvoiceOrderListActivity orders = Robolectric.buildActivity(InvoiceOrderListActivity.class,
                shadowOf(d).getNextStartedActivity()).setup().get();
        ListView rows = orders.findViewById(R.id.base_order_lv);
        // The invoice's order list has two rows: the fee row first, then the car order.
        StandIn.await(() -> rows.getAdapter().getCount() == 2);
        orders.openOrderDetail((com.elrevex.enterprisehouse100.http.BaseBean) rows.getAdapter().getItem(0));
        Intent fee = shadowOf(orders).getNextStartedActivity();
        // The fee row opens the fee detail screen with the 20.0 fee; the car row opens the car
        // order detail instead.
        assertEquals("the fee row", InvoiceOrderDetailActivity.class.getName(), fee.getComponent().getClassName());
        assertEquals(20.0, fee.getDoubleExtra("service_amount", 0), 0.001);
        orders.openOrderDetail((com.elrevex.enterprisehouse100.http.BaseBean) rows.getAdapter().getItem(1));
        assertEquals(CarOrderDetailActivityKT.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

        InvoiceOrderDetailActivity feeScreen = Robolectric.buildActivity(InvoiceOrderDetailActivity.class, fee).setup().get();
        assertEquals("已支付", text(feeScreen, R.id.invoice_order_detail_tv_state));
        // The fee screen shows the paid state and the fee formatted to two decimals.
        assertEquals("¥ 20.00", text(feeScreen, R.id.invoice_order_detail_tv_amount));
    }

    @Test
    public void theFeeRowIsListedOnceWhenASecondPageLoads() {
        List<JsonObject> cars = server.store().list("car_orders");
        // The invoice covers C1002 plus 20 copies numbered C900 to C9019, 21 car orders in all.
        StringBuilder ids = new StringBuilder("C1002");
        for (int i = 0; i < 20; i++) {
            JsonObject car = server.store().find("car_orders", "no", "C1002").deepCopy();
            car.addProperty("no", "C90" + i);
            cars.add(car);
            ids.append(",C90").append(i);
        }
        JsonObject invoice = server.store().find("invoices", "no", "I1001").deepCopy();
        invoice.addProperty("no", "I9001");
        invoice.addProperty("order_ids", ids.toString());
        // I9001 copies I1001 with the longer order list, so its orders fill more than one page.
        server.store().add("invoices", invoice);
        InvoiceOrderListActivity orders = Robolectric.buildActivity(InvoiceOrderListActivity.class, new Intent()
                .putExtra("order_type", "taxi_order").putExtra("order_no", "I9001").putExtra("created_at", "2026-11-20 10:00:00")
                .putExtra("service_amount", 20.0).putExtra("state", "issued")).setup().get();
        ListView rows = orders.findViewById(R.id.base_order_lv);
        StandIn.await(orders::canLoad);
        // Reports all 21 rows as visible with 21 total, which makes the refresh layout ask for the
        // next page.
        orders.getRefreshLayout().onScroll(rows, 0, 21, 21);
        StandIn.await(orders::canLoad);
        assertEquals(2, orders.getPage());
        // 22 rows are the 21 car orders plus one fee row, so the second page did not add the fee
        // row again.
        assertEquals(22, rows.getAdapter().getCount());
        // Removes the extra invoice and car orders; this runs only if the assertions above pass.
        server.store().remove("invoices", "no", "I9001");
        cars.removeIf(o -> o.get("no").getAsString().startsWith("C90"));
    }
}
