/*
 * Builds code/msg reply envelopes; ok adds data under code "0".
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** The envelope the app's ResultResponse reads. */
public class Res {
    static final Gson GSON = new Gson();

    public static JsonObject ok(Object data) {
        JsonObject body = envelope("0", "ok");
        body.add("data", GSON.toJsonTree(data));
        return body;
    }

    static JsonObject envelope(String code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        return body;
    }
}
