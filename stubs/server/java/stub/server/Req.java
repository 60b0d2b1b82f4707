/*
 * param prefers query and form pairs over JSON fields, with null for absent or JSON-null fields;
 * required throws ApiError when that is null or empty, and intParam when the text is not an
 * integer.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/** One request: params from the query, a form body or the top-level fields of a JSON body. */
public class Req {
    private final Map<String, String> params = new HashMap<>();
    private final JsonObject json;
    private final Matcher path;

    Req(String query, String contentType, String body, Matcher path) {
        this.path = path;
        parse(query);
        JsonObject parsed = new JsonObject();
        if (contentType != null && contentType.contains("json") && !body.isEmpty()) {
            parsed = JsonParser.parseString(body).getAsJsonObject();
        } else {
            parse(body);
        }
        json = parsed;
    }

    private void parse(String pairs) {
        if (pairs == null || pairs.isEmpty()) return;
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public String param(String name) {
        if (params.containsKey(name)) return params.get(name);
        JsonElement field = json.get(name);
        if (field == null || field.isJsonNull()) return null;
        return field.isJsonPrimitive() ? field.getAsString() : field.toString();
    }

    /** A param that must be given and not empty. */
    public String required(String name) {
        String value = param(name);
        if (value == null || value.isEmpty()) throw new ApiError("缺少参数" + name);
        return value;
    }

    public int intParam(String name, int def) {
        String value = param(name);
        try {
            return value == null || value.isEmpty() ? def : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiError("参数" + name + "不是数字：" + value);
        }
    }

    /** The page of items that "page" (from 1) and "per_page" (else perPage) ask for. */
    public List<JsonObject> page(List<JsonObject> items, int perPage) {
        return Store.page(items, intParam("page", 1), intParam("per_page", perPage));
    }

    public JsonObject json() {
        return json;
    }

    public String group(int i) {
        return path.group(i);
    }
}
