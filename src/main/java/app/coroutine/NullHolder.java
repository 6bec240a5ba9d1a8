/*
 * Holds one shared DispatchListener constant, built with 4 and "NULL".
 */
package app.coroutine;

import app.callback.DispatchListener;

public abstract class NullHolder {
    public static final DispatchListener NULL_ENTRY = new DispatchListener(4, "NULL");
}
