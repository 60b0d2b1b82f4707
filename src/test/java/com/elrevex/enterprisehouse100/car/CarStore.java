/*
 * Snapshots the car_orders and car_collects collections of the store behind StandIn.server() when
 * constructed, and writes them back on restore, so each test can change or add orders freely.
 * Static helpers look an order up by number, read and set its state, and seed new orders by
 * copying order C1001. That order must therefore be present whenever add is called.
 */
package com.elrevex.enterprisehouse100.car;

import com.elrevex.enterprisehouse100.StandIn;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The car collections of the stand-in's store, put back as they were after each test. */
class CarStore {
    private static final String[] COLLECTIONS = {"car_orders", "car_collects"};
    /**
     * One deep-copied list for each entry of COLLECTIONS, at the same index; restore depends on
     * that pairing.
     */
    private final List<List<JsonObject>> saved = new ArrayList<>();

    CarStore() {
        for (String c : COLLECTIONS) {
            List<JsonObject> copy = new ArrayList<>();
            // deepCopy keeps later edits to the stored objects, such as setState, out of the
            // snapshot.
            for (JsonObject o : StandIn.server().store().list(c)) copy.add(o.deepCopy());
            saved.add(copy);
        }
    }

    void restore() {
        for (int i = 0; i < COLLECTIONS.length; i++) {
            List<JsonObject> list = StandIn.server().store().list(COLLECTIONS[i]);
            // The list returned by the store is emptied and refilled in place rather than
            // replaced, as the tests also do when they clear it directly.
            list.clear();
            list.addAll(saved.get(i));
        }
    }

    static List<JsonObject> orders() {
        return StandIn.server().store().list("car_orders");
    }

    static JsonObject order(String no) {
        return StandIn.server().store().find("car_orders", "no", no);
    }

    static String state(String no) {
        // Reads the nested service_order state; setState writes the same value both there and at
        // the top level, so the two stay equal.
        return order(no).getAsJsonObject("service_order").get("state").getAsString();
    }

    static void setState(String no, String state) {
        order(no).addProperty("state", state);
        order(no).getAsJsonObject("service_order").addProperty("state", state);
    }

    /** A copy of the seed's completed order under a new number, state, pay type and caller. */
    static JsonObject add(String no, String state, String payType, int insteadCall) {
        // Example: add("C4001", "pending", "Company", 0) copies C1001, sets the company pay name
        // and an empty pay_state, stores the copy, then setState marks both of its states pending.
        JsonObject order = order("C1001").deepCopy();
        order.addProperty("no", no);
        order.addProperty("pay_type", payType);
        order.addProperty("pay_type_name", "Company".equals(payType) ? "企业支付" : "个人支付");
        order.addProperty("pay_state", "");
        order.addProperty("instead_call", insteadCall);
        order.addProperty("created_at", "2026-12-20 08:00:00");
        StandIn.server().store().add("car_orders", order);
        setState(no, state);
        return order;
    }
}
