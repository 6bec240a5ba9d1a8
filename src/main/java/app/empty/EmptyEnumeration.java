/*
 * Enumeration that is always empty: hasMoreElements reports false and nextElement always throws
 * NoSuchElementException.
 */
package app.empty;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class EmptyEnumeration implements Enumeration {
    @Override
    public final boolean hasMoreElements() {
        return false;
    }

    @Override
    public final Object nextElement() {
        throw new NoSuchElementException("No more elements");
    }
}
