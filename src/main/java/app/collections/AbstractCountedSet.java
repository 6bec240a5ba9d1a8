/*
 * Set base whose size() always returns the subclass's count().
 */
package app.collections;

import java.util.AbstractSet;
import java.util.Set;

public abstract class AbstractCountedSet extends AbstractSet implements Set {
    public abstract int count();

    public final int size() {
        return count();
    }
}
