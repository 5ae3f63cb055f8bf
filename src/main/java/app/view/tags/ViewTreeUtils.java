/*
 * Calls dispose on a ViewTagHolder kept as a tag on each view yielded from the given view or view
 * group. The holder is created and stored on first access. setFlag stores a boolean under a second
 * tag key.
 */
package app.view.tags;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.t0_2;
import androidx.core.view.u0_2;

import java.util.Iterator;

public abstract class ViewTreeUtils {
   private static final int holderTagKey;
   private static final int flagTagKey;

   public static final void disposeTree(View view) {
      Iterator iterator = u0_2.a(view).iterator();

      while(iterator.hasNext()) {
         View child = (View)iterator.next();
         getOrCreateHolder(child).dispose();
      }

   }

   public static final void disposeChildren(ViewGroup group) {
      Iterator iterator = t0_2.a(group).iterator();

      while(iterator.hasNext()) {
         View child = (View)iterator.next();
         getOrCreateHolder(child).dispose();
      }

   }

   /**
    * The holder is stored on the view under holderTagKey, so later calls reuse the same instance
    * and its list.
    */
   private static final ViewTagHolder getOrCreateHolder(View view) {
      int key = holderTagKey;
      ViewTagHolder holder = (ViewTagHolder)view.getTag(key);
      if (holder == null) {
         holder = new ViewTagHolder();
         view.setTag(key, holder);
      }

      return holder;
   }

   public static final void setFlag(View view, boolean flag) {
      view.setTag(flagTagKey, flag);
   }

   static {
      // Both keys are copied from ViewTagIds once, when the class loads.
      holderTagKey = ViewTagIds.holderTagId;
      flagTagKey = ViewTagIds.flagTagId;
   }
}
