package com.evmenex.droidsender.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.PackageManager;

import com.evmenex.droidsender.SenderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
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

    /** As on a device: external storage, and all-files access only with its permission. */
    @Before
    public void allFilesAccessFollowsItsPermission() {
        ShadowEnvironment.addExternalDir("sdcard");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    @Test
    public void deniedStorageAsksForAllFiles() {
        SenderActivity browser = Robolectric.buildActivity(SenderActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(browser).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[] {"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO"}, asked.requestedPermissions);
        // denied, and no all-files access yet: its page comes next
        browser.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult page = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", page.intent.getAction());
        assertEquals(3, page.requestCode);
    }

    @Test
    public void grantedAccessOpensNoPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.MANAGE_EXTERNAL_STORAGE");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper.startPermissionRequestHandler(activity, recorder, new int[] {2, 3});
        assertEquals(Arrays.asList("granted 2", "granted 3"), results);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
