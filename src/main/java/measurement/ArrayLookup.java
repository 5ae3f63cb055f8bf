/*
 * Finds the value paired with a key across two parallel arrays.
 */
package measurement;

import com.google.android.gms.common.internal.Preconditions;

public abstract class ArrayLookup {
  /**
   * Only the first min-length entries are searched, and the first match wins. A null key matches a
   * null entry, and null is returned when nothing matches.
   */
  public static String lookup(String k, String[] k_arr, String[] v_arr) {
    Preconditions.checkNotNull(k_arr);
    Preconditions.checkNotNull(v_arr);
    int i1 = Math.min(k_arr.length, v_arr.length);
    for(int i = 0; i < i1; ++i) {
      String k1 = k_arr[i];
      if((k == null && k1 == null) || (k!= null && k.equals(k1) ))
        return v_arr[i];
    }
    return null;
  }
}
