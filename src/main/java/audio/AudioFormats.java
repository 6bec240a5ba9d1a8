package audio;

import java.util.HashMap;

/**
 * Audio file types by upper-case extension, and small string and number helpers shared by the
 * screens.
 */
public final class AudioFormats {

    private static final HashMap<String, Integer> FORMATS = new HashMap<>();

    static {
        // the audio extensions AppUtils.isSupportedAudio accepts
        FORMATS.put("MP3", 1);
        FORMATS.put("M4A", 2);
        FORMATS.put("WAV", 3);
        FORMATS.put("AMR", 4);
        FORMATS.put("OGG", 7);
        FORMATS.put("AAC", 8);
    }

    /** The type of an upper-case extension such as "MP3"; 0 for one that is not audio. */
    public static int getFormat(String extension) {
        // The lookup is case-sensitive: "mp3" gives 0.
        Integer format = FORMATS.get(extension);
        return format == null ? 0 : format;
    }

    /** (a - b) * fraction + d; with a = end, b = d = start it goes from start to end. */
    public static float lerp(float a, float b, float fraction, float d) {
        // For example, lerp(10, 2, 0.5f, 2) is (10 - 2) * 0.5 + 2 = 6, halfway from 2 to 10.
        return (a - b) * fraction + d;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** Appends both strings to the builder and returns its whole text. */
    public static String concat(StringBuilder sb, String first, String second) {
        // Earlier text in the builder stays: a builder holding "a" with ("b", "c") gives "abc".
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    /** name + separator + extension, e.g. ("song", ".", "mp3") gives "song.mp3". */
    public static String joinNameWithExtension(String name, String separator, String extension) {
        return name + separator + extension;
    }
}
