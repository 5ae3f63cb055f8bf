/*
 * Creates a PriorityQueue ordered by the given comparator, with default capacity.
 */
package measurement;

import java.util.Comparator;
import java.util.PriorityQueue;

public abstract class PriorityQueues {
  public static <E> PriorityQueue<E> newPriorityQueue(Comparator<? super E> comparator) {
    return new PriorityQueue<E>(comparator);
  }
}
