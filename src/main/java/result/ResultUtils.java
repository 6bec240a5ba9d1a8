/*
 * Returns the throwable in field j of an e value; any other value gives null.
 */
package result;

import result.e;

import java.io.Serializable;

public abstract class ResultUtils implements Serializable {
    public static final Throwable exceptionOf(Object value) {
        if (value instanceof e) {
            return ((e) value).j;
        }

        return null;
    }
}
