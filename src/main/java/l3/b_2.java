/*
 * Interface extending c_2 with one further int-returning method.
 */
package l3;

public interface b_2 extends c_2 {
    int G();
}
