package app.dragging;

/**
 * Interface to notify an item ViewHolder of relevant callbacks from {@link
 * androidx.recyclerview.widget.ItemTouchHelper.Callback}.
 */
public interface SelectableHolder {
    /**
     * Called when a row is picked up for dragging or swiping.
     */
    void highlight();
    void clearHighlight();
}
