package com.evmenex.testing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evmenex.droidsender.delegate.Global.DeviceObj;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The UI handler that the cast controls report to: the renderer list (4098) by name, and the last message of each kind. */
public class CastUi extends Handler {
    public final Map<String, DeviceObj> renderers = new ConcurrentHashMap<>();
    public final Map<Integer, Message> messages = new ConcurrentHashMap<>();

    public CastUi() {
        super(Looper.getMainLooper());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what == 4098)
            for (DeviceObj d : (List<DeviceObj>) msg.obj) renderers.put(d.hostname, d);
        messages.put(msg.what, Message.obtain(msg));
    }
}
