/*
 * Robolectric tests of UserCenterActivityKT, opened from a signed-in home screen against
 * StandInServer. They check the profile fields shown, editing the name, and reloading the
 * department when the company screen returns. They also cover the avatar path: choosing camera or
 * gallery from a dialog list, cropping, uploading and carrying on across activity recreation.
 * Started screens are not run; their results are fed back with receiveResult. Server state is read
 * and restored through the users list in the store.
 */
package com.elrevex.enterprisehouse100.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.unified.permission.UserPermissionActivity;
import com.elrevex.enterprisehouse100.util.FileUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private JsonObject user;
    private UserCenterActivityKT center;
    private ActivityController<UserCenterActivityKT> controller;

    /**
     * Each test signs the first user in, taps the user entry on home and builds the user center
     * from the intent that tap started.
     */
    @Before
    public void openFromHome() {
        user = StandIn.server().store().list("users").get(0);
        MainActivityKT home = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        StandIn.signIn(home);
        home.findViewById(R.id.main_tv_user).performClick();
        controller = Robolectric.buildActivity(UserCenterActivityKT.class, shadowOf(home).getNextStartedActivity()).setup();
        center = controller.get();
    }

    private String text(int id) {
        return ((TextView) center.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next screen started for a result, checks its class and returns its intent.
     */
    private Intent next(Class<?> expected) {
        ShadowActivity.IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    @Test
    public void showsTheUserTheNameGivenAndTheUserAgainAfterTheCompany() {
        String seedName = user.get("name").getAsString();
        assertEquals(seedName, text(R.id.user_center_tv_name));
        assertEquals(user.get("cell").getAsString(), text(R.id.user_center_tv_cell));
        assertEquals(user.get("organization").getAsString(), text(R.id.user_center_tv_company));
        assertEquals(user.get("dept_name").getAsString(), text(R.id.user_center_tv_depart));

        // The name screen is built from the started intent. Saving goes through the server and
        // finishes it, and its result intent is then handed back to the user center.
        center.findViewById(R.id.user_center_rl_name).performClick();
        MyProfileNameActivity name = Robolectric.buildActivity(MyProfileNameActivity.class, next(MyProfileNameActivity.class)).setup().get();
        ((EditText) name.findViewById(R.id.my_profile_name_et)).setText("王五");
        name.findViewById(R.id.toolbar_tv_right).performClick();
        StandIn.await(name::isFinishing);
        shadowOf(center).receiveResult(new Intent(center, MyProfileNameActivity.class), Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertEquals("王五", text(R.id.user_center_tv_name));
        // The store holds the new name, and a newly built user center shows it too. The seed name
        // is put back afterwards.
        assertEquals("王五", user.get("name").getAsString());
        TextView reopened = Robolectric.buildActivity(UserCenterActivityKT.class).setup().get().findViewById(R.id.user_center_tv_name);
        assertEquals("王五", reopened.getText().toString());
        user.addProperty("name", seedName);

        center.findViewById(R.id.user_center_rl_company).performClick();
        Intent company = next(EnterpriseCheckActivity.class);
        String dept = user.get("dept_name").getAsString();
        // The department changes in the store before the company screen's result arrives, so the
        // check shows the user center reloads the user on that result.
        user.addProperty("dept_name", "财务部");
        shadowOf(center).receiveResult(company, Activity.RESULT_OK, new Intent());
        StandIn.await(() -> "财务部".equals(text(R.id.user_center_tv_depart)));
        user.addProperty("dept_name", dept);

        // This screen is not started for a result, so it is read with getNextStartedActivity.
        center.findViewById(R.id.user_center_rl_code).performClick();
        assertEquals(EnterpriseQRAcitivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickedAvatarIsCroppedUploadedAndTheUserReloaded() throws Exception {
        // An empty avatar lets the test tell whether an upload happened.
        user.addProperty("avatar", "");
        center.findViewById(R.id.user_center_rl_head).performClick();
        ListView choices = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 1 of the dialog's list starts a content pick. Position 0, used in a later test,
        // leads to UserPermissionActivity.
        choices.performItemClick(null, 1, 1);
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A real 40 × 40 PNG is written and returned as the picked file URI.
        File picked = new File(FileUtils.IMG, "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its output file in EXTRA_OUTPUT. The test writes a 300 × 300 JPEG
        // there as the crop result.
        Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(center).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // After the upload toast, the store's avatar must be a URL on BASE_URL that decodes to a
        // 300 px wide image. That shows the cropped file, not the 40 px pick, was uploaded.
        StandIn.await(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = user.get("avatar").getAsString();
        assertTrue(avatar.startsWith(ApiUrls.BASE_URL));
        try (InputStream in = new URL(avatar).openStream()) {
            assertEquals(300, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    /**
     * Taps the avatar row, chooses the given position in the dialog's list and returns the intent
     * started for a result.
     */
    private Intent chooseAvatarBy(int choice) {
        center.findViewById(R.id.user_center_rl_head).performClick();
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, choice, choice);
        return shadowOf(center).getNextStartedActivityForResult().intent;
    }

    /** As the system does while another app is in front; the recreation itself is no started screen. */
    private void recreate() {
        // The old instance is replaced, so center must be reassigned, and later results go to the
        // new one.
        center = controller.recreate().get();
        shadowOf(center).clearNextStartedActivities();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes an empty file to null, as a device does
    public void thePhotoStepsOutliveARecreatedScreenAndACancelledCropUploadsNothing() {
        user.addProperty("avatar", "");
        Intent permission = chooseAvatarBy(0);
        assertEquals(UserPermissionActivity.class.getName(), permission.getComponent().getClassName());
        // Each result below reaches a newly created instance. The crop check therefore shows that
        // the camera's output URI carried over the recreation.
        recreate();
        // Mounted external storage and both granted permissions let the permission result go on to
        // start the camera.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(center).receiveResult(permission, Activity.RESULT_OK, new Intent());
        Intent camera = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());

        recreate();
        shadowOf(center).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(center).getNextStartedActivityForResult().intent;
        // The crop source must be the same URI the camera was told to write to.
        assertEquals(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), crop.getData());

        recreate();
        // A cancelled crop must upload nothing. Idling the looper runs any posted work before the
        // avatar is checked to still be empty.
        shadowOf(center).receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", user.get("avatar").getAsString());
    }

    @Test
    public void aDownloadWhoseIdIsNoNumberIsCroppedAsPicked() {
        // Registers a provider answering the documents interface for the downloads authority, so
        // the URI built below resolves as one of its documents.
        String authority = "com.android.providers.downloads.documents";
        android.content.pm.ResolveInfo provider = new android.content.pm.ResolveInfo();
        provider.providerInfo = new android.content.pm.ProviderInfo();
        provider.providerInfo.authority = authority;
        shadowOf(center.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        Intent pick = chooseAvatarBy(1);
        // The document id msf:12 is not a plain number. The pick is expected to go straight to
        // cropping with this same URI.
        Uri download = DocumentsContract.buildDocumentUri(authority, "msf:12");
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(download));
        assertEquals(download, shadowOf(center).getNextStartedActivityForResult().intent.getData());
    }

    /**
     * Depth-first search for the first ListView under a view, or null when there is none. It
     * reaches the choice list inside the dialog's decor view.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
