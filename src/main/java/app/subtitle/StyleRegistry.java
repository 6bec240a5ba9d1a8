package app.subtitle;

import java.util.Map;

/**
 * Style helpers of the subtitle parsers and the subtitle file filter.
 */
public final class StyleRegistry {
    /** Subtitle file extensions the player can parse (BackgroundTask kind 19). */
    private static final String[] FORMATS = {"SRT", "ASS", "SSA", "STL", "SCC", "TTML", "SMI"};

    private StyleRegistry() {
    }

    /**
     * Stores style under key, then returns a copy of base named newName: the parsers build their
     * underline/italic variants this way.
     */
    public static CaptionStyle deriveStyle(Map<String, CaptionStyle> styles, String key, CaptionStyle style, String newName, CaptionStyle base) {
        // Any style already under key is replaced. The returned copy is not stored.
        styles.put(key, style);
        return new CaptionStyle(newName, base);
    }

    /** 1-based number of the upper-case extension among the parsable formats; 0 when it is none. */
    public static int formatFor(String extension) {
        for (int i = 0; i < FORMATS.length; i++) {
            // The match is exact and case-sensitive. For example, "SRT" gives 1, "SMI" gives 7,
            // and "srt" gives 0.
            if (FORMATS[i].equals(extension)) return i + 1;
        }
        return 0;
    }
}
