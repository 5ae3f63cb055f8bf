/*
 * Defines what a list host must provide for BaseListFragment and ListAdapter: the live items, the
 * labels, the name and the ordering. It also receives check, change and confirmation events.
 */
package app.list;

import java.util.List;

import app.settings2.AlarmCheckCallback;

public interface ListCallbacks {

    List getItems();
    void onItemChecked(int index, boolean check);
    void renameList(String name);
    String getListName();
    void confirmAction(AlarmCheckCallback callback);
    String getItemLabel(int index);
    void onItemsChanged();
    int compareItems(Object o1,Object o2);

    String getExtraLabel();
    void onExtraClicked();

    String getExtra2Label();
    void onExtra2Clicked();
}
