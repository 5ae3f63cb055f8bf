/*
 * Interface extending b_2 with seven further abstract methods.
 */
package l3;

public interface a_2 extends b_2 {
    int A();

    boolean D();

    String[] F();

    int c();

    float h();

    int t();

    int x();
}
