/*
 * Single-method callback that receives an int result code and an Intent of data.
 */
package app.launcher;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int resultCode, Intent data);
}
