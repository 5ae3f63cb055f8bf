/*
 * Callback through which a view holder asks for its drag to start.
 */
package app.dragging;

import androidx.recyclerview.widget.RecyclerView;

public interface StartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
