/*
 * One-method contract that takes an Intent together with the listener meant to receive its
 * outcome.
 */
package app.launcher;

import android.content.Intent;

public interface ActionState {
    void launch(Intent intent, ActivityResultListener listener);
}
