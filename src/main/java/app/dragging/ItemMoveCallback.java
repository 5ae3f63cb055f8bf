/*
 * Turns RecyclerView touch gestures into adapter calls: a drag becomes onItemMove with adapter
 * positions, and a swipe becomes onItemRemove. The public dragEnabled flag gates both gestures, so
 * callers flip it to turn editing on or off. While an item is active, its holder is highlighted if
 * it implements SelectableHolder. When the gesture ends, clearView restores full opacity and
 * removes the highlight.
 */
package app.dragging;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0f;

    /**
     * Read on each gesture check, so a change takes effect without rebuilding the helper. It is
     * false by default, which disables both drag and swipe.
     */
    public boolean dragEnabled=false;
    private final ItemMoveAdapter mAdapter;

    public ItemMoveCallback(ItemMoveAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return dragEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids get dragging in all four directions and no swipe. Lists drag only vertically and
        // swipe toward start or end.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                , ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types are never swapped. Returning false leaves the dragged item
        // where it is over that target.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Notify the adapter of the move
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Notify the adapter of the dismissal
        mAdapter.onItemRemove(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = ALPHA_FULL - Math.abs(dX) / (float)viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Holders that do not implement SelectableHolder are still dragged or swiped, just
            // without a highlight.
            if (viewHolder instanceof SelectableHolder) {
                 ((SelectableHolder) viewHolder).highlight();
            }
        }
        // The super call runs after highlight, and it runs for every state, including idle.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets the alpha set during a swipe, so a recycled view is not left faded.
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        if (viewHolder instanceof SelectableHolder) {
            // Tell the view holder it's time to restore the idle state
            ((SelectableHolder) viewHolder).clearHighlight();
        }
    }
}
