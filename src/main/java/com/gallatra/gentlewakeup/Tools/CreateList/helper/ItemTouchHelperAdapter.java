package com.gallatra.gentlewakeup.Tools.CreateList.helper;

/**
 * Interface to notify an adapter that a row was moved or dismissed.
 */
public interface ItemTouchHelperAdapter {
    /**
     * Called during a drag with adapter positions; the shown callback ignores the returned value.
     */
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
