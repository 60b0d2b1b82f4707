package stub.server.routes;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stub.server.ApiError;
import stub.server.Res;
import stub.server.StandInServer;
import stub.server.Store;

import static stub.server.Store.str;

/**
 * Express: the address book (default and other entries), the company's express styles, the range
 * check and the prices between two areas, the company rule, the promotion, and the orders.
 */
public class ExpressRoutes {
    static final String ADDRESSES = "express_addresses";
    static final String ORDERS = "express_orders";

    public static void register(StandInServer s) {
        Store store = s.store();
        s.route("GET", "express/addresses", r -> {
            boolean defaults = "1".equals(r.param("type"));
            String keyword = r.param("keyword") == null ? "" : r.param("keyword");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : store.list(ADDRESSES)) {
                if (a.get("is_default").getAsBoolean() == defaults && (str(a, "contacts").contains(keyword)
                        || str(a, "contact_mobile").contains(keyword) || str(a, "fully_address").contains(keyword))) {
                    found.add(a);
                }
            }
            return Res.ok(r.page(found, 10));
        });
        s.route("DELETE", "express/addresses/([^/]+)", r -> Res.ok(store.remove(ADDRESSES, "no", r.group(1))));
        s.route("POST", "express/addresses/save", r -> {
            JsonObject in = r.json();
            for (String[] field : new String[][]{{"contacts", "姓名"}, {"contact_mobile", "手机号"}, {"province", "省"},
                    {"city", "市"}, {"county", "区/县"}, {"address", "详细地址"}}) {
                if (str(in, field[0]).trim().isEmpty()) throw new ApiError("请填写" + field[1]);
            }
            if (!str(in, "contact_mobile").matches("1\\d{10}")) throw new ApiError("请填写正确的手机号");
            JsonObject address = str(in, "no").isEmpty() ? null : store.find(ADDRESSES, "no", str(in, "no"));
            if (address == null) {
                int last = 1000;
                for (JsonObject a : store.list(ADDRESSES)) last = Math.max(last, Integer.parseInt(str(a, "no").substring(2)));
                address = store.add(ADDRESSES, new JsonObject());
                address.addProperty("no", "EA" + (last + 1));
            }
            if (in.get("is_default").getAsBoolean()) {
                for (JsonObject a : store.list(ADDRESSES)) a.addProperty("is_default", false);
            }
            for (String key : new String[]{"contacts", "contact_mobile", "company_name", "province", "city", "county", "address", "is_default"}) {
                address.add(key, in.get(key));
            }
            address.addProperty("fully_address", str(in, "province") + str(in, "city") + str(in, "county") + str(in, "address"));
            return Res.ok(address);
        });
        s.route("GET", "express/styles", r -> {
            List<JsonObject> allowed = new ArrayList<>();
            for (JsonObject style : store.list("express_styles")) {
                if (style.get("allowed").getAsBoolean()) allowed.add(style);
            }
            return Res.ok(allowed);
        });
        s.route("GET", "express/filter", r -> {
            JsonObject origin = area(store, r.param("sender_province"), r.param("sender_city"));
            JsonObject dest = area(store, r.param("receiver_province"), r.param("receiver_city"));
            JsonObject result = new JsonObject();
            boolean served = origin != null && origin.get("served").getAsBoolean();
            boolean delivered = dest != null && dest.get("served").getAsBoolean();
            result.addProperty("filter_result", served && delivered ? "2" : "1");
            result.addProperty("remark", !served ? "寄件地址不在揽收范围内" : !delivered ? "收件地址不在派送范围内" : "");
            result.addProperty("origincode", origin == null ? "" : str(origin, "code"));
            result.addProperty("destcode", dest == null ? "" : str(dest, "code"));
            return Res.ok(result);
        });
        s.route("GET", "express/deliver_times", r -> {
            int band = band(r.param("sender_province"), r.param("sender_city"), r.param("receiver_province"), r.param("receiver_city"));
            List<JsonObject> times = new ArrayList<>();
            for (JsonObject style : store.list("express_styles")) {
                JsonObject time = new JsonObject();
                time.addProperty("business_type", str(style, "id"));
                time.addProperty("business_type_desc", str(style, "name"));
                time.addProperty("price", String.format("%.2f", price(style, band)));
                times.add(time);
            }
            return Res.ok(times);
        });
        s.route("GET", "express/company_rule", r -> {
            JsonObject rule = new JsonObject();
            rule.add("can_book", store.find("express_company_rule", "order_type", "express_order").get("can_book"));
            return Res.ok(rule);
        });
        s.route("GET", "promotions", r -> {
            for (JsonObject p : store.list("express_promotions")) {
                if (str(p, "service").equals(r.param("service_type")) && str(p, "scope").equals(r.param("kind"))) {
                    return Res.ok(str(p, "name"));
                }
            }
            throw new ApiError("暂无优惠");
        });
        s.route("POST", "express/orders", r -> createOrder(store, r.json()));
        s.route("GET", "express/orders", r -> {
            return Res.ok(r.page(Store.newestFirst(store.list(ORDERS)), 10));
        });
        s.byNo("express/orders", ORDERS);
    }

    private static JsonObject createOrder(Store store, JsonObject in) {
        JsonObject send = in.getAsJsonObject("send_info");
        JsonObject dest = in.getAsJsonObject("dest_info");
        JsonObject pack = in.getAsJsonObject("package_info");
        if (str(send, "origin_code").isEmpty() || str(dest, "dest_code").isEmpty()) throw new ApiError("地址不在服务范围内");
        JsonObject style = store.find("express_styles", "id", str(pack, "express_type"));
        JsonObject service = new JsonObject();
        for (JsonObject part : new JsonObject[]{send, dest, pack}) {
            for (String key : part.keySet()) service.add(key, part.get(key));
        }
        service.addProperty("parcel_quantity", Integer.parseInt(str(pack, "parcel_quantity")));
        service.addProperty("express_type_name", str(style, "name"));
        boolean bookable = in.get("can_book").getAsInt() == 1;
        Date now = new Date();
        JsonObject order = new JsonObject();
        order.addProperty("no", "KD" + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%05d", store.list(ORDERS).size() + 1));
        order.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
        order.addProperty("state", bookable ? "pending" : "approving");
        order.addProperty("state_name", bookable ? "待取件" : "待审批");
        order.addProperty("can_disable", false);
        order.add("memo", in.get("memo"));
        order.add("memo_category", in.get("memo_category"));
        order.add("approve_id", in.get("approve_id"));
        order.add("service_order", service);
        return Res.ok(store.add(ORDERS, order));
    }

    private static JsonObject area(Store store, String province, String city) {
        for (JsonObject a : store.list("express_areas")) {
            if (str(a, "province").equals(province) && str(a, "city").equals(city)) return a;
        }
        return null;
    }

    /** 0 within a city, 1 within a province, 2 between provinces. */
    private static int band(String fromProvince, String fromCity, String toProvince, String toCity) {
        if (fromProvince == null || !fromProvince.equals(toProvince)) return 2;
        return fromCity != null && fromCity.equals(toCity) ? 0 : 1;
    }

    /** The style's rate per kg for the distance band, times the weight it bills per parcel. */
    static double price(JsonObject style, int band) {
        return style.getAsJsonArray("rates").get(band).getAsDouble() * style.get("weight").getAsDouble();
    }
}
