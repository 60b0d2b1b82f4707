package stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.ApiError;
import stub.server.Res;
import stub.server.StandInServer;
import stub.server.Store;

/** Common contacts, messages (with read state), reception (接送机) orders and the city of a location. */
public class UnifiedRoutes {
    private static final Map<String, String> KINDS = Map.of("idcard", "身份证", "passport", "护照",
            "hk_macao_pass", "港澳通行证", "taiwan_pass", "台湾通行证");
    /** The certificate type that international flight bookings name each kind by. */
    private static final Map<String, String> FLIGHT_ID_TYPES = Map.of("idcard", "NI", "passport", "PP",
            "hk_macao_pass", "GA", "taiwan_pass", "TW");

    public static void register(StandInServer s) {
        Store store = s.store();
        s.route("GET", "location/city", r -> {
            double lat = Double.parseDouble(r.param("lat")), lng = Double.parseDouble(r.param("lng"));
            JsonObject nearest = null;
            for (JsonObject city : store.list("cities")) {
                if (nearest == null || distance(city, lat, lng) < distance(nearest, lat, lng)) nearest = city;
            }
            JsonObject component = new JsonObject();
            component.addProperty("city", nearest == null ? "" : nearest.get("city").getAsString());
            component.addProperty("city_name", nearest == null ? "" : nearest.get("city_name").getAsString());
            component.addProperty("city_id", nearest == null ? 0 : nearest.get("city_id").getAsInt());
            JsonObject result = new JsonObject();
            result.add("addressComponent", component);
            JsonObject found = new JsonObject();
            found.add("result", result);
            return Res.ok(found);
        });
        s.route("GET", "contacts", r -> Res.ok(store.list("contacts")));
        s.route("POST", "contacts", r -> {
            JsonObject contact = new JsonObject();
            contact.addProperty("id", store.nextId("contacts"));
            return Res.ok(store.add("contacts", saveContact(store, contact, r.json())));
        });
        s.route("PUT", "contacts/(\\d+)", r -> Res.ok(saveContact(store, store.find("contacts", "id", r.group(1)), r.json())));
        s.route("DELETE", "contacts/(\\d+)", r -> Res.ok(store.remove("contacts", "id", r.group(1))));

        s.route("GET", "messages", r -> {
            JsonObject data = summary(store);
            JsonArray details = new JsonArray();
            r.page(Store.newestFirst(store.list("notifications")), 10).forEach(details::add);
            data.add("all_detail", details);
            return Res.ok(data);
        });
        s.route("POST", "messages/read_all", r -> {
            String category = r.param("category");
            for (JsonObject n : store.list("notifications")) {
                if (category == null || category.isEmpty() || category.equals(n.get("category").getAsString())) {
                    n.addProperty("is_read", true);
                }
            }
            return Res.ok(summary(store));
        });
        s.route("POST", "messages/read", r -> {
            store.find("notifications", "notification_id", r.intParam("notification_id", -1)).addProperty("is_read", true);
            return Res.ok(summary(store));
        });
        s.route("GET", "messages/category/(\\w+)", r -> {
            store.find("message_categories", "category", r.group(1));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject n : Store.newestFirst(store.list("notifications"))) {
                if (r.group(1).equals(n.get("category").getAsString())) items.add(n);
            }
            return Res.ok(items);
        });

        s.route("GET", "reception/orders", r -> Res.ok(r.page(store.list("receptions"), 20)));
        s.byNo("reception/orders", "receptions");
    }

    /**
     * Copies what ContactForm.toJson sends onto the stored contact. The e-mail-only form sends no
     * certificates, and then the stored ones stay.
     */
    private static JsonObject saveContact(Store store, JsonObject contact, JsonObject body) {
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!field.getKey().equals("certificates") && !field.getKey().equals("biz_type")) contact.add(field.getKey(), field.getValue());
        }
        if (!contact.has("tag")) contact.addProperty("tag", "");
        String tagText = "";
        for (JsonObject other : store.list("contacts")) {
            if (other != contact && other.get("tag").getAsString().equals(contact.get("tag").getAsString())) tagText = other.get("tag_text").getAsString();
        }
        contact.addProperty("tag_text", tagText);
        if (body.getAsJsonArray("certificates").size() == 0 && contact.has("certificates")) return contact;
        JsonArray certificates = new JsonArray();
        int nextId = 1;
        for (JsonObject other : store.list("contacts")) {
            for (JsonElement c : other.getAsJsonArray("certificates")) nextId = Math.max(nextId, c.getAsJsonObject().get("id").getAsInt() + 1);
        }
        for (JsonElement element : body.getAsJsonArray("certificates")) {
            JsonObject c = element.getAsJsonObject().deepCopy();
            String kind = c.get("kind").getAsString();
            if (!KINDS.containsKey(kind)) throw new ApiError("未知证件类型：" + kind);
            if (!c.has("id")) c.addProperty("id", String.valueOf(nextId++));
            c.addProperty("kind_text", KINDS.get(kind));
            c.addProperty("international_flight_id_type", FLIGHT_ID_TYPES.get(kind));
            c.remove("destroy");
            certificates.add(c);
        }
        contact.add("certificates", certificates);
        return contact;
    }

    private static JsonObject summary(Store store) {
        int unread = 0;
        JsonArray categories = new JsonArray();
        for (JsonObject category : store.list("message_categories")) {
            int count = 0;
            for (JsonObject n : store.list("notifications")) {
                if (!n.get("is_read").getAsBoolean() && n.get("category").equals(category.get("category"))) count++;
            }
            JsonObject item = category.deepCopy();
            item.addProperty("unread_count", count);
            categories.add(item);
            unread += count;
        }
        JsonObject data = new JsonObject();
        data.addProperty("unread_notification_count", unread);
        data.addProperty("has_unread_notification", unread > 0);
        data.add("category_info", categories);
        return data;
    }

    /** The nearest seeded city centre to a longitude and latitude (squared degrees suffice). */
    private static double distance(JsonObject city, double lat, double lng) {
        double dLat = city.get("lat").getAsDouble() - lat, dLng = city.get("lng").getAsDouble() - lng;
        return dLat * dLat + dLng * dLng;
    }
}
