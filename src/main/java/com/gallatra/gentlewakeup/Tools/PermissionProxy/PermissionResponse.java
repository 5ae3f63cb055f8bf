/*
 * Callback that receives the request code, requested permissions and their grant results.
 */
package com.gallatra.gentlewakeup.Tools.PermissionProxy;

public interface PermissionResponse {
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
