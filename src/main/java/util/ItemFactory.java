/*
 * Supplies the empty settings objects that PersistentSettings.readList fills, one per stored
 * entry.
 */
package util;

public interface ItemFactory {
    PersistentSettings createItem();
}
