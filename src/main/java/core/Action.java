/*
 * Single-method callback with no arguments or result, run on demand.
 */
package core;

public interface Action {
    void run();
}
