package com.gallatra.gentlewakeup.WakeupShow;

/**
 * Receives notifications from a wakeup show implementer.
 */
public interface WakeupShowCallback {
    public void onInitFinished();
    public void onSubShowEnd();
}
