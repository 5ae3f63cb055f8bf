/*
 * Interface declaring only abstract methods, with no state or default bodies. Its signatures use
 * Android DashPathEffect and Typeface, java.util.List, and types from the packages g3, h3, i3, n3
 * and p3. Implementers must supply every method, and b_2 and a_2 build on it by extension.
 */
package l3;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import g3.e_2;
import g3.i_2;

import h3.j_2;

import java.util.List;

public interface c_2 {
    List B();

    float C();

    boolean E();

    i_2.a_2 H();

    int I(j_2 p0);

    void J(boolean p0);

    int K();

    p3.c_2 L();

    int M();

    boolean N();

    j_2 O(float p0, float p1, h3.i_2.a_2 p2);

    n3.a_2 P(int p0);

    float a();

    float b();

    DashPathEffect d();

    j_2 e(float p0, float p1);

    boolean f();

    e_2.c_2 g();

    String i();

    boolean isVisible();

    void j(i3.c_2 p0);

    float k();

    n3.a_2 l();

    float m();

    i3.c_2 n();

    float o();

    j_2 p(int p0);

    float q();

    int r(int p0);

    Typeface s();

    boolean u();

    int v(int p0);

    List w();

    void y(float p0, float p1);

    List z(float p0);
}
