/*
 * Abstraction for asking for permissions, with the outcome delivered to permissionResponse.
 */
package com.gallatra.gentlewakeup.Tools.PermissionProxy;

public interface PermissionRequester {
    public void requestPermissions(String[] permissions, int requestCode, PermissionResponse permissionResponse);
}
