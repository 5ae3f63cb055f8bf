/*
 * Concrete countdown provider; the base uses this class as broadcast and alarm target.
 */
package com.gallatra.gentlewakeup.widgets;

import app.widget.CountdownWidgetBase;

public class CountdownWidget_3_1 extends CountdownWidgetBase {
}
