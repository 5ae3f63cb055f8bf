package com.gallatra.gentlewakeup.Tools.CreateList.helper;

/**
 * Interface to notify an item ViewHolder of relevant callbacks from {@link
 * androidx.recyclerview.widget.ItemTouchHelper.Callback}.
 */
public interface ItemTouchHelperViewHolder {
    /**
     * Called when a row is picked up for dragging or swiping.
     */
    void onItemSelected();
    void onItemClear();
}
