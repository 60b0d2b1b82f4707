package stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stub.server.ApiError;
import stub.server.Res;
import stub.server.StandInServer;
import stub.server.Store;

/**
 * Flights: domestic orders; international legs flown daily ("intl_legs"), searched one way or as
 * every outbound and return pair, price-verified by flightId ("leg_date" or "out_date~back_date"),
 * insurances by category (1 one way, 2 return), and international orders placed from the form.
 */
public class FlightRoutes {
    public static void register(StandInServer s) {
        Store store = s.store();
        s.route("GET", "flight/orders", r -> Res.ok(r.page(store.list("flight_orders"), 20)));
        s.byNo("flight/orders", "flight_orders");
        s.route("GET", "intl_flight/orders", r -> Res.ok(r.page(store.list("intl_flight_orders"), 20)));
        s.byNo("intl_flight/orders", "intl_flight_orders");
        s.route("GET", "intl_flight/search", r -> {
            String from = r.required("dept_city"), to = r.required("arr_city");
            String date = r.required("date"), back = r.param("back_date");
            List<JsonObject> results = new ArrayList<>();
            for (JsonObject out : legs(store, from, to)) {
                if (back == null || back.isEmpty()) {
                    results.add(result(store, out.get("id").getAsString() + "_" + date));
                } else {
                    for (JsonObject in : legs(store, to, from)) {
                        results.add(result(store, out.get("id").getAsString() + "_" + date + "~" + in.get("id").getAsString() + "_" + back));
                    }
                }
            }
            return Res.ok(results);
        });
        s.route("GET", "intl_flight/verify_price", r -> {
            JsonObject result = result(store, r.required("flightId"));
            int adults = r.intParam("adultCount", 1);
            JsonObject first = store.find("intl_legs", "id", result.get("flightId").getAsString().split("_")[0]);
            double price = result.get("ry_price").getAsDouble(), tax = result.get("tax").getAsDouble();
            JsonObject verify = new JsonObject();
            verify.addProperty("ry_price", result.get("ry_price").getAsString());
            verify.addProperty("tax", tax);
            verify.addProperty("remainSeat", first.get("remainSeat").getAsInt());
            verify.add("supportCards", first.get("supportCards"));
            verify.add("rules", first.get("rules"));
            verify.addProperty("costTotalPrice", price * adults);
            verify.addProperty("totalTax", tax * adults);
            verify.addProperty("purchaseId", "P-" + result.get("flightId").getAsString() + "-" + adults);
            return Res.ok(verify);
        });
        s.route("GET", "intl_flight/insurances", r -> {
            r.required("dept_com");
            int category = r.intParam("category", 1);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject insurance : store.list("intl_insurances")) {
                for (JsonElement c : insurance.getAsJsonArray("categories")) {
                    if (c.getAsInt() == category) found.add(insurance);
                }
            }
            return Res.ok(found);
        });
        s.route("POST", "intl_flight/orders", r -> Res.ok(createOrder(store, r.json())));
    }

    private static List<JsonObject> legs(Store store, String from, String to) {
        List<JsonObject> legs = new ArrayList<>();
        for (JsonObject leg : store.list("intl_legs")) {
            if (leg.get("dept_city").getAsString().equals(from) && leg.get("arr_city").getAsString().equals(to)) legs.add(leg);
        }
        return legs;
    }

    /** The result a flightId names: its legs on their days, their prices and taxes summed; ry_price includes the tax. */
    private static JsonObject result(Store store, String flightId) {
        JsonArray details = new JsonArray();
        double price = 0, tax = 0;
        JsonObject first = null;
        for (String part : flightId.split("~")) {
            String[] idDate = part.split("_");
            if (idDate.length != 2) throw new ApiError("未知航班：" + flightId);
            JsonObject leg = store.find("intl_legs", "id", idDate[0]);
            first = first == null ? leg : first;
            price += leg.get("price").getAsDouble();
            tax += leg.get("tax").getAsDouble();
            LocalDate day = LocalDate.parse(idDate[1]);
            JsonObject detail = new JsonObject();
            detail.addProperty("durationHourMinute", leg.get("duration").getAsString());
            detail.addProperty("isShare", false);
            JsonArray segments = new JsonArray();
            for (JsonElement e : leg.getAsJsonArray("segments")) {
                JsonObject segment = e.getAsJsonObject().deepCopy();
                for (String end : new String[]{"org", "dst"}) {
                    JsonObject point = segment.getAsJsonObject(end);
                    point.addProperty("time", day.plusDays(point.remove("day").getAsInt()) + " " + point.get("time").getAsString());
                }
                segments.add(segment);
            }
            detail.add("segments", segments);
            details.add(detail);
        }
        JsonObject result = new JsonObject();
        result.addProperty("flightId", flightId);
        result.addProperty("cabinClass", first.get("cabinClass").getAsString());
        result.addProperty("ry_price", BigDecimal.valueOf(price + tax).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        result.addProperty("tax", tax);
        result.add("flightDetails", details);
        return result;
    }

    private static JsonObject createOrder(Store store, JsonObject body) {
        JsonArray flights = body.getAsJsonArray("flight_info");
        JsonObject igola = body.getAsJsonObject("igola_order");
        if (flights == null || flights.size() == 0 || igola == null) throw new ApiError("航班信息不完整");
        JsonArray passengers = igola.getAsJsonArray("passengers");
        if (passengers == null || passengers.size() == 0) throw new ApiError("请选择乘机人");
        if (!igola.has("contact") || !igola.getAsJsonObject("contact").has("mobileNum")) throw new ApiError("请选择联系人");
        double amount = igola.get("price").getAsDouble();
        for (JsonElement insurance : body.getAsJsonArray("insurance")) {
            amount += insurance.getAsJsonObject().get("price").getAsDouble() * passengers.size() * flights.size();
        }
        JsonArray names = new JsonArray();
        for (JsonElement p : passengers) {
            JsonObject name = new JsonObject();
            name.addProperty("first_name", p.getAsJsonObject().get("firstName").getAsString());
            name.addProperty("lasts_name", p.getAsJsonObject().get("lastName").getAsString());
            names.add(name);
        }
        JsonArray segments = new JsonArray();
        for (int i = 0; i < flights.size(); i++) {
            JsonArray legSegments = flights.get(i).getAsJsonObject().getAsJsonArray("segments");
            for (int j = 0; j < legSegments.size(); j++) {
                JsonObject from = legSegments.get(j).getAsJsonObject(), segment = new JsonObject();
                segment.addProperty("voyage_no", String.valueOf(i + 1));
                segment.addProperty("segment_no", String.valueOf(j));
                segment.addProperty("flight_no", from.get("flightNumber").getAsString());
                segment.addProperty("airline_name", from.get("airlineName").getAsString());
                segment.addProperty("org_city_name", from.getAsJsonObject("org").get("cityName").getAsString());
                segment.addProperty("dst_city_name", from.getAsJsonObject("dst").get("cityName").getAsString());
                segment.addProperty("org_time", from.getAsJsonObject("org").get("time").getAsString().replace(" ", "T") + ":00.000");
                segment.addProperty("dst_time", from.getAsJsonObject("dst").get("time").getAsString().replace(" ", "T") + ":00.000");
                segments.add(segment);
            }
        }
        JsonObject service = new JsonObject();
        service.addProperty("state", "待支付");
        service.addProperty("dept_city", igola.get("dept_city").getAsString());
        service.addProperty("arr_city", igola.get("arr_city").getAsString());
        service.addProperty("order_type", flights.size() == 2 ? "2" : "1");
        service.addProperty("org_all_time", flights.get(0).getAsJsonObject().get("durationHourMinute").getAsString());
        if (flights.size() == 2) service.addProperty("dst_all_time", flights.get(1).getAsJsonObject().get("durationHourMinute").getAsString());
        service.add("international_flight_passengers", names);
        service.add("international_flight_segments", segments);
        service.add("contact", igola.get("contact"));
        service.add("insurances", body.get("insurance"));
        JsonObject order = new JsonObject();
        int id = store.nextId("intl_flight_orders");
        order.addProperty("id", id);
        order.addProperty("no", "IF" + (10000 + id));
        order.addProperty("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        order.addProperty("amount", String.format("%.2f", amount));
        order.addProperty("can_disable", false);
        order.add("service_order", service);
        for (String key : new String[]{"approve_id", "approve_item_id", "memo", "memo_category", "project_id"}) {
            if (body.has(key)) order.add(key, body.get(key));
        }
        store.list("intl_flight_orders").add(0, order);
        return order;
    }
}
