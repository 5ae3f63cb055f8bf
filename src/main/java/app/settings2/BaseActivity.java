/*
 * Plain Activity subclass that adds no behaviour of its own.
 */
package app.settings2;

import android.app.Activity;

public class BaseActivity extends Activity {
}
