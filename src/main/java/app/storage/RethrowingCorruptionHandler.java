package app.storage;

import j0.a_2;
import j0.b_2;

import r8.d_2;

/**
 * A corruption handler, which rethrows the corruption exception.
 */
public final class RethrowingCorruptionHandler implements b_2 {
  /**
   * Fails by throwing whatever exception it was given, so this method never returns a value and
   * the continuation context is ignored.
   */
  @Override
  public Object a(a_2 fail, d_2 continuationContext) {
    throw RethrowingCorruptionHandler.<RuntimeException>rethrow(fail);
  }

  // Throws the exception without declaring it, even if it is a checked one.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so a checked exception escapes without being wrapped or
    // declared.
    throw (T) thrown;
  }
}
