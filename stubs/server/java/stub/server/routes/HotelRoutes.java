package stub.server.routes;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import stub.server.Res;
import stub.server.StandInServer;
import stub.server.Store;

/**
 * Hotels: the hotel orders (a page, without the void ones when without_discard is true; one order), the
 * group-room orders, and the hotel search of a city by star keys, price range (1 under 300, 2 300-600, 3 from 600)
 * and sort (1 price up, 2 price down).
 */
public class HotelRoutes {
    private static final double[] PRICES = {0, 300, 600, Double.MAX_VALUE};

    public static void register(StandInServer s) {
        Store store = s.store();
        s.route("GET", "hotel/orders", r -> {
            boolean withoutDiscard = Boolean.parseBoolean(r.param("without_discard"));
            boolean inProcessing = Boolean.parseBoolean(r.param("in_processing"));
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject order : store.list("hotel_orders")) {
                String state = order.get("state").getAsString();
                if (withoutDiscard && OrderRoutes.VOID_STATES.contains(state) || inProcessing && !state.startsWith("wait_")) continue;
                orders.add(order);
            }
            return Res.ok(r.page(orders, 20));
        });
        s.byNo("hotel/orders", "hotel_orders");
        s.route("GET", "hotel/tuanfang_orders", r ->
                Res.ok(r.page(store.list("tuanfang_orders"), 20)));
        s.route("GET", "hotel/search", r -> {
            String star = r.param("star") == null ? "-1" : r.param("star");
            List<String> stars = Arrays.asList(star.split(","));
            int price = r.intParam("price", 0);
            List<JsonObject> hotels = new ArrayList<>();
            for (JsonObject hotel : store.list("hotels")) {
                if (hotel.get("city").getAsString().equals(r.param("city"))
                        && (stars.contains("-1") || stars.contains(hotel.get("star").getAsString()))
                        && (price == 0 || PRICES[price - 1] <= hotel.get("min_price").getAsDouble() && hotel.get("min_price").getAsDouble() < PRICES[price])) {
                    hotels.add(hotel);
                }
            }
            Comparator<JsonObject> byPrice = Comparator.comparingDouble(h -> h.get("min_price").getAsDouble());
            int sort = r.intParam("sort", 0);
            if (sort > 0) hotels.sort(sort == 1 ? byPrice : byPrice.reversed());
            return Res.ok(hotels);
        });
    }
}
