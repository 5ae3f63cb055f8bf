/*
 * Defers building a yf tagged "internal.appMetadata" until call runs. The stored host and appId
 * are wrapped in an r5_2 at that point.
 */
package measurement;

import com.google.android.gms.internal.measurement.yf;
import com.google.android.gms.measurement.internal.p5_2;
import com.google.android.gms.measurement.internal.r5_2;

import java.util.concurrent.Callable;

public final class AppMetadataCallable implements Callable {
  private p5_2 host;
  private String appId;

  public AppMetadataCallable(p5_2 host, String appId) {
    this.host = host;
    this.appId = appId;
  }

  @Override
  public final Object call() {
    p5_2 host = this.host;
    return new yf("internal.appMetadata", new r5_2(host, this.appId));
  }
}
