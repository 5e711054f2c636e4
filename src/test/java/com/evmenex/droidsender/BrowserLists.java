package com.evmenex.droidsender;

import static org.junit.Assert.assertTrue;

import com.evmenex.droidsender.delegate.Global.DeviceObj;
import com.evmenex.testing.MainLooper;

import java.util.function.Predicate;

/** The sender screen's two lists as a user reads them: a device or an entry found by what it shows, and an entry opened. */
final class BrowserLists {
    static int device(SenderActivity a, Predicate<DeviceObj> match) {
        for (int i = 0; i < a.allDevices.size(); i++) if (match.test(a.allDevices.get(i))) return i;
        return -1;
    }

    static int entry(SenderActivity a, String name) {
        for (int i = 0; i < a.visibleItems.size(); i++) if (a.visibleItems.get(i).filename.equals(name)) return i;
        return -1;
    }

    /** Clicks the entry called name once it is listed and no page is loading. */
    static void open(SenderActivity a, String name, long timeoutMs) throws InterruptedException {
        assertTrue(name, MainLooper.await(timeoutMs, () -> entry(a, name) >= 0 && a.busyCount == 0));
        int i = entry(a, name);
        a.fileListView.performItemClick(null, i, i);
    }
}
