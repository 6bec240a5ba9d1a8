/*
 * Callback that receives a MediaPlayerHost and returns nothing.
 */
package app.listeners;

import app.player.MediaPlayerHost;

public interface PredicateConsumer {
    void accept(MediaPlayerHost host);
}
