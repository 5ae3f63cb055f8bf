package com.gallatra.gentlewakeup.Tools.PermissionProxyPackage;

import com.gallatra.gentlewakeup.Tools.ListenerDecision;

public interface PermissionChecker {
    void checkPermission(String permission, ListenerDecision decision);
}
