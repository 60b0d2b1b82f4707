/*
 * Keeps named lists of JSON objects, filled by load from each *.json file whose top-level keys
 * name collections holding arrays of items. Lookups compare a field's text with
 * String.valueOf(value), so 3 matches "3"; find throws ApiError on no match; nextId gives one plus
 * the largest positive id, else 1.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** In-memory collections of JSON objects, seeded from stubs/server/seed/*.json. */
public class Store {
    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();

    void load(Path dir) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                JsonObject seed = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> c : seed.entrySet()) {
                    for (JsonElement item : c.getValue().getAsJsonArray()) list(c.getKey()).add(item.getAsJsonObject());
                }
            }
        }
    }

    public synchronized List<JsonObject> list(String collection) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    public synchronized JsonObject find(String collection, String key, Object value) {
        for (JsonObject item : list(collection)) {
            if (matches(item, key, value)) return item;
        }
        throw new ApiError("未找到数据：" + collection + " " + key + "=" + value);
    }

    public synchronized JsonObject add(String collection, JsonObject item) {
        list(collection).add(item);
        return item;
    }

    public synchronized JsonObject remove(String collection, String key, Object value) {
        JsonObject item = find(collection, key, value);
        list(collection).remove(item);
        return item;
    }

    public synchronized int nextId(String collection) {
        int max = 0;
        for (JsonObject item : list(collection)) {
            if (item.has("id") && item.get("id").isJsonPrimitive()) max = Math.max(max, item.get("id").getAsInt());
        }
        return max + 1;
    }

    /** Page 1 is the first; a page past the end is empty. */
    public static List<JsonObject> page(List<JsonObject> items, int page, int size) {
        int from = Math.min(items.size(), Math.max(0, (page - 1) * size));
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
    }

    /** Newest created_at first. */
    public static List<JsonObject> newestFirst(List<JsonObject> items) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparing((JsonObject o) -> str(o, "created_at")).reversed());
        return sorted;
    }

    /** A field as text; "" when it or the object is missing. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean matches(JsonObject item, String key, Object value) {
        JsonElement field = item.get(key);
        return field != null && field.isJsonPrimitive() && field.getAsString().equals(String.valueOf(value));
    }
}
