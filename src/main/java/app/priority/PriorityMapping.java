/*
 * Translates Priority values to small integers and back through two static tables built once when
 * the class loads. valueByPriority is filled by hand, and priorityByValue is derived from it by
 * inverting each entry. Both lookups throw for anything outside the three mapped priorities.
 */
package app.priority;

import audio.AudioFormats;

import android.util.SparseArray;

import java.util.HashMap;

import app.transport.Priority;

public abstract class PriorityMapping {

    public static final SparseArray<Priority> priorityByValue = new SparseArray<>();
    public static final HashMap<Priority, Integer> valueByPriority = new HashMap<>();

    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);

        for (Priority priority : valueByPriority.keySet()) {
            // HashMap iteration order is unspecified, but SparseArray.append falls back to a
            // sorted insert when a key arrives out of order, so lookups still work.
            priorityByValue.append(valueByPriority.get(priority), priority);
        }
    }

    public static int toValue(Priority priority) {
        Integer value = valueByPriority.get(priority);
        // A null priority and an unmapped one both give a null lookup and end up here.
        if (value == null)
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);

        return value;
    }

    public static Priority fromValue(int value) {
        Priority priority = priorityByValue.get(value);
        // For example, fromValue(2) returns HIGHEST, while fromValue(3) or fromValue(-1) throws.
        if (priority == null)
            throw new IllegalArgumentException(AudioFormats.concat(value, "Unknown Priority for value "));

        return priority;
    }
}
