package com.evmenex.droidsender.permission;

import android.app.Activity;

import java.util.LinkedList;

/**
 * Asks for the permission sets of several request codes one after another: each result goes to
 * the callback, then the next code is asked for. Code 3 is the all-files access page, opened only
 * while that access is not granted.
 */
final class PermissionRequestHandler implements PermissionCallback {
    private final Activity activity;
    private final PermissionCallback callback;
    private final LinkedList<Integer> codes = new LinkedList<Integer>();

    PermissionRequestHandler(Activity activity, PermissionCallback callback, int[] requestCodes) {
        this.activity = activity;
        this.callback = callback;
        for (int code : requestCodes) codes.add(code);
        current = this;
        next();
    }

    /** The handler running now: an activity passes its results on with its own callback. */
    static PermissionRequestHandler current = null;

    /** The handler behind a callback, or null when it is a plain callback. */
    static PermissionRequestHandler asHandler(PermissionCallback callback) {
        if (callback instanceof PermissionRequestHandler) return (PermissionRequestHandler) callback;
        return current != null && current.callback == callback ? current : null;
    }

    private void next() {
        Integer code = codes.poll();
        if (code == null) return;
        if (code == 3 && PermissionHelper.hasAllFilesAccess()) {
            onAllGranted(code, null);
        } else if (code == 3) {
            handle(code);
        } else {
            PermissionHelper.requestPermissions(activity, this, code);
        }
    }

    /** Shows the prompt for requestCode. */
    void handle(int requestCode) {
        if (requestCode == 3) {
            PermissionHelper.requestAllFilesAccess(activity);
        } else {
            activity.requestPermissions(PermissionHelper.missingPermissions(activity, requestCode), requestCode);
        }
    }

    public void onAllGranted(int requestCode, Object parentObj) {
        callback.onAllGranted(requestCode, parentObj);
        next();
    }

    public void onDenied(int requestCode, Object parentObj, String[] deniedPermissions) {
        callback.onDenied(requestCode, parentObj, deniedPermissions);
        next();
    }

    public void onError(Exception e) {
        callback.onError(e);
    }
}
