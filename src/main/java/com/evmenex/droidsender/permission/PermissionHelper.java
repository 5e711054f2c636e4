package com.evmenex.droidsender.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.util.HashMap;

/**
 * Android permission request helper.
 * Manages runtime permissions, all-files access, and 
 * permission callback dispatching.
 */
public final class PermissionHelper {

    /** Objects attached to pending permission requests, keyed by request code */
    private static HashMap<Integer, Object> pendingRequests = new HashMap<Integer, Object>();

    //======================================================================
    // Helpers: pending-request map accessors
    //======================================================================

    /** Store an object for a pending permission request. */
    private static void putPending(int requestCode, Object parent) {
        pendingRequests.put(requestCode, parent);
    }

    /** Retrieve and remove the object for a pending permission request. */
    private static Object takePending(int requestCode) {
        return pendingRequests.remove(requestCode);
    }

    /**
     * Check whether ALL permissions required for the given request code
     * are already granted. Returns true if no permissions are missing.
     */
    private static boolean hasPermissions(Context context,
                                          int requestCode) {
        // missingPermissions never returns an empty array, so null here means nothing is missing,
        // including for request codes that have no permission set.
        String[] missing = missingPermissions(context, permissionsFor(requestCode));
        return missing == null;
    }

    /** Check whether ALL given permissions are already granted. */
    private static boolean hasPermissions(Context context,
                                          String[] permissions) {
        return missingPermissions(context, permissions) == null;
    }

    /**
     * Request all permissions associated with the given request code.
     *
     * @param parent     the Activity that requests the permissions
     * @param callback   called when permissions are granted/denied/error.
     * @param requestCode the request code to associate with the permission result
     */
    public static void requestPermissions(Activity parent,
                                          final PermissionCallback callback,
                                          final int requestCode) {
        // Null covers three cases: API below 23, a request code with no permission set, and every
        // permission already granted. All of them report success at once without prompting.
        String[] missing = missingPermissions(parent, permissionsFor(requestCode));
        PermissionRequestHandler handler = PermissionRequestHandler.asHandler(
                callback);
        // A handler obtained from the callback takes over both the prompt and the result dispatch.
        // Otherwise the callback is used directly.
        PermissionCallback resolved = handler != null ? handler : callback;
        if (missing == null) {
            resolved.onAllGranted(requestCode, null);
        } else {
            // The entry is recorded before prompting so the result path can remove it. A second
            // request with the same code overwrites the earlier entry.
            putPending(requestCode, /* parent */ null);
            if (handler != null) {
                handler.handle(requestCode);
            } else {
                // Only the missing subset is requested, so permissions already granted are not
                // prompted again.
                parent.requestPermissions(missing, requestCode);
            }
        }
    }

    private static void requestPermissionsWithList(Activity parent,
            PermissionCallback callback,
            final int requestCode,
            String[] permissionList) {
        // Same flow as requestPermissions, but it checks the given list instead of the set looked
        // up by request code.
        String[] missing = missingPermissions(parent, permissionList);
        PermissionRequestHandler handler = PermissionRequestHandler.asHandler(
                callback);
        PermissionCallback resolved = handler != null ? (PermissionCallback) handler
                : callback;
        if (missing == null) {
            resolved.onAllGranted(requestCode, null);
        } else {
            putPending(requestCode, /* parent */ null);
            if (handler != null) {
                handler.handle(requestCode);
            } else {
                parent.requestPermissions(missing, requestCode);
            }
        }
    }

    private static void requestPermissionsWithListAlt(Activity parent,
            PermissionCallback callback,
            final int requestCode,
            String[] permissionList) {
        String[] missing = missingPermissions(parent, permissionList);
        PermissionRequestHandler handler = PermissionRequestHandler.asHandler(
                callback);
        PermissionCallback resolved = handler != null ? (PermissionCallback) handler
                : callback;
        if (missing == null) {
            resolved.onAllGranted(requestCode, null);
        } else {
            putPending(requestCode, (Object) null);
            if (handler != null) {
                handler.handle(requestCode);
            } else {
                parent.requestPermissions(missing, requestCode);
            }
        }
    }

    public static void startPermissionRequestHandler(Activity activity,
                                                       final PermissionCallback callback,
                                                       int[] requestCodes) {
        try {
            new PermissionRequestHandler(activity, callback, requestCodes);
        } catch (Exception e) {
            // Exceptions from building the handler go to the callback instead of propagating, so
            // the callback must not be null.
            callback.onError(e);
        }
    }

    private static void startPermissionRequestHandlerAlt(Activity activity,
                                                final PermissionCallback callback,
                                                int[] requestCodes) {
        try {
            new PermissionRequestHandler(activity, callback, requestCodes);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Dispatch onRequestPermissionsResult callback.
     */
    public static void onRequestPermissionsResult(PermissionCallback callback,
                                                    int requestCode,
                                                    String[] permissions,
                                                    int[] grantResults) {
        // The entry is removed on denial as well as on grant, so each pending code is consumed
        // once. An unknown code yields a null parentObj.
        Object parentObj = pendingRequests.remove(requestCode);
        // Grant state is judged from the result arrays, not by re-checking the current permission
        // state.
        String[] denied = deniedPermissions(permissions, grantResults);
        PermissionCallback dispatcher = PermissionRequestHandler.asHandler(
                callback);
        PermissionCallback resolved = dispatcher != null
                ? dispatcher : callback;
        // If all permissions are granted after this result, notify
        if (denied == null) {
            resolved.onAllGranted(requestCode, parentObj);
        } else {
            resolved.onDenied(requestCode, parentObj, denied);
        }
    }

    /**
     * Dispatch onActivityResult callback for the all-files-access flow.
     */
    public static void onAllFilesAccessResult(PermissionCallback callback,
                                                int requestCode,
                                                int resultCode) {
        Object parentObj = pendingRequests.remove(requestCode);
        PermissionCallback dispatcher = PermissionRequestHandler.asHandler(
                callback);
        PermissionCallback resolved = dispatcher != null
                ? dispatcher : callback;
        // Only the result code is available here. Anything but RESULT_OK, including the user
        // backing out, is reported as denied. The denied list is null because no individual
        // permission names apply.
        if (resultCode == Activity.RESULT_OK) {
            resolved.onAllGranted(requestCode, parentObj);
        } else {
            resolved.onDenied(requestCode, parentObj, null);
        }
    }

    //======================================================================
    // Helpers: permission set lookup
    //======================================================================

    /**
     * Return the list of permissions required for a given request code.
     */
    private static String[] permissionsFor(int requestCode) {
        // Only codes 1 and 2 have permission sets. Code 3 is used by the all-files settings flow
        // and, like any other code, maps to null, which callers treat as nothing to request.
        switch (requestCode) {
            case 1:
                // Android 13+: POST_NOTIFICATIONS
                if (Build.VERSION.SDK_INT >= 33) {
                    return new String[]
                            { "android.permission.POST_NOTIFICATIONS" };
                }
                return null; // No permission needed on older versions
            case 2:
                // Media read access
                if (Build.VERSION.SDK_INT >= 33) {
                    return new String[]
                            {  "android.permission.READ_MEDIA_AUDIO"
                            	, "android.permission.READ_MEDIA_IMAGES"
                            	, "android.permission.READ_MEDIA_VIDEO"
                            };
                }
                return new String[]
                        { "android.permission.READ_EXTERNAL_STORAGE" };
            default:
                return null;
        }
    }

    //======================================================================
    // Utility: permission state queries
    //======================================================================

    /** Return the permissions for the given request code that are NOT currently granted. */
    static String[] missingPermissions(Context ctx, int requestCode) {
        return missingPermissions(ctx, permissionsFor(requestCode));
    }

    /** Return the subset of `permissions` that are NOT currently granted. */
    private static String[] missingPermissions(Context ctx,
                                                          String[] permissions) {
        // Below API 23, Context.checkSelfPermission does not exist and permissions are granted at
        // install time, so nothing is reported missing.
        if (Build.VERSION.SDK_INT < 23) {
            // Pre-Marshmallow: all normal permissions are granted at install
            return null;
        }
        if (permissions == null || permissions.length == 0) {
            return null;
        }
        java.util.List<String> missing = new java.util.ArrayList<String>();
        for (String perm : permissions) {
            if (ctx.checkSelfPermission(perm)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        // Returns null, never an empty array, when nothing is missing, because callers test for
        // null.
        return missing.isEmpty()
                ? null : missing.toArray(new String[missing.size()]);
    }

    /** Return the subset of `permissions` that were NOT granted in `grantResults`. */
    private static String[] deniedPermissions(
            String[] permissions,
            int[] grantResults) {
        if (permissions == null || permissions.length == 0) {
            return null;
        }
        if (grantResults == null || grantResults.length == 0) {
            // With no results at all, as for a cancelled request, every requested permission
            // counts as denied.
            return permissions;
        }
        java.util.List<String> denied = new java.util.ArrayList<String>();
        // The loop stops at the shorter array, so mismatched lengths cannot index out of bounds.
        for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // Handle case where permissions array is longer than grantResults
        for (int i = grantResults.length; i < permissions.length; i++) {
            denied.add(permissions[i]);
        }
        // Example: permissions {A, B, C} with grantResults {GRANTED, DENIED} gives {B, C}.
        return denied.isEmpty()
                ? null : denied.toArray(new String[denied.size()]);
    }

    //======================================================================
    // Utility: all files access (Android 11+)
    //======================================================================

    /**
     * Request "All Files Access" (MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
     * by opening the settings page for this app with request code 3.
     *
     * <p>The settings page is opened via {@link Activity#startActivityForResult},
     * so the result is handled in {@link #onAllFilesAccessResult}.
     */
    static void requestAllFilesAccess(Activity activity) {
        // The "package:" URI opens the settings page for this app rather than the general list.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(
                "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", uri);
        // Code 3 is recorded before launching so that onAllFilesAccessResult can remove it when
        // the settings page returns.
        pendingRequests.put(3, /* parent */ null);
        activity.startActivityForResult(intent, 3);
    }

    private static void requestAllFilesAccessAlt(Activity activity) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(
                "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", uri);
        pendingRequests.put(3, (Object) null);
        activity.startActivityForResult(intent, 3);
    }

    private static void requestAllFilesAccessLegacy(Activity activity) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(
                "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", uri);
        pendingRequests.put(3, /* parent */ null);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Check whether the user has granted "All Files Access"
     * (i.e. the MANAGE_APP_ALL_FILES_ACCESS_PERMISSION special permission).
     *
     * @return true if granted or below API 30; false otherwise
     */
    static boolean hasAllFilesAccess() {
        // Below API 30 this special access does not exist and counts as granted.
        // Environment.isExternalStorageManager is only called where it exists.
        if (Build.VERSION.SDK_INT < 30) {
            return true;
        }
        return Environment.isExternalStorageManager();
    }

    private static boolean hasAllFilesAccessAlt() {
        if (Build.VERSION.SDK_INT < 30) {
            return true;
        }
        return Environment.isExternalStorageManager();
    }

}
