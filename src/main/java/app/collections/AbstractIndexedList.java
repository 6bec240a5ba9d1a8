/*
 * List base that sends size() to count() and remove(int) to removeAt(int), both supplied by
 * subclasses.
 */
package app.collections;

import java.util.AbstractList;
import java.util.List;

public abstract class AbstractIndexedList extends AbstractList implements List {
    public abstract int count();

    public abstract Object removeAt(int index);

    public final int size() {
        return count();
    }

    public final Object remove(int index) {
        return removeAt(index);
    }
}
