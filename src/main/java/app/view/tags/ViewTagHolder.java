/*
 * Per-view holder of a pending list; dispose acts only when ListUtils.lastIndex returns 0 or more,
 * and then on that last item.
 */
package app.view.tags;

import java.util.ArrayList;

import app.collections.ListUtils;

final class ViewTagHolder {
   private final ArrayList pending = new ArrayList();

   public ViewTagHolder() {
   }

   public final void dispose() {
      int lastIndex = ListUtils.lastIndex(this.pending);
      if (-1 < lastIndex) {
         Object item = this.pending.get(lastIndex);
         android.support.v4.media.session.b_2.a(item);
         throw null;
      }
   }
}
