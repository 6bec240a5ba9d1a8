package app.subtitle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * A parsed subtitle file: captions keyed by start time in ms, the named styles they use, and a log
 * of what the parser skipped or could not read.
 */
public class SubtitleDocument {
    /**
     * Sorted by start time. Two captions with the same start share one key, so the later one
     * replaces the earlier.
     */
    public final TreeMap<Integer, Caption> captions = new TreeMap<>();
    public final HashMap<String, CaptionStyle> styles = new HashMap<>();
    public String log = "";
    public boolean built;

    /**
     * Called by the parsers once every caption is in: drops the styles that no caption uses.
     */
    public void finish() {
        HashSet<String> used = new HashSet<>();
        for (Caption caption : captions.values()) {
            // Styles are compared by name against the map's keys, so a style stored under any
            // other key is dropped.
            if (caption.style != null) used.add(caption.style.name);
        }
        for (Iterator<String> it = styles.keySet().iterator(); it.hasNext(); ) {
            // Removing through the iterator avoids a ConcurrentModificationException.
            if (!used.contains(it.next())) it.remove();
        }
        built = true;
    }
}
