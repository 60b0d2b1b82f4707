/*
 * Robolectric tests of LocationFetcher. Its callback appends each fix and error code to two lists
 * in step, so index i of both belongs to the same call. With the system property location.error
 * set, a fetch reports error 1; the property is cleared after each test. Whether the
 * coarse-location permission is granted decides between starting a fetch and opening
 * UserPermissionActivity.
 */
package com.elrevex.enterprisehouse100.unified;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.unified.permission.LocationFetcher;
import com.elrevex.enterprisehouse100.unified.permission.UserPermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    private final List<Location> fixes = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private final LocationFetcher fetcher = new LocationFetcher(host, (location, error) -> {
        fixes.add(location);
        errors.add(error);
    });

    @After
    public void tearDown() {
        System.clearProperty("location.error");
    }

    @Test
    public void aFixReachesTheCallbackAndServesTheCache() {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A return of 0 means the fetch started. The fix is delivered on the main looper, so it
        // arrives only after idle().
        assertEquals(0, fetcher.requestLocation(500));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
        assertEquals("北京市", fixes.get(0).City);
        assertEquals(0, (int) errors.get(0));
        // The fix is also saved where Location.getLocation reads it back.
        assertEquals(39.9087, Location.getLocation(host).Latitude, 1e-9);

        System.setProperty("location.error", "1");
        // Although fetching now fails, the cached fix from the first call reaches the callback at
        // once with error 0, with no looper idling.
        fetcher.requestLocationWithCache(500, true);
        assertEquals(2, fixes.size());
        assertEquals("北京市", fixes.get(1).City);
        assertEquals(0, (int) errors.get(1));
    }

    @Test
    public void failuresAndAMissingPermission() {
        // Without the permission, the call returns -1 and starts UserPermissionActivity for a
        // result instead of calling back.
        assertEquals(-1, fetcher.requestLocation(500));
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(UserPermissionActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(fixes.isEmpty());

        UserPermissionActivity screen = Robolectric.buildActivity(UserPermissionActivity.class, asked).setup().get();
        String[] permissions = asked.getStringArrayExtra("permission");
        // The screen requests exactly the permissions it was sent.
        assertArrayEquals(permissions, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Granting all three requested permissions ends the screen with RESULT_OK.
        screen.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("location.error", "1");
        fetcher.requestLocation(500);
        // Runs 30 seconds of delayed main-looper tasks; after that, the failure has reached the
        // callback once, with error 1 and a fix whose locTime is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, fixes.size());
        assertEquals(1, (int) errors.get(0));
        assertEquals(0, fixes.get(0).locTime);
    }
}
