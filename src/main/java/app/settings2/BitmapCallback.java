/*
 * Two callbacks: a bitmap ready for a view id, and a duration in milliseconds.
 */
package app.settings2;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(int viewId, Bitmap bitmap);

    void onDurationChanged(long milliseconds);
}
