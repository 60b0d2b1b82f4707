package stub.server.routes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.Map;

import stub.server.ApiError;
import stub.server.Res;
import stub.server.StandInServer;
import stub.server.Store;

/** The signed-in user (the first of "users"), prompts per module, the first-login welfare. */
public class CoreRoutes {
    public static void register(StandInServer s) {
        Store store = s.store();
        s.route("GET", "user/info", r -> Res.ok(user(store)));
        s.route("POST", "user/update", r -> {
            JsonObject user = user(store);
            JsonElement changes = r.json().get("user");
            if (changes == null || !changes.isJsonObject()) throw new ApiError("缺少用户信息");
            for (Map.Entry<String, JsonElement> field : changes.getAsJsonObject().entrySet()) {
                if (field.getKey().equals("id")) throw new ApiError("编号不能修改");
                user.add(field.getKey(), field.getKey().equals("avatar") ? avatar(s, field.getValue()) : field.getValue());
            }
            return Res.ok(user);
        });
        s.route("GET", "avatars/(\\d+)\\.jpg", r -> Base64.getMimeDecoder().decode(store.find("avatars", "id", r.group(1)).get("image").getAsString()));
        s.route("GET", "prompts", r -> {
            for (JsonObject prompt : store.list("prompts")) {
                if (prompt.get("module_type").getAsString().equals(r.param("module_type"))) return Res.ok(prompt);
            }
            return Res.ok(null);
        });
        s.route("GET", "company/services", r -> {
            JsonObject company = user(store).getAsJsonObject("company"), skin = new JsonObject();
            skin.add("bbc_services", company.get("bbc_services"));
            skin.add("rules", company.get("rules"));
            return Res.ok(skin);
        });
        s.route("GET", "welfare/login", r -> {
            JsonObject user = user(store);
            if (user.has("welfare_claimed") && user.get("welfare_claimed").getAsBoolean()) throw new ApiError("新人福利已领取");
            user.addProperty("welfare_claimed", true);
            return Res.ok(null);
        });
    }

    /** Keeps an uploaded avatar (Base64) and answers the address it is served at under the stand-in's base. */
    private static JsonElement avatar(StandInServer s, JsonElement image) {
        JsonObject kept = new JsonObject();
        kept.addProperty("id", s.store().nextId("avatars"));
        kept.add("image", image);
        s.store().add("avatars", kept);
        return new JsonPrimitive(s.base() + "avatars/" + kept.get("id").getAsInt() + ".jpg");
    }

    private static JsonObject user(Store store) {
        if (store.list("users").isEmpty()) throw new ApiError("未登录");
        return store.list("users").get(0);
    }
}
