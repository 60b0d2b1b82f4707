/*
 * Robolectric tests of the message center against the notification data in the shared store. They
 * cover the first page, a second page loaded on scroll, marking one or all messages read, a later
 * page whose request is cancelled, and opening a category. Position 0 of the main adapter is a
 * header row holding the category list, so messages start at position 1. tearDown sets is_read
 * back, so each test starts with notifications 1, 2, 4, 7 and 12 unread.
 */
package com.elrevex.enterprisehouse100.unified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.http.okgo.request.Request;
import com.elrevex.enterprisehouse100.message.MessageActivity;
import com.elrevex.enterprisehouse100.message.MessageCategoryActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Five ids, matching the 您有5条未读消息 banner.
     */
    private static final List<Integer> UNREAD = Arrays.asList(1, 2, 4, 7, 12);
    private final Store store = StandIn.server().store();

    @After
    public void tearDown() {
        for (JsonObject n : store.list("notifications")) {
            // Undoes any read marks the app made during the test by setting every notification
            // back to its seeded state.
            n.addProperty("is_read", !UNREAD.contains(n.get("notification_id").getAsInt()));
        }
    }

    private boolean read(int id) {
        return store.find("notifications", "notification_id", id).get("is_read").getAsBoolean();
    }

    /** Binds the row at position as the list would and taps it. */
    private static void tap(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding a holder directly means the row exists even if it is off screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void listsPagesAndMarksRead() {
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView content = a.findViewById(R.id.message_recycle_content);
        StandIn.await(() -> content.getAdapter().getItemCount() == 11);
        assertEquals(View.VISIBLE, a.findViewById(R.id.reception_ll_message).getVisibility());
        assertEquals("您有5条未读消息", ((TextView) a.findViewById(R.id.tv_message_amount)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Scrolling to the end after the one-second advance loads the next page, which adds two
        // rows.
        content.scrollBy(0, 10000);
        StandIn.await(() -> content.getAdapter().getItemCount() == 13);

        // Position 1 is the first message after the header; tapping it marks notification 12 read
        // and leaves 7 unread.
        tap(content, 1);
        StandIn.await(() -> read(12));
        assertFalse(read(7));

        // Clear-all marks every message read and hides the unread banner.
        a.findViewById(R.id.tv_message_clearall).performClick();
        StandIn.await(() -> a.findViewById(R.id.reception_ll_message).getVisibility() == View.GONE);
        assertTrue(read(7) && read(1));
    }

    @Test
    public void aLaterPageLostOnTheWayKeepsTheEarlierOnes() throws Exception {
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView content = a.findViewById(R.id.message_recycle_content);
        StandIn.await(() -> content.getAdapter().getItemCount() == 11);
        // Request keeps its OkHttpClient in a private static field, so the field is read by
        // reflection to reach the dispatcher and cancel the call in flight.
        java.lang.reflect.Field client = Request.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) client.get(null)).dispatcher();
        synchronized (store) { // the stand-in holds page 2 back until the connection is gone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            content.scrollBy(0, 10000);
            calls.cancelAll();
            // Waits until the dispatcher has no running calls, so the cancelled page request has
            // ended before the lock is released.
            StandIn.await(() -> calls.runningCallsCount() == 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the failed page-2 request is handled on the main thread, the 11 rows of the first
        // page are still there.
        assertEquals(11, content.getAdapter().getItemCount());
    }

    @Test
    public void aCategoryOpensAndIsMarkedRead() {
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView content = a.findViewById(R.id.message_recycle_content);
        StandIn.await(() -> content.getAdapter().getItemCount() == 11);
        // The header's first child is the category RecyclerView, which holds four categories.
        RecyclerView categories = (RecyclerView) ((ViewGroup) content.getAdapter().createViewHolder(content, content.getAdapter().getItemViewType(0)).itemView).getChildAt(0);
        assertEquals(4, categories.getAdapter().getItemCount());
        tap(categories, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageCategoryActivity.class.getName(), next.getComponent().getClassName());

        MessageCategoryActivity c = Robolectric.buildActivity(MessageCategoryActivity.class, next).setup().get();
        RecyclerView list = c.findViewById(R.id.message_category_lv);
        // Opening the category marks messages read on the server: 4 and 1 become read, 2 stays
        // unread, and the title reads 订单更新.
        StandIn.await(() -> read(4));
        assertEquals("订单更新", ((TextView) c.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(read(1));
        assertFalse(read(2));
    }
}
