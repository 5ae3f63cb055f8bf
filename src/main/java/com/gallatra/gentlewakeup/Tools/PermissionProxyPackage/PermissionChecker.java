/*
 * Checks a permission and reports the outcome through an AlarmCheckCallback.
 */
package com.gallatra.gentlewakeup.Tools.PermissionProxyPackage;

import app.settings2.AlarmCheckCallback;

public interface PermissionChecker {
    void checkPermission(String permission, AlarmCheckCallback decision);
}
