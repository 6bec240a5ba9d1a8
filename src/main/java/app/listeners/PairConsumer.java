/*
 * Callback that receives a MediaPlayerHost together with two int arguments and returns nothing.
 */
package app.listeners;

import app.player.MediaPlayerHost;

public interface PairConsumer {
    void accept(MediaPlayerHost host, int i, int j);
}
