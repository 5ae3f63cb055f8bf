/*
 * Stores and reads typed values in a Bundle.
 */
package measurement;

import android.os.Bundle;

public abstract class BundleValues {
  /**
   * Doubles and Longs keep their type under key "value". Anything else, Integer included, is
   * stored as its toString, and a null value throws NullPointerException.
   */
  public static void putValue(Bundle bundle, Object value){
    if(value instanceof Double){
      bundle.putDouble("value", ((Double) value).doubleValue());
    } else if (value instanceof Long){
      bundle.putLong("value",((Long) value).longValue());
    } else {
      bundle.putString("value", value.toString());
    }
  }

  /**
   * Returns defaultValue for an absent or null entry. Returns the value when clazz accepts its
   * class, subclasses included, and otherwise throws IllegalStateException naming the key and both
   * types.
   */
  public static Object getTypedValue(Bundle bundle, String key, Class<?> clazz, Object defaultValue) {
    Object value = bundle.get(key);
    if (value == null) {
      return defaultValue;
    }

    if(clazz.isAssignableFrom(value.getClass())) return value;

    throw new IllegalStateException(
        String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]", new Object[]{key,
                clazz.getCanonicalName(), value.getClass().getCanonicalName()}));
  }
}
