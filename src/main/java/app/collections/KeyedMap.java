/*
 * Map type that also exposes one extra object through getPayload().
 */
package app.collections;

import java.util.Map;

public interface KeyedMap extends Map {
    Object getPayload();
}
