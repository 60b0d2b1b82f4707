package stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stub.server.ApiError;
import stub.server.Res;
import stub.server.StandInServer;
import stub.server.Store;

/**
 * Invoices: the company's invoice information, the e-mail they go to, invoice heads, invoices asked for (newest
 * first) with the orders they cover, and the PDF of an issued invoice.
 */
public class InvoiceRoutes {
    public static void register(StandInServer s) {
        Store store = s.store();
        s.route("GET", "invoices/summary", r -> Res.ok(store.list("invoice_company").isEmpty() ? null : store.list("invoice_company").get(0)));
        s.route("GET", "invoices/emails", r -> {
            JsonObject email = store.list("invoice_emails").get(0).deepCopy();
            for (JsonObject head : store.list("invoice_heads")) {
                if (head.get("default_head").getAsBoolean()) email.add("default_head", head);
            }
            return Res.ok(Collections.singletonList(email));
        });
        s.route("GET", "invoices/orders", r -> {
            JsonObject invoice = store.find("invoices", "no", r.param("order_no"));
            List<JsonObject> orders = new ArrayList<>();
            for (String no : invoice.get("order_ids").getAsString().split(",")) {
                orders.add(store.find(collection(invoice.get("order_type").getAsString()), "no", no));
            }
            return Res.ok(r.page(orders, 20));
        });
        s.route("GET", "invoices/([^/]+)/files/(\\d+)\\.pdf", r -> {
            JsonObject invoice = store.find("invoices", "no", r.group(1));
            String file = "invoices/" + r.group(1) + "/files/" + r.group(2) + ".pdf";
            if (!invoice.getAsJsonArray("files").contains(new JsonPrimitive(file))) throw new ApiError("发票文件不存在");
            return pdf(invoice);
        });
        s.byNo("invoices", "invoices");
        s.route("GET", "invoices", r -> {
            return Res.ok(r.page(Store.newestFirst(store.list("invoices")), 20));
        });
        s.route("POST", "invoices", r -> {
            for (String key : new String[]{"order_type", "order_ids", "head_name", "email"}) {
                r.required(key);
            }
            String collection = collection(r.param("order_type"));
            List<JsonObject> orders = new ArrayList<>();
            for (String no : r.param("order_ids").split(",")) {
                JsonObject order = store.find(collection, "no", no);
                if (order.has("apply_invoice_state") && !"can".equals(order.get("apply_invoice_state").getAsString())) {
                    throw new ApiError("订单" + no + "已开票");
                }
                orders.add(order);
            }
            for (JsonObject order : orders) order.addProperty("apply_invoice_state", "applying");
            double serviceAmount = Double.parseDouble(r.param("service_amount"));
            JsonObject invoice = new JsonObject();
            invoice.addProperty("no", "I" + (1000 + store.list("invoices").size() + 1));
            for (String key : new String[]{"order_type", "order_ids", "head_name", "tax_no", "memo", "email"}) {
                invoice.addProperty(key, r.param(key));
            }
            invoice.addProperty("amount", Double.parseDouble(r.param("amount")));
            invoice.addProperty("service_amount", serviceAmount);
            invoice.addProperty("state", serviceAmount > 0 ? "pending" : "submitted");
            invoice.addProperty("state_name", serviceAmount > 0 ? "待支付服务费" : "开票中");
            invoice.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            invoice.add("files", new JsonArray());
            return Res.ok(store.add("invoices", invoice));
        });
        s.route("GET", "invoice_heads", r -> Res.ok(r.page(store.list("invoice_heads"), 20)));
        s.route("POST", "invoice_heads", r -> {
            JsonObject head = new JsonObject();
            head.addProperty("id", store.nextId("invoice_heads"));
            return Res.ok(saveHead(store, store.add("invoice_heads", head), r.json()));
        });
        s.route("PUT", "invoice_heads/(\\d+)", r -> Res.ok(saveHead(store, store.find("invoice_heads", "id", r.group(1)), r.json())));
        s.route("DELETE", "invoice_heads/(\\d+)", r -> Res.ok(store.remove("invoice_heads", "id", r.group(1))));
    }

    private static String collection(String orderType) {
        switch (orderType) {
            case "TaxiOrder": case "taxi_order": return "car_orders";
            case "CarOrder": case "car_order": return "receptions";
            case "HotelOrder": case "hotel_order": return "hotel_orders";
            default: throw new ApiError("未知订单类型：" + orderType);
        }
    }

    /** The app sends head_type org_head/user_head and default_head default/undefault; it reads 企业/个人 and a boolean. */
    private static JsonObject saveHead(Store store, JsonObject head, JsonObject body) {
        String name = body.has("head") ? body.get("head").getAsString() : "";
        if (name.isEmpty()) throw new ApiError("发票抬头为空");
        boolean company = "org_head".equals(body.get("head_type").getAsString());
        if (company && (!body.has("tax_no") || body.get("tax_no").getAsString().isEmpty())) throw new ApiError("企业税号为空");
        boolean isDefault = "default".equals(body.get("default_head").getAsString());
        if (isDefault) {
            for (JsonObject other : store.list("invoice_heads")) other.addProperty("default_head", false);
        }
        head.addProperty("head", name);
        head.addProperty("head_type", company ? "企业" : "个人");
        head.addProperty("tax_no", company ? body.get("tax_no").getAsString() : "");
        head.addProperty("default_head", isDefault);
        return head;
    }

    /** A one-page PDF naming the invoice, its head and amount. */
    private static byte[] pdf(JsonObject invoice) {
        String text = "Invoice " + invoice.get("no").getAsString() + "  " + invoice.get("amount").getAsString();
        String stream = "BT /F1 18 Tf 40 100 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
