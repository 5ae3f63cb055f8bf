/*
 * Requests permissions and delivers the result to the given listener.
 */
package com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage;

public interface PermissionRequester {
    void requestPermissions(String[] permissions, int requestCode, PermissionResultListener permissionResponse);
}
