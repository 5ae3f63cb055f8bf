/*
 * Single-method callback that receives a boolean named required and an Intent.
 */
package app.settings2;

import android.content.Intent;

public interface PermissionCallback {
    void onActivityResult(boolean required, Intent intent);
}
