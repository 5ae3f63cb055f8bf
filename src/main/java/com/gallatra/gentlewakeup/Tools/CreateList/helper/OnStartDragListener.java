package com.gallatra.gentlewakeup.Tools.CreateList.helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a row start a drag on demand, for example from a drag handle.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
