/*
 * Test helpers for the approval tests, built on the fake server store. reset refills the store's
 * approvals list from the seed JSON file and signs the test user in; approval looks a record up by
 * id; row, dialog and lastAction read UI state or record history for assertions. reset must run
 * before the others, because they read the records it puts back.
 */
package com.elrevex.enterprisehouse100.approval;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elrevex.enterprisehouse100.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Test helpers: the seeded approvals restored, the signed-in seed user, rows, dialogs. */
class ApprovalStand {
    /**
     * Clears and refills the approvals list returned by the store, so edits made by an earlier
     * test are dropped. The seed is read from a path relative to the working directory, so the
     * tests must run from the project root.
     */
    static void reset(Context context) throws Exception {
        List<JsonObject> approvals = StandIn.server().store().list("approvals");
        approvals.clear();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed/approval.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement a : seed.getAsJsonArray("approvals")) approvals.add(a.getAsJsonObject());
        StandIn.signIn(context);
        // The image loader is set up only when it isn't initialised yet, so repeated resets don't
        // initialise it again.
        if (!ImageLoader.getInstance().isInited()) ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Returns the stored record whose "id" equals the given id; tests change its properties to set
     * up a case.
     */
    static JsonObject approval(int id) {
        return StandIn.server().store().find("approvals", "id", id);
    }

    /**
     * Measures and lays the list out at a fixed 1080 by 20000 px, so the RecyclerView binds view
     * holders for the early positions; without a layout pass, findViewHolderForAdapterPosition
     * finds none.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Waits until the newest dialog is an AlertDialog that is showing, then returns it.
     */
    static AlertDialog dialog() {
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Joins the last process entry's action and content with a colon, e.g. action "agree" and
     * content "ok" give "agree:ok"; it needs a non-empty "processes" array.
     */
    static String lastAction(int id) {
        List<JsonElement> processes = approval(id).getAsJsonArray("processes").asList();
        JsonObject last = processes.get(processes.size() - 1).getAsJsonObject();
        return last.get("action").getAsString() + ":" + last.get("content").getAsString();
    }
}
