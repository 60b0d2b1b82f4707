/*
 * An approval goes from draft to applying through submit, which sets step 1; each approve by the
 * user whose approve_users entry has the current step logs it and raises step, and once no entry
 * has the new step the status becomes approved. reject by that approver rejects it, the same route
 * lets the requester withdraw an applying one, and approve resubmits the requester's draft,
 * withdrawn or rejected one. Unread badges count approvals whose status differs from the copy that
 * PUT approvals/scope saves under read_ plus the scope name. A user id missing from approval_staff
 * throws ApiError.
 */
package stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stub.server.ApiError;
import stub.server.Req;
import stub.server.Res;
import stub.server.StandInServer;
import stub.server.Store;

import static stub.server.Store.str;

/**
 * Approvals of the signed-in user (the first of "users"): lists by scope, badges of unread changes,
 * detail, create/update, and the state changes approve, reject, withdraw, remind, comment.
 * Stored approvals keep user ids; names, texts and the caller's permissions are added on output.
 */
public class ApprovalRoutes {
    static final Map<String, String> STATUS = Map.of("draft", "草稿", "applying", "审批中", "withdraw", "已撤回",
            "rejected", "已拒绝", "approved", "已通过");
    static final Map<String, String> CATEGORY = Map.of("evection", "出差", "commerce", "商务", "office", "办公", "other", "其他");
    static final Map<String, String> TYPE = Map.of("interim_car", "用车", "hotel_order", "酒店", "flight_order", "国内机票",
            "international_flight_order", "国际机票", "train_order", "火车票", "bus_order", "汽车票", "car_order", "接送机",
            "express_order", "快递", "jd_order", "采购");
    static final Map<String, String> ACTION = Map.of("submit", "发起申请", "approve", "同意", "reject", "拒绝",
            "withdraw", "撤回", "comment", "评论", "remind", "催办");
    static final String[] SCOPES = {"my_approve", "my_submit", "cc_to_my"};

    private static Store store;

    public static void register(StandInServer s) {
        store = s.store();
        s.route("GET", "approvals", r -> list(inScope(r.param("scope")), r));
        s.route("GET", "approvals/pending", r -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject a : sorted()) if (me() == currentApprover(a)) mine.add(a);
            return list(mine, r);
        });
        s.route("GET", "approvals/messages", r -> {
            JsonObject counts = new JsonObject();
            for (String scope : SCOPES) {
                int unread = 0;
                for (JsonObject a : inScope(scope)) if (!str(a, "status").equals(str(a, "read_" + scope))) unread++;
                counts.addProperty(scope, unread);
            }
            return Res.ok(counts);
        });
        s.route("PUT", "approvals/scope", r -> {
            String scope = r.param("scope");
            for (JsonObject a : inScope(scope)) a.addProperty("read_" + scope, str(a, "status"));
            return Res.ok(null);
        });
        s.route("GET", "approvals/default", r -> Res.ok(defaults()));
        s.route("GET", "approvals/beyond_limits", r -> {
            JsonArray reasons = new JsonArray();
            for (JsonObject o : store.list("approval_orders")) {
                if (str(o, "order_no").equals(r.param("order_no")) && o.has("reason")) reasons.add(o);
            }
            return Res.ok(reasons);
        });
        s.route("GET", "approvals/staff", r -> Res.ok(store.list("approval_staff")));
        s.route("GET", "approvals/cities", r -> Res.ok(store.list("approval_cities")));
        s.route("GET", "approvals/(\\d+)", r -> Res.ok(detail(find(r))));
        s.route("POST", "approvals", r -> {
            JsonObject a = new JsonObject();
            a.addProperty("id", store.nextId("approvals"));
            a.addProperty("no", "SP" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + a.get("id").getAsInt());
            a.addProperty("user_id", me());
            a.add("processes", new JsonArray());
            store.add("approvals", fill(a, r.json()));
            return Res.ok(detail(a));
        });
        s.route("PUT", "approvals/(\\d+)", r -> {
            JsonObject a = find(r);
            if (num(a, "user_id") != me() || "applying".equals(str(a, "status")) || "approved".equals(str(a, "status"))) {
                throw new ApiError("当前审批不能修改");
            }
            return Res.ok(detail(fill(a, r.json())));
        });
        s.route("PUT", "approvals/(\\d+)/approve", r -> {
            JsonObject a = find(r);
            if (me() == currentApprover(a)) {
                log(a, "approve", r.param("remark"));
                a.addProperty("step", num(a, "step") + 1);
                if (currentApprover(a) < 0) {
                    a.addProperty("status", "approved");
                    a.addProperty("finish_at", now());
                }
                a.addProperty("received_at", now());
            } else if (me() == num(a, "user_id") && !"applying".equals(str(a, "status")) && !"approved".equals(str(a, "status"))) {
                submit(a);
            } else {
                throw new ApiError("当前状态不能审批");
            }
            return Res.ok(detail(a));
        });
        s.route("PUT", "approvals/(\\d+)/reject", r -> {
            JsonObject a = find(r);
            if (me() == currentApprover(a)) {
                log(a, "reject", r.param("remark"));
                a.addProperty("status", "rejected");
                a.addProperty("finish_at", now());
            } else if (me() == num(a, "user_id") && "applying".equals(str(a, "status"))) {
                log(a, "withdraw", null);
                a.addProperty("status", "withdraw");
            } else {
                throw new ApiError("当前状态不能拒绝或撤回");
            }
            return Res.ok(detail(a));
        });
        s.route("PUT", "approvals/(\\d+)/remind", r -> {
            JsonObject a = find(r);
            if (me() != num(a, "user_id") || currentApprover(a) < 0) throw new ApiError("当前状态不能催办");
            log(a, "remind", null);
            return Res.ok(detail(a));
        });
        s.route("PUT", "approvals/(\\d+)/comment", r -> {
            JsonObject a = find(r);
            String remark = r.param("remark");
            if (remark == null || remark.trim().isEmpty()) throw new ApiError("评论内容不能为空");
            log(a, "comment", remark);
            return Res.ok(detail(a));
        });
    }

    static int me() {
        if (store.list("users").isEmpty()) throw new ApiError("未登录");
        return num(store.list("users").get(0), "id");
    }

    static JsonObject find(Req r) {
        return store.find("approvals", "id", r.group(1));
    }

    static List<JsonObject> sorted() {
        List<JsonObject> all = new ArrayList<>(store.list("approvals"));
        all.sort((x, y) -> num(y, "id") - num(x, "id"));
        return all;
    }

    static List<JsonObject> inScope(String scope) {
        if (!List.of(SCOPES).contains(scope)) throw new ApiError("未知审批范围：" + scope);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject a : sorted()) {
            boolean draft = "draft".equals(str(a, "status"));
            if ("my_submit".equals(scope) ? num(a, "user_id") == me()
                    : !draft && hasUser(a.getAsJsonArray("my_approve".equals(scope) ? "approve_users" : "cc_users"), me())) {
                result.add(a);
            }
        }
        return result;
    }

    static JsonObject list(List<JsonObject> approvals, Req r) {
        JsonArray rows = new JsonArray();
        for (JsonObject a : r.page(approvals, 10)) {
            JsonObject row = flags(a);
            JsonObject requester = staff(num(a, "user_id"));
            row.addProperty("title", str(requester, "name") + "的" + str(row, "category_i18n") + "申请");
            row.addProperty("user_avatar_url", str(requester, "avatar"));
            for (String key : new String[]{"id", "status", "received_at", "finish_at"}) row.add(key, a.get(key));
            row.addProperty("status_i18n", STATUS.get(str(a, "status")));
            row.add("items", items(a));
            rows.add(row);
        }
        return Res.ok(rows);
    }

    /** What the signed-in user may do with the approval. */
    static JsonObject flags(JsonObject a) {
        JsonObject flags = new JsonObject();
        boolean approver = me() == currentApprover(a);
        boolean own = me() == num(a, "user_id");
        String status = str(a, "status");
        flags.addProperty("can_approve", approver);
        flags.addProperty("can_reject", approver);
        flags.addProperty("can_reminder", own && "applying".equals(status));
        flags.addProperty("can_withdraw", own && "applying".equals(status));
        flags.addProperty("can_submit_approve", own && ("draft".equals(status) || "withdraw".equals(status) || "rejected".equals(status)));
        flags.addProperty("category_i18n", CATEGORY.getOrDefault(str(a, "category"), ""));
        return flags;
    }

    static JsonObject detail(JsonObject a) {
        JsonObject detail = flags(a);
        JsonObject requester = staff(num(a, "user_id"));
        for (String key : new String[]{"id", "no", "status", "category", "description"}) detail.add(key, a.get(key));
        detail.addProperty("user_id", String.valueOf(num(a, "user_id")));
        detail.addProperty("user_name", str(requester, "name"));
        detail.addProperty("user_phone", str(requester, "cell"));
        detail.addProperty("user_avatar_url", str(requester, "avatar"));
        detail.addProperty("status_i18n", STATUS.get(str(a, "status")));
        detail.addProperty("sourceable_type", str(requester, "dept_name"));
        detail.add("items", items(a));
        JsonArray approvers = new JsonArray();
        JsonArray processes = new JsonArray();
        for (JsonElement p : a.getAsJsonArray("processes")) processes.add(person(p.getAsJsonObject(), ACTION.get(str(p.getAsJsonObject(), "action"))));
        for (JsonElement e : a.getAsJsonArray("approve_users")) {
            JsonObject u = person(e.getAsJsonObject(), null);
            u.addProperty("user_id", String.valueOf(num(e.getAsJsonObject(), "user_id")));
            u.addProperty("user_type", "User");
            approvers.add(u);
            int step = num(e.getAsJsonObject(), "step");
            if ("applying".equals(str(a, "status")) && step >= num(a, "step")) {
                JsonObject waiting = person(e.getAsJsonObject(), step == num(a, "step") ? "审批中" : "待审批");
                if (step == num(a, "step")) waiting.add("received_at", a.get("received_at"));
                processes.add(waiting);
            }
        }
        detail.add("approve_users", approvers);
        detail.add("processes", processes);
        JsonArray cc = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("cc_users")) {
            JsonObject u = person(e.getAsJsonObject(), null);
            u.addProperty("user_id", String.valueOf(num(e.getAsJsonObject(), "user_id")));
            cc.add(u);
        }
        detail.add("cc_users", cc);
        return detail;
    }

    static JsonArray items(JsonObject a) {
        JsonArray items = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("itemable_type_i18n", TYPE.get(str(item, "itemable_type")));
            item.addProperty("status_i18n", "failure".equals(str(item, "status")) || "one_failure".equals(str(item, "status")) ? "支付失败" : "");
            items.add(item);
        }
        return items;
    }

    /** A stored {user_id, ...} entry with the staff member's name, phone and avatar. */
    static JsonObject person(JsonObject entry, String action) {
        JsonObject person = entry.deepCopy();
        JsonObject member = staff(num(entry, "user_id"));
        person.addProperty("user_name", str(member, "name"));
        person.addProperty("user_phone", str(member, "cell"));
        person.addProperty("user_avatar_url", str(member, "avatar"));
        if (action != null) person.addProperty("action_i18n", action);
        return person;
    }

    static JsonObject defaults() {
        JsonObject defaults = new JsonObject();
        JsonArray approvers = new JsonArray();
        JsonArray cc = new JsonArray();
        for (JsonObject e : store.list("approval_defaults")) {
            JsonObject p = person(e, null);
            p.addProperty("user_type", "User");
            p.addProperty("approve".equals(str(e, "role")) ? "is_end" : "is_default", true);
            ("approve".equals(str(e, "role")) ? approvers : cc).add(p);
        }
        JsonArray types = new JsonArray();
        for (JsonObject t : store.list("approval_car_types")) types.add(t);
        defaults.add("imterim_car_types", types);
        defaults.add("approve_users", approvers);
        defaults.add("cc_users", cc);
        return defaults;
    }

    /** Takes the create/update body the app sends into the stored approval. */
    static JsonObject fill(JsonObject a, JsonObject body) {
        String status = body.has("status") ? body.get("status").getAsString() : "";
        if (!"draft".equals(status) && !"applying".equals(status)) throw new ApiError("审批状态只能是草稿或申请中");
        a.addProperty("category", body.has("category") ? body.get("category").getAsString() : "");
        a.addProperty("description", body.has("description") ? body.get("description").getAsString() : "");
        JsonArray approvers = new JsonArray();
        for (JsonElement e : array(body, "approve_users")) {
            staff(num(e.getAsJsonObject(), "user_id"));
            approvers.add(e);
        }
        a.add("approve_users", approvers);
        a.add("cc_users", array(body, "cc_users"));
        JsonArray items = new JsonArray();
        if (body.has("interim_car")) {
            JsonObject car = body.getAsJsonObject("interim_car");
            JsonObject detail = new JsonObject();
            detail.addProperty("id", car.has("id") ? car.get("id").getAsInt() : num(a, "id"));
            for (String key : new String[]{"user_id", "user_name", "user_phone"}) detail.add(key, car.get(key));
            detail.addProperty("use_count", 0);
            detail.addProperty("total_count", Integer.parseInt(car.get("total_count").getAsString()));
            detail.addProperty("begin_at", car.get("begin_at").getAsString() + " 00:00:00");
            detail.addProperty("end_at", car.get("end_at").getAsString() + " 23:59:59");
            detail.add("cities", car.get("cities"));
            JsonArray types = new JsonArray();
            for (JsonElement id : car.getAsJsonArray("type_ids")) {
                JsonObject type = store.find("approval_car_types", "value", id.getAsString());
                JsonObject t = new JsonObject();
                t.add("id", type.get("value"));
                t.add("name", type.get("label"));
                types.add(t);
            }
            detail.add("types", types);
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(num(a, "id")));
            item.addProperty("itemable_type", "interim_car");
            item.addProperty("itemable_id", "");
            item.add("transfinite_cause", new JsonArray());
            item.add("transfinite_description", new JsonArray());
            item.add("detail", detail);
            items.add(item);
        }
        for (JsonElement e : array(body, "items")) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject order = new JsonObject();
            for (JsonObject o : store.list("approval_orders")) if (str(o, "order_no").equals(str(sent, "itemable_id"))) order = o;
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(num(a, "id")));
            item.add("itemable_id", sent.get("itemable_id"));
            item.add("itemable_type", sent.get("itemable_type"));
            item.addProperty("status", "pending");
            item.addProperty("expect_amount", str(sent, "expect_amount"));
            JsonArray cause = new JsonArray();
            if (order.has("reason")) cause.add(order.get("reason"));
            item.add("transfinite_cause", cause);
            item.add("transfinite_description", new JsonArray());
            items.add(item);
        }
        if (items.isEmpty()) throw new ApiError("审批事项为空");
        a.add("items", items);
        a.addProperty("status", "draft");
        if ("applying".equals(status)) {
            for (JsonObject e : store.list("approval_defaults")) {
                if ("approve".equals(str(e, "role")) && !hasUser(approvers, num(e, "user_id"))) {
                    throw new ApiError("10005", "默认审批人已变更，请重新确认审批人");
                }
            }
            submit(a);
        }
        return a;
    }

    static void submit(JsonObject a) {
        if (a.getAsJsonArray("approve_users").isEmpty()) throw new ApiError("审批人不能为空");
        a.addProperty("status", "applying");
        a.addProperty("step", 1);
        a.addProperty("received_at", now());
        a.remove("finish_at");
        log(a, "submit", null);
    }

    /** The user id at the current step of an applying approval, else -1. */
    static int currentApprover(JsonObject a) {
        if (!"applying".equals(str(a, "status"))) return -1;
        for (JsonElement e : a.getAsJsonArray("approve_users")) {
            if (num(e.getAsJsonObject(), "step") == num(a, "step")) return num(e.getAsJsonObject(), "user_id");
        }
        return -1;
    }

    static void log(JsonObject a, String action, String content) {
        JsonObject process = new JsonObject();
        process.addProperty("user_id", me());
        process.addProperty("action", action);
        process.addProperty("operate_at", now());
        process.addProperty("content", content == null ? "" : content);
        a.getAsJsonArray("processes").add(process);
    }

    static JsonObject staff(int id) {
        return store.find("approval_staff", "user_id", id);
    }

    static boolean hasUser(JsonArray users, int id) {
        for (JsonElement e : users) if (num(e.getAsJsonObject(), "user_id") == id) return true;
        return false;
    }

    static JsonArray array(JsonObject body, String key) {
        return body.has(key) ? body.getAsJsonArray(key) : new JsonArray();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }
}
