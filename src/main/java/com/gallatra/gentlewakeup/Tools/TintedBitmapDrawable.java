/*
 * BitmapDrawable subclass that adds no behavior; its constructor simply wraps the given bitmap.
 */
package com.gallatra.gentlewakeup.Tools;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class TintedBitmapDrawable extends BitmapDrawable {
    public TintedBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }
}
