/*
 * server starts StandInServer once and checks that ApiUrls picked up the base URL property. await
 * runs the Robolectric main looper until a condition holds. signIn saves the first user in the
 * server's store as the signed-in user. Call server before anything touches ApiUrls, because its
 * BASE_URL is compared against the system property.
 */
package com.elrevex.enterprisehouse100;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;

import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/**
 * Test helper: the stand-in server (started once, before ApiUrls is first used), waiting for an
 * HTTP answer on the main looper, and the seed user as the signed-in user.
 */
public class StandIn {
    public static StandInServer server() {
        StandInServer server = StandInServer.startOnce();
        // If ApiUrls was initialised before the server set the property, BASE_URL differs and
        // requests would not reach the server, so the test fails at once.
        if (!ApiUrls.BASE_URL.equals(System.getProperty("api.base.url"))) {
            throw new IllegalStateException("ApiUrls was loaded before the stand-in started: call StandIn.server() first");
        }
        return server;
    }

    public static void await(BooleanSupplier condition) {
        // Polls every 10 ms for up to about 10 s. Each round runs queued main-looper tasks, so
        // callbacks posted from HTTP answers can change the condition.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no answer within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static UserInfo signIn(Context context) {
        // The first entry of the users list is converted through JSON text into a UserInfo.
        UserInfo user = JsonUtil.fromJson(server().store().list("users").get(0).toString(), UserInfo.class);
        UserInfo.saveUserInfo(context, user);
        return user;
    }
}
