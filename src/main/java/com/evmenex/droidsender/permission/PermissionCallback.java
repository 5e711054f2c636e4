package com.evmenex.droidsender.permission;

/**
 * Callback interface for permission request results.
 */
public interface PermissionCallback {

    /**
     * Called when all permissions are granted.
     *
     * @param requestCode  original request code
     * @param parentObj    object stored with the request (may be null)
     */
    void onAllGranted(int requestCode, Object parentObj);

    /**
     * Called when some or all permission requests are denied.
     *
     * @param requestCode  original request code
     * @param parentObj    object stored with the request (may be null)
     * @param deniedPermissions permissions that were denied, or null if
     *                          none are known
     */
    void onDenied(int requestCode, Object parentObj,
                  String[] deniedPermissions);

    /**
     * Called when an error occurs during permission requesting.
     */
    void onError(Exception e);
}
