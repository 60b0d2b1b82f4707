package stub.server.routes;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.ApiError;
import stub.server.Res;
import stub.server.StandInServer;
import stub.server.Store;

/**
 * The purchase (JD) orders: a page of the list, without the void ones when show_hidden is true;
 * one order; and deleting a deletable order from any of the order lists with a swipe delete.
 */
public class OrderRoutes {
    static final List<String> VOID_STATES = Arrays.asList("canceled", "failed");
    private static final String[] ORDER_LISTS = {"jd_orders", "express_orders", "car_orders", "receptions", "flight_orders", "intl_flight_orders", "train_orders", "hotel_orders"};

    public static void register(StandInServer s) {
        Store store = s.store();
        s.route("GET", "jd/orders", r -> {
            boolean hideVoid = Boolean.parseBoolean(r.param("show_hidden"));
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject order : store.list("jd_orders")) {
                if (!hideVoid || !VOID_STATES.contains(order.get("state").getAsString())) orders.add(order);
            }
            return Res.ok(r.page(orders, 20));
        });
        s.byNo("jd/orders", "jd_orders");
        s.route("POST", "orders/([^/]+)/disable", r -> {
            for (String list : ORDER_LISTS) {
                for (JsonObject order : store.list(list)) {
                    if (order.has("no") && order.get("no").getAsString().equals(r.group(1))) {
                        if (!order.has("can_disable") || !order.get("can_disable").getAsBoolean()) {
                            throw new ApiError("该订单不能删除");
                        }
                        return Res.ok(store.remove(list, "no", r.group(1)));
                    }
                }
            }
            throw new ApiError("订单不存在：" + r.group(1));
        });
    }
}
