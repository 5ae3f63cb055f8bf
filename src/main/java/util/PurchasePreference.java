/*
 * A Preference that only passes the context to its parent.
 */
package util;

import android.content.Context;
import android.preference.Preference;

public class PurchasePreference extends Preference {
    public PurchasePreference(Context context) {
        super(context);
    }
}
