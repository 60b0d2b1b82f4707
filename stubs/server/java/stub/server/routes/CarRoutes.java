package stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stub.server.ApiError;
import stub.server.Req;
import stub.server.Res;
import stub.server.StandInServer;
import stub.server.Store;

/**
 * Car hailing: orders and their states, estimates priced from the trip's distance and the car
 * level, the company's rule for company pay, collected addresses and the trip coupons.
 */
public class CarRoutes {
    private static final String[] SERVERS = {"didi", "caocao", "yidao", "shenzhou", "shouqi"};
    private static final List<String> OPEN = Arrays.asList("pending", "waiting", "arrived", "processing");
    private static final List<String> UNCOMPLETE = Arrays.asList("pending", "waiting", "arrived", "processing", "pending_pay");
    private static final List<String> VOID = Arrays.asList("cancel", "timeout", "binvalid");

    public static void register(StandInServer s) {
        Store store = s.store();
        s.route("GET", "car/orders/uncomplete", r -> {
            List<JsonObject> own = new ArrayList<>();
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject order : Store.newestFirst(store.list("car_orders"))) {
                if (UNCOMPLETE.contains(state(order))) {
                    (order.get("instead_call").getAsInt() == 0 ? own : others).add(order);
                }
            }
            if (own.isEmpty() && others.isEmpty()) return Res.ok(null);
            JsonObject result = new JsonObject();
            result.addProperty("instead_call", own.isEmpty() ? 1 : 0);
            JsonArray orders = new JsonArray();
            for (JsonObject order : own.isEmpty() ? others : own) {
                JsonObject item = new JsonObject();
                item.addProperty("no", order.get("no").getAsString());
                item.addProperty("state", state(order));
                item.addProperty("source", order.getAsJsonObject("service_order").get("source").getAsString());
                orders.add(item);
            }
            result.add("orders", orders);
            return Res.ok(result);
        });
        s.route("GET", "car/orders", r -> {
            boolean open = r.intParam("type", 0) == 0;
            boolean hide = "true".equals(r.param("hide_cancelled"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject order : Store.newestFirst(store.list("car_orders"))) {
                if (OPEN.contains(state(order)) == open && !(hide && VOID.contains(state(order)))) list.add(order);
            }
            return Res.ok(r.page(list, 20));
        });
        s.route("POST", "car/orders", r -> Res.ok(createOrder(store, r)));
        s.byNo("car/orders", "car_orders");
        s.route("GET", "car/orders/([^/]+)/cancel", r -> {
            JsonObject order = store.find("car_orders", "no", r.group(1));
            if (!OPEN.contains(state(order)) || "processing".equals(state(order))) throw new ApiError("订单当前状态不能取消");
            setState(order, "cancel", "已取消");
            return Res.ok(null);
        });
        s.route("POST", "car/orders/([^/]+)/appraise", r -> {
            JsonObject order = store.find("car_orders", "no", r.group(1));
            int level = r.intParam("level", 0);
            if (!"completed".equals(state(order))) throw new ApiError("行程结束后才能评价");
            if (level < 1 || level > 5) throw new ApiError("请选择评价星级");
            order.getAsJsonObject("service_order").addProperty("common_level", String.valueOf(level));
            order.getAsJsonObject("service_order").addProperty("comment", r.param("comment"));
            return Res.ok(null);
        });
        s.route("POST", "car/orders/([^/]+)/complain", r -> {
            JsonObject order = store.find("car_orders", "no", r.group(1));
            if (r.param("kind") == null || r.param("kind").isEmpty()) throw new ApiError("请选择投诉类型");
            order.getAsJsonObject("service_order").addProperty("complaint_state", "submitted");
            order.getAsJsonObject("service_order").addProperty("complaint", r.param("kind") + " " + r.param("content"));
            return Res.ok(null);
        });
        s.route("GET", "car/estimate", r -> Res.ok(estimate(store, r)));
        s.route("GET", "car/company_rule", r -> {
            JsonObject company = store.list("car_company").get(0);
            double max = level(store, r.intParam("require_level", 600)).get("company_max").getAsDouble();
            if ("true".equals(r.param("usecar_type")) && !company.get("cross_city").getAsBoolean()) throw new ApiError("企业支付不支持跨城用车");
            if (Double.parseDouble(r.param("price")) > max) throw new ApiError("超出企业用车标准，请使用个人支付");
            return Res.ok(null);
        });
        s.route("GET", "car/welfares", r -> Res.ok(store.list("car_welfares")));
        s.route("GET", "car/collects", r -> Res.ok(store.list("car_collects")));
        s.route("DELETE", "car/collects/(\\d+)", r -> Res.ok(store.remove("car_collects", "id", r.group(1))));
        s.route("DELETE", "car/collects/(\\d+)/cancel", r -> {
            JsonObject collect = store.find("car_collects", "id", r.group(1));
            if (collect.get("address_type").getAsInt() == 0) throw new ApiError("该地点不是常用地址");
            collect.addProperty("address_type", 0);
            return Res.ok(collect);
        });
    }

    private static String state(JsonObject order) {
        return order.getAsJsonObject("service_order").get("state").getAsString();
    }

    static void setState(JsonObject order, String state, String name) {
        order.addProperty("state", state);
        order.addProperty("state_name", name);
        order.getAsJsonObject("service_order").addProperty("state", state);
    }

    private static JsonObject level(Store store, int requireLevel) {
        return store.find("car_levels", "require_level", requireLevel);
    }

    private static double km(Req r) {
        double lat1 = Math.toRadians(Double.parseDouble(r.param("flat")));
        double lat2 = Math.toRadians(Double.parseDouble(r.param("tlat")));
        double dLng = Math.toRadians(Double.parseDouble(r.param("tlng")) - Double.parseDouble(r.param("flng")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * Each provider that runs the level is priced start fee + per km x distance, times its factor;
     * a discount below 1 makes it favourable. fast is the provider with the nearest car, welf the
     * cheapest.
     */
    private static JsonObject estimate(Store store, Req r) {
        int requireLevel = r.intParam("rule", 0) == -2 ? -2 : r.intParam("require_level", 600);
        JsonObject level = level(store, requireLevel);
        double base = level.get("start_fee").getAsDouble() + level.get("per_km").getAsDouble() * km(r);
        JsonObject result = new JsonObject();
        JsonObject type = new JsonObject();
        double cheapest = Double.MAX_VALUE;
        int fastest = Integer.MAX_VALUE;
        for (JsonObject provider : store.list("car_providers")) {
            String source = provider.get("source").getAsString();
            boolean runs = false;
            for (JsonElement l : provider.getAsJsonArray("levels")) runs |= l.getAsInt() == requireLevel;
            type.addProperty(source, runs);
            if (!runs) continue;
            double price = Math.round(base * provider.get("factor").getAsDouble() * 10) / 10.0;
            double real = Math.round(price * provider.get("discount").getAsDouble() * 10) / 10.0;
            JsonObject estimatePrice = new JsonObject();
            estimatePrice.addProperty("favourable", real < price);
            estimatePrice.addProperty("price", price);
            estimatePrice.addProperty("real_price", real);
            JsonObject duration = new JsonObject();
            duration.addProperty("has_car", true);
            duration.addProperty("min_duration", provider.get("eta").getAsString());
            JsonObject estimate = new JsonObject();
            estimate.add("estimate_price", estimatePrice);
            estimate.add("min_duration", duration);
            result.add(source, estimate);
            int index = Arrays.asList(SERVERS).indexOf(source);
            if (index >= 0 && real < cheapest) {
                cheapest = real;
                result.addProperty("welf", index);
            }
            if (index >= 0 && provider.get("eta").getAsInt() < fastest) {
                fastest = provider.get("eta").getAsInt();
                result.addProperty("fast", index);
            }
        }
        result.add("type", type);
        return result;
    }

    private static JsonObject createOrder(Store store, Req r) {
        for (String name : new String[]{"flat", "flng", "tlat", "tlng", "start_name", "end_name", "pay_type", "passenger_phone"}) {
            r.required(name);
        }
        for (JsonObject order : store.list("car_orders")) {
            if (OPEN.contains(state(order)) && order.getAsJsonObject("service_order").get("passenger_phone").getAsString()
                    .equals(r.param("passenger_phone"))) {
                throw new ApiError("该乘车人有进行中的订单");
            }
        }
        double price = Double.parseDouble(r.param("estimate_price"));
        boolean company = "Company".equals(r.param("pay_type"));
        JsonObject service = new JsonObject();
        service.addProperty("source", r.param("source"));
        service.addProperty("flat", Double.parseDouble(r.param("flat")));
        service.addProperty("flng", Double.parseDouble(r.param("flng")));
        service.addProperty("from", r.param("start_name"));
        service.addProperty("to", r.param("end_name"));
        service.addProperty("passenger_name", r.param("passenger_name"));
        service.addProperty("passenger_phone", r.param("passenger_phone"));
        service.addProperty("order_type", r.intParam("type", 0));
        String departure = r.param("departure_time");
        service.addProperty("departure_time", departure == null || departure.length() < 16 ? "" : departure.substring(0, 16));
        service.addProperty("level", r.intParam("require_level", 600));
        service.addProperty("insured", "true".equals(r.param("insured")));
        service.addProperty("insured_name", "true".equals(r.param("insured")) ? "出行意外险" : "");
        service.addProperty("order_and_strive_time_diff", 0);
        service.addProperty("complaint_state", "");
        service.addProperty("common_level", "");
        service.addProperty("day_first", false);
        JsonObject order = new JsonObject();
        order.addProperty("no", "C" + (1000 + store.list("car_orders").size() + 1));
        order.addProperty("pay_state", "");
        order.addProperty("pay_type", r.param("pay_type"));
        order.addProperty("pay_type_name", company ? "企业支付" : "个人支付");
        order.addProperty("total_amount", price);
        order.addProperty("amount", price);
        order.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.addProperty("memo_category", r.param("memo_category"));
        order.addProperty("memo", r.param("memo"));
        order.addProperty("instead_call", r.intParam("instead_call", 0));
        order.addProperty("approve_id", r.param("approve_id"));
        order.addProperty("can_reimburse", false);
        order.addProperty("can_disable", false);
        order.addProperty("show_dialog", false);
        order.add("service_order", service);
        setState(order, "pending", "等待应答");
        return store.add("car_orders", order);
    }
}
