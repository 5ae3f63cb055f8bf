/*
 * Two-way mapping between Priority values and stable ints: DEFAULT 0, VERY_LOW 1, HIGHEST 2; the
 * reverse SparseArray is filled from the forward map when the class loads.
 */
package app.priority;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Set;

import transport.Priority;

public abstract class PriorityMapping {

    private static SparseArray priorityByValue = new SparseArray();
    private static HashMap valueByPriority = new HashMap();

    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);
        for (Priority priority : (Set<Priority>) valueByPriority.keySet()) {
            priorityByValue.append((Integer) valueByPriority.get(priority), priority);
        }
    }

    /**
     * Throws IllegalStateException for a Priority, or null, that has no entry.
     */
    public static int toValue(Priority priority) {
        Integer value = (Integer) valueByPriority.get(priority);
        if (value == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }
        return value.intValue();
    }

    /**
     * Throws IllegalArgumentException for any int outside the mapped set, e.g. 3.
     */
    public static Priority fromValue(int value) {
        Priority priority = (Priority) priorityByValue.get(value);
        if (priority != null) {
            return priority;
        }
        throw new IllegalArgumentException("Unknown Priority for value " + value);
    }
}
