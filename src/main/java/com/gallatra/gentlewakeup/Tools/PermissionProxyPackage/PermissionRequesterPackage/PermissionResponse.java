package com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage;

public interface PermissionResponse {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
