/*
 * Stores objects in SharedPreferences under prefixed keys. A subclass implements load and save
 * with the protected read and write helpers. The public load(prefs) or save(editor) must be the
 * entry point, because the helpers use the prefs or editor it stores. Nested objects and lists
 * share that store and get a longer prefix, so a list "list" with two items uses the keys list,
 * list_0_... and list_1_....
 */
package util;

import android.content.SharedPreferences;

import java.util.ArrayList;

public abstract class PersistentSettings {
    /**
     * Set by load(SharedPreferences) or by a parent's readObject or readList; it is null before
     * that, so a read helper called first throws.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Root objects use no prefix; each nesting level appends its key plus an underscore.
     */
    private String prefix = "";

    public abstract void load();

    public abstract void save();

    /**
     * Call this on the root instead of load(); nested objects get prefs handed on by readObject
     * and readList.
     */
    public void load(SharedPreferences prefs) {
        this.prefs = prefs;
        load();
    }

    public void save(SharedPreferences.Editor editor) {
        this.editor = editor;
        save();
    }

    protected int readInt(String key, int defaultValue) {
        return prefs.getInt(prefix + key, defaultValue);
    }

    protected boolean readBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(prefix + key, defaultValue);
    }

    protected String readString(String key, String defaultValue) {
        return prefs.getString(prefix + key, defaultValue);
    }

    protected PersistentSettings readObject(String key, PersistentSettings item) {
        // A stored false marks an object that was written as null. A missing key falls through, so
        // the given item is returned untouched as the default.
        if (prefs.contains(prefix + key) && !prefs.getBoolean(prefix + key, true)) return null;
        if (item != null && prefs.contains(prefix + key)) {
            item.prefs = prefs;
            // For example, key "goal" under prefix "plan_" stores the child's field "x" at
            // "plan_goal_x".
            item.prefix = prefix + key + "_";
            item.load();
        }
        return item;
    }

    protected ArrayList readList(String key, ArrayList defaultValue, ItemFactory factory) {
        // -1 marks a list that was never written, which returns the default.
        int size = prefs.getInt(prefix + key, -1);
        if (size < 0) return defaultValue;
        ArrayList list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            PersistentSettings item = factory.createItem();
            item.prefs = prefs;
            // Each entry gets a fresh object from the factory and its index in the prefix, such as
            // "workoutHistory_0_".
            item.prefix = prefix + key + "_" + i + "_";
            item.load();
            list.add(item);
        }
        return list;
    }

    protected void writeInt(String key, int value) {
        editor.putInt(prefix + key, value);
    }

    protected void writeBoolean(String key, boolean value) {
        editor.putBoolean(prefix + key, value);
    }

    protected void writeString(String key, String value) {
        editor.putString(prefix + key, value);
    }

    protected void writeObject(String key, PersistentSettings item) {
        // The flag written here is what readObject checks to return null.
        editor.putBoolean(prefix + key, item != null);
        if (item != null) {
            item.editor = editor;
            item.prefix = prefix + key + "_";
            item.save();
        }
    }

    protected void writeList(String key, ArrayList list) {
        // Nothing is committed here; the caller commits the editor. Entries past a shorter new
        // size stay stored but are never read, because readList loops only up to the count.
        editor.putInt(prefix + key, list.size());
        for (int i = 0; i < list.size(); i++) {
            PersistentSettings item = (PersistentSettings) list.get(i);
            item.editor = editor;
            item.prefix = prefix + key + "_" + i + "_";
            item.save();
        }
    }
}
