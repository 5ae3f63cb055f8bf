/*
 * Shows a list owned by a subclass in a RecyclerView and gives it buttons to add, move and remove,
 * rename, shuffle, sort, select and run two extra actions. The subclass supplies the live item
 * list, labels, comparison and list name through the ListCallbacks methods. ListAdapter reads
 * those items straight from this fragment and stores only the selected positions. Every change to
 * the list is followed by onItemsChanged, so the subclass can save or react. The public enable
 * flags take effect only if they are set before onViewCreated, because button visibility is
 * applied there once.
 */
package app.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatra.gentlewakeup.R;

import core.Action;
import app.dragging.ItemMoveCallback;
import app.dragging.StartDragListener;
import app.settings.BaseSettingsFragment;
import app.settings2.AlarmCheckCallback;
import app.settings2.SettingsUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseListFragment extends BaseSettingsFragment implements StartDragListener,ListCallbacks
{
    Button editListButton,extraButton,extraButton2,selectButton,sortButton;
    /**
     * Read only in onViewCreated, so setting these after the view exists does not show or hide any
     * button.
     */
    public boolean editEnabled=true,nameEnabled=true,shuffleEnabled=true,selectEnabled,extraEnabled,sortEnabled,extraButton2Enabled,multiSelect;

    ListAdapter adapter;
    RecyclerView recyclerView;
    ItemMoveCallback touchCallback;
    private ItemTouchHelper itemTouchHelper;

    public BaseListFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View root = inflater.inflate(R.layout.create_list_fragment, container, false);
        return root;
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);


        // set up RecyclerView //////////////////////////////////////////////////////

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The host must be set before setAdapter, because getItemCount and bindItem call
        // host.getItems() and host.getItemLabel() and would fail on a null host.
        this.adapter = new ListAdapter(appContext, this);
        adapter.host = this;
        // multiSelect is copied only once, here. Later changes to the field do not reach the
        // adapter.
        adapter.multiSelect=multiSelect;

        recyclerView.setAdapter(adapter);
        // Wraps the adapter so that drags reach onItemMove; dragEnabled on this callback is
        // switched together with the adapter's moveMode below.
        touchCallback = new ItemMoveCallback(adapter);

        itemTouchHelper = new ItemTouchHelper(touchCallback);

        itemTouchHelper.attachToRecyclerView(recyclerView);

        Button addListButton = view.findViewById(R.id.addListButton);
        addListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddClicked();
            }
        });

        editListButton=view.findViewById(R.id.editListButton);
        editListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles move mode; entering it clears the selection and marks the label with
                // "*", and the full rebind shows the drag and remove handles and drops row click
                // listeners in bindItem.
                adapter.moveMode = !adapter.moveMode;
                touchCallback.dragEnabled=adapter.moveMode;
                String s = appContext.getString(R.string.move);
                if(adapter.moveMode){
                    s += "*";
                    adapter.clearSelection();
                }
                editListButton.setText(s);

                adapter.notifyDataSetChanged();
            }
        });

        Button nameButton = view.findViewById(R.id.nameButton);
        nameButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                // The dialog cannot be dismissed by tapping outside it; OK passes the edited text
                // to renameList and then reports a change, while Cancel leaves the name untouched.
                EditText edittext = new EditText(appContext);

                edittext.setText(getListName());

                final EditText finalEdittext=edittext;
                AlertDialog dialog = new AlertDialog.Builder(appContext)
                        .setCancelable(false)
                        .setView(edittext)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String newName = finalEdittext.getText().toString();
                                renameList(newName);
                                onItemsChanged();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).show();
            }
        });

        extraButton = view.findViewById(R.id.extraButton);
        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExtraClicked();
            }
        });

        extraButton2=view.findViewById(R.id.extraButton2);
        extraButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExtra2Clicked();
            }
        });

        selectButton= view.findViewById(R.id.selectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The list passed on holds the selected row positions as Integers, not the items
                // themselves; the hosting activity is then finished.
                BaseListFragment.this.onItemsSelected(adapter.getSelected());
                BaseListFragment.this.settingsActivity.finish();
            }
        });

        SettingsUtils.setViewShown(nameButton,nameEnabled);
        SettingsUtils.setViewShown(extraButton,extraEnabled);
        SettingsUtils.setViewShown(extraButton2,extraButton2Enabled);
        SettingsUtils.setViewShown(selectButton,selectEnabled);
        SettingsUtils.setViewShown(editListButton,editEnabled);

        Button shuffleButton= view.findViewById(R.id.shuffleButton);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shuffles the subclass's own list in place, so it must be modifiable; the
                // selection is cleared because the stored positions no longer point at the same
                // items.
                Collections.shuffle(getItems());
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                onItemsChanged();
            }
        });
        SettingsUtils.setViewShown(shuffleButton,shuffleEnabled);


        sortButton=view.findViewById(R.id.sortButton);
        sortButton.setOnClickListener(new View.OnClickListener() {
            // Sorts, refreshes the button labels, jumps to the top, then resetList clears the now
            // stale selection and rebinds every row before the change is reported.
            private void sortAndRefresh(){
                sortItems();
                updateButtons();
                recyclerView.scrollToPosition(0);
                resetList();
                onItemsChanged();
            }


            @Override
            public void onClick(View view) {

                // In this class runDeferred runs the action at once on the calling thread.
                runDeferred(()->sortAndRefresh());
            }
        });
        SettingsUtils.setViewShown(sortButton,sortEnabled);

        // Must run after all four labelled buttons are looked up, since updateButtons sets text on
        // each of them.
        updateButtons();
    }

    ////////////////
    public int addItem(Object item,boolean select){

        // Appends at the end, so the new index is the old size; with three items the new one gets
        // index 3.
        getItems().add(item);
        int index=getItems().size()-1;
        adapter.notifyItemInserted(index);
        onItemsChanged();

        // In single-select mode toggleSelection also drops any earlier selection; onItemChecked
        // then refreshes the select button count.
        if(select){
            adapter.toggleSelection(index);
            onItemChecked(index,true);
        }

        // scroll to item
        recyclerView.scrollToPosition(index);

        return index;
    }

    /**
     * Must return the live, modifiable list, because add, remove, shuffle, sort and drag moves all
     * change it in place.
     */
    @Override
    public abstract List getItems();

    @Override
    public void onItemChecked(int index, boolean check){
        updateButtons();
    }
    public void onItemsSelected(List items){

    }

    public abstract void onAddClicked();

    public void resetList(){
        adapter.clearSelection();
        updateButtons();
        adapter.notifyDataSetChanged();
    }

    public void sortItems(){

        // Collections.sort is stable, so items that compareItems reports as equal keep their
        // current relative order.
        Collections.sort(getItems(), new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                    return compareItems(o1,o2);
            }});
    }
    public void removeItem(int index){

        // On a raw List this picks remove(int), so an index is removed, not an equal object; the
        // selection is then cleared since later positions shift down by one.
        getItems().remove(index);
        adapter.notifyItemRemoved(index);
        resetList();
        onItemsChanged();
    }

    public String getSortLabel(){  return appContext.getString(R.string.sort); }
    /**
     * Shows the selection count in parentheses, for example two selected rows give the
     * use_selection text followed by " (2)"; the select button is enabled only while at least one
     * row is selected.
     */
    public void updateButtons(){


        extraButton.setText(getExtraLabel());
        extraButton2.setText(getExtra2Label());
        sortButton.setText(getSortLabel());
        selectButton.setText(appContext.getString(R.string.use_selection) + " (" + adapter.getSelected().size()+")");

        selectButton.setEnabled(adapter.getSelected().size()>0);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder){ itemTouchHelper.startDrag(holder); }

    @Override
    public void confirmAction(AlarmCheckCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setMessage(R.string.are_you_sure);
        // Because the dialog is cancelable, dismissing it with back or an outside tap calls
        // neither button, so the callback may never run.
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                callback.onToggled(true);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                callback.onToggled(false);
            }
        });
        AlertDialog flightModeAlert = builder.create();
        flightModeAlert.show();
    }

    /**
     * Hook for subclasses; the sort button runs its whole refresh through it.
     */
    public void runDeferred(Action runnable){
            runnable.run();
    }
}
