package com.evmenex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.evmenex.droidsender.SenderApplication;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.robolectric.Robolectric;

/**
 * The app as most tests run it: Robolectric would answer the media server's bind with a null
 * binder, so the UPnP service can't be bound here. Tests of the media server run the app's own
 * application class and bind the real service with {@link #bindUpnpService}.
 */
public class TestApplication extends SenderApplication {
    static final String UPNP_ACTION = "org.fourthline.cling.android.AndroidUpnpServiceImpl";

    @Override
    public void onCreate() {
        super.onCreate();
        shadowOf(this).declareActionUnbindable(UPNP_ACTION);
    }

    /** Binds AndroidUpnpServiceImpl as Android would: created, and its binder handed over. */
    public static void bindUpnpService(Application app) {
        AndroidUpnpServiceImpl service = Robolectric.buildService(AndroidUpnpServiceImpl.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(UPNP_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, AndroidUpnpServiceImpl.class), service.onBind(null));
    }
}
