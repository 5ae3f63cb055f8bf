/*
 * Receives the request code, permissions and grant results of a permission request.
 */
package com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage;

public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
