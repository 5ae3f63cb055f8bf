/*
 * Accessibility service whose two required callbacks both have empty bodies.
 */
package com.gallatra.gentlewakeup.HardwareManager;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class ForegroundAccessibilityService extends AccessibilityService {
    /**
     * Each event the system delivers arrives here and is dropped without any action.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    @Override
    public void onInterrupt() {

    }
}
