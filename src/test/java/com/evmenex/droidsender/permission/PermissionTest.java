package com.evmenex.droidsender.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evmenex.droidsender.SenderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The browser asks for storage access; results come back through the activity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    final List<String> results = new CopyOnWriteArrayList<>();
    final PermissionCallback recorder = new PermissionCallback() {
        public void onAllGranted(int requestCode, Object parentObj) {
            results.add("granted " + requestCode);
        }

        public void onDenied(int requestCode, Object parentObj, String[] deniedPermissions) {
            results.add("denied " + requestCode + (deniedPermissions == null ? "" : " " + deniedPermissions.length));
        }

        public void onError(Exception e) {
            results.add("error");
        }
    };

    @Test
    public void storageDeniedThenAllFilesGranted() {
        SenderActivity browser = Robolectric.buildActivity(SenderActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(browser).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[] {"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO"}, asked.requestedPermissions);
        // denied: the all-files page comes next, and its answer comes back through the activity
        browser.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult page = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", page.intent.getAction());
        assertEquals(3, page.requestCode);
    }

    @Test
    public void grantedDeniedAndAllFiles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        PermissionHelper.requestPermissions(activity, recorder, 1);
        assertEquals("granted 1", results.get(0));

        PermissionHelper.startPermissionRequestHandler(activity, recorder, new int[] {2, 3});
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        PermissionHelper.onRequestPermissionsResult(recorder, 2, new String[] {"android.permission.READ_MEDIA_AUDIO",
                "android.permission.READ_MEDIA_IMAGES"}, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("denied 2 1", results.get(1));
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("package:" + activity.getPackageName(), page.getDataString());
        PermissionHelper.onAllFilesAccessResult(recorder, 3, Activity.RESULT_OK);
        assertEquals("granted 3", results.get(2));
        PermissionHelper.onAllFilesAccessResult(recorder, 3, Activity.RESULT_CANCELED);
        assertEquals("denied 3", results.get(3));
    }
}
