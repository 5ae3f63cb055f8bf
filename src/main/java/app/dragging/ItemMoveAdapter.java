package app.dragging;

/**
 * Interface to notify an adapter that a row was moved or dismissed.
 */
public interface ItemMoveAdapter {
    /**
     * Called during a drag with adapter positions; the shown callback ignores the returned value.
     */
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemRemove(int position);
}
