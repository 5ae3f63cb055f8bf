/*
 * Binds the host's items to RecyclerView rows without keeping a copy, and reads the count and
 * labels from ListCallbacks each time a row is bound. Selection is kept as a list of boxed row
 * positions and shown as a light gray background. In move mode each row shows a drag handle and a
 * remove handle, and row clicks are turned off. Drags reorder the host's list through onItemMove.
 * Removal first goes through host.confirmAction and then onItemRemove. Each change to the list is
 * reported with host.onItemsChanged.
 */
package app.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatra.gentlewakeup.R;

import app.dragging.ItemMoveAdapter;
import app.dragging.SelectableHolder;
import app.dragging.StartDragListener;
import app.settings2.AlarmCheckCallback;
import app.settings2.SettingsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemHolder> implements ItemMoveAdapter
{
    private final StartDragListener listener;
    /**
     * Holds adapter positions as Integers, not items; getSelected returns this same live list, not
     * a copy.
     */
    private List selected = new ArrayList();
    public boolean multiSelect;
    public boolean moveMode=false;
    public ListCallbacks host;

    /**
     * The context is not kept.
     */
    public ListAdapter(Context context, StartDragListener dragListener) {

        this.listener = dragListener;
    }

    public void clearSelection(){ selected.clear(); }
    public List getSelected(){ return selected;}

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int position) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view = layoutInflater.inflate(R.layout.item_main, parent, false);

        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        bindItem(holder, position);
    }

    public void bindItem(ItemHolder holder, int position){

        final Calendar calendar = Calendar.getInstance();

        holder.label.setText(host.getItemLabel(position));

        // Only ACTION_DOWN starts a drag; returning false leaves the event unconsumed.
        holder.moveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                    listener.onStartDrag(holder);
                }
                return false;
            }
        });

        holder.removeButton.setOnTouchListener(new DragTouchListener(this, holder));

        if(!moveMode) {
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read when the row is clicked rather than captured at bind
                    // time, so it stays right after rows are inserted, removed or moved.
                    boolean checked = toggleSelection(holder.getAdapterPosition());

                    // update UI
                    RecyclerView.ViewHolder tagged = (RecyclerView.ViewHolder) view.getTag();
                    int clickedPosition = tagged.getAdapterPosition();
                    host.onItemChecked(clickedPosition, checked);
                }
            });
        }
        else {
            holder.itemView.setOnClickListener(null);
        }

    // Both handles are visible only in move mode.
    SettingsUtils.setViewShown(holder.moveButton,moveMode);
    SettingsUtils.setViewShown(holder.removeButton,moveMode);

    // The int is boxed to Integer, so contains matches the stored positions by value.
    if(selected.contains(position)){
        holder.itemView.setBackgroundColor(Color.LTGRAY);
    }
    else{
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);
    }


    }

    @Override
    public int getItemCount() {
        return host.getItems().size();
    }


    /**
     * Returns true only when the position becomes selected.
     */
    public boolean toggleSelection(int position){

        boolean ret=false;
        if(selected.contains(position)){
            // Boxing is needed so List.remove(Object) is used instead of remove(int); with
            // selected=[5], remove(5) would try to remove index 5.
            selected.remove(new Integer(position));
        }
        else{
            // unless multiSelect is set, only one item stays selected
            if(!multiSelect) {
                // For example, with selected=[2] toggling 4 removes 2, repaints row 2 and leaves
                // [4].
                if (selected.size() > 0) {
                    int chosen = (Integer) selected.get(0);
                    selected.remove(0);
                    notifyItemChanged(chosen);
                }
            }
            selected.add(position);
            ret=true;
        }
        notifyItemChanged(position);

        return ret;
    }

    @Override
    public void onItemRemove(int deletePosition) {

        // Also rejects -1, the value getAdapterPosition gives for a holder that is no longer
        // bound.
        if(deletePosition<0 || deletePosition>=(host.getItems().size())) return;

        host.getItems().remove(deletePosition);
        notifyItemRemoved(deletePosition);
        host.onItemsChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // The entry is moved in the host's own list, so the host sees the new order directly.
        host.getItems().add(toPosition, host.getItems().remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        host.onItemsChanged();
        return true;
    }


    // asks for confirmation before removing the touched item
    static class DragTouchListener implements View.OnTouchListener{
        final ItemHolder holder;
        final ListAdapter adapter;

        DragTouchListener(ListAdapter adapter,ItemHolder holder){
            this.adapter=adapter;
            this.holder=holder;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                // Removal waits for the host's confirmation; the touch is not consumed.
                adapter.host.confirmAction(new ConfirmCallback(this));
            }
            return false;
        }


        static class ConfirmCallback implements AlarmCheckCallback {
            final DragTouchListener adapter;
            ConfirmCallback(DragTouchListener adapter){
                this.adapter=adapter;
            }
            @Override
            public void onToggled(boolean remove) {
                if(remove) {
                    // The position is read when the user answers, so rows that moved meanwhile are
                    // still matched; onItemRemove ignores a position that is out of range.
                    adapter.adapter.onItemRemove(adapter.holder.getAdapterPosition());
                }
            }
        }}

    public static class ItemHolder extends RecyclerView.ViewHolder implements SelectableHolder{

        public final TextView label;
        public final ImageView moveButton;
        public final ImageView removeButton;

        public ItemHolder(View view){
            super(view);

            label = view.findViewById(R.id.text);
            moveButton = view.findViewById(R.id.move);
            removeButton = view.findViewById(R.id.remove);
        }

        /**
         * Uses the same colors as the selection background in bindItem, so a highlighted row looks
         * like a selected one.
         */
        @Override
        public void clearHighlight() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void highlight() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }
}
