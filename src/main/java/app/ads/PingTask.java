/*
 * Background thread that copies every key and value of the stored map into query parameters on a
 * fixed reporting URL, then passes the finished URL string to Pinger.ping.
 */
package app.ads;

import android.net.Uri;

import java.util.Map;
import java.util.Set;

final class PingTask extends Thread {
	final Map params;
	
	PingTask(AdClient client, Map map) {
        super();
        params = map;
    }

	@Override
	public final void run() {
	    Map map = params;
	    Uri.Builder buildUpon = Uri.parse("https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps").buildUpon();
	    for (String str : (Set<String>) map.keySet()) {
	        // Each value must be a String, or this cast throws ClassCastException.
	        buildUpon.appendQueryParameter(str, (String) map.get(str));
	    }
	    Pinger.ping(buildUpon.build().toString());
	}
}
