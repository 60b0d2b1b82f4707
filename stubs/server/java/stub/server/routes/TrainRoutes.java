package stub.server.routes;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stub.server.ApiError;
import stub.server.Res;
import stub.server.StandInServer;
import stub.server.Store;

/** Train search between two stations on a day, the train orders (a page, one order). */
public class TrainRoutes {
    public static void register(StandInServer s) {
        Store store = s.store();
        s.route("GET", "train/search", r -> {
            String from = store.find("train_stations", "code", r.param("from")).get("code").getAsString();
            String to = store.find("train_stations", "code", r.param("to")).get("code").getAsString();
            String date = r.param("date");
            if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) throw new ApiError("日期格式应为yyyy-MM-dd：" + date);
            List<JsonObject> trains = new ArrayList<>();
            for (JsonObject train : store.list("trains")) {
                if (train.get("from_code").getAsString().equals(from) && train.get("to_code").getAsString().equals(to)) trains.add(train);
            }
            JsonObject search = new JsonObject();
            search.addProperty("query_key", from + "-" + to + "-" + date);
            search.add("trains", Res.ok(trains).get("data"));
            return Res.ok(search);
        });
        s.route("GET", "train/orders/?", r -> Res.ok(r.page(store.list("train_orders"), 10)));
        s.byNo("train/orders", "train_orders");
    }
}
