package app.application;

import android.app.Application;

/**
 * The application base of BaseApplication, which installs SplitCompat itself.
 */
public class ApplicationBase extends Application {
}
