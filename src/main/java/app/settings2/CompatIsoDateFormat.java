/*
 * Formats dates with a US locale and an RFC 822 zone offset such as +0200.
 */
package app.settings2;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CompatIsoDateFormat extends SimpleDateFormat {
    public CompatIsoDateFormat() {
        super("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    }
}
