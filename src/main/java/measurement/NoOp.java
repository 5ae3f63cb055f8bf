/*
 * Offers a static method that does nothing.
 */
package measurement;

public abstract class NoOp {

  public static void doNothing(){
  }
}
