package com.evmenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.evmenex.droidsender.SenderApplication;
import com.evmenex.testing.TestApplication;

/**
 * Starts the app as the launcher would, on Robolectric: each launcher activity of the manifest and
 * the services it starts, then prints the text that each screen shows. Not a test: run it with
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SenderApplication.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApplication.bindUpnpService(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            System.out.println("== " + info.activityInfo.name);
            print(activity.getWindow().getDecorView(), "  ");
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                ResolveInfo service = app.getPackageManager().resolveService(started, 0);
                Class<? extends Service> serviceType = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
                Robolectric.buildService(serviceType, started).create().startCommand(0, 1);
                System.out.println("  started " + service.serviceInfo.name);
            }
        }
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
