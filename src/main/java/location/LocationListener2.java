/*
 * Receives a location result along with two flags.
 */
package location;

public interface LocationListener2 {
  public void onLocationResult(StoredLocation l, boolean isNew, boolean enabled);
}
