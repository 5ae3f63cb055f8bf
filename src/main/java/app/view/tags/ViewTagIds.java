/*
 * Integer ids that ViewTreeUtils uses as keys for View.setTag and getTag.
 */
package app.view.tags;

public abstract class ViewTagIds {
   public static final int flagTagId = 2131362071;
   public static final int holderTagId = 2131362157;
}
