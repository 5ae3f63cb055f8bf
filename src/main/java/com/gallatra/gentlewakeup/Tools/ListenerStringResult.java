/*
 * Callback interface that hands a single string result to a listener.
 */
package com.gallatra.gentlewakeup.Tools;

public interface ListenerStringResult {
    void onStringResult(String input);
}
