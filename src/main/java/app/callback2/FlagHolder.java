/*
 * Immutable holder of one boolean flag that the constructor sets once.
 */
package app.callback2;

import app.background.ConfigHolder;

public final class FlagHolder {
    public final boolean enabled;

    public FlagHolder(boolean enabled, ConfigHolder eventRetrieval) {
        this.enabled = enabled;
    }

}
