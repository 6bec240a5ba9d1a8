package app.subtitle;

import java.util.HashMap;
import java.util.Locale;

/**
 * A named caption style. Colours are eight hex digits, RRGGBBAA.
 */
public class CaptionStyle {
    /** Numbers the generated names of styles that have none ("default0", "default1"...). */
    public static int counter;

    /**
     * Keys are lower case, and values are RRGGBB with an "ff" alpha added, so every named colour
     * is opaque.
     */
    private static final HashMap<String, String> NAMED = new HashMap<>();

    static {
        String[] pairs = {"black", "000000", "silver", "c0c0c0", "gray", "808080", "white", "ffffff",
                "maroon", "800000", "red", "ff0000", "purple", "800080", "fuchsia", "ff00ff",
                "magenta", "ff00ff", "green", "008000", "lime", "00ff00", "olive", "808000",
                "yellow", "ffff00", "navy", "000080", "blue", "0000ff", "teal", "008080",
                "aqua", "00ffff", "cyan", "00ffff"};
        // For example, "red" is stored as "ff0000ff".
        for (int i = 0; i < pairs.length; i += 2) NAMED.put(pairs[i], pairs[i + 1] + "ff");
    }

    public String name;
    public String fontName = "";
    public String fontSize = "";
    /**
     * By default the text is opaque white on a fully transparent background.
     */
    public String color = "ffffffff";
    public String backColor = "00000000";
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public String alignment = "bottom-center";

    public CaptionStyle(String name) {
        this.name = name;
    }

    /** A copy of base (when there is one) under a new name. */
    public CaptionStyle(String name, CaptionStyle base) {
        this.name = name;
        if (base != null) {
            fontName = base.fontName;
            fontSize = base.fontSize;
            color = base.color;
            backColor = base.backColor;
            bold = base.bold;
            italic = base.italic;
            underline = base.underline;
            alignment = base.alignment;
        }
    }

    /**
     * Converts a colour given in one of the subtitle formats ("name", "&HBBGGRR", "&HAABBGGRR",
     * "decimalCodedBBGGRR", "decimalCodedAABBGGRR") to RRGGBBAA; null for an unknown colour name.
     * SSA alpha counts transparency (00 = opaque), so it is inverted.
     */
    public static String colorOf(String format, String value) {
        // Only an unknown name gives null. Malformed hex or decimal input throws instead.
        if (format.equalsIgnoreCase("name")) {
            return NAMED.get(value.trim().toLowerCase(Locale.ROOT));
        }
        String hex;
        // The value is expected to begin with a two-character prefix, which is cut off.
        if (format.startsWith("&H")) {
            hex = value.trim().substring(2);
        } else {
            // Decimal values are turned into hex first. For example, "255" becomes "ff".
            hex = Long.toHexString(Long.parseLong(value.trim()));
        }
        boolean withAlpha = format.contains("AA");
        // The hex is left-padded with zeros to 6 or 8 digits, so "ff" becomes "0000ff". Longer
        // input is not cut, and only its last six digits are read as the colour.
        hex = String.format("%" + (withAlpha ? 8 : 6) + "s", hex).replace(' ', '0');
        String bbggrr = hex.substring(hex.length() - 6);
        // BBGGRR is reordered to RRGGBB, so "0000ff" becomes "ff0000".
        String rgb = bbggrr.substring(4, 6) + bbggrr.substring(2, 4) + bbggrr.substring(0, 2);
        // For example, "&H80FF0000" in &HAABBGGRR gives RGB "0000ff" and alpha 255 - 0x80 = 0x7f,
        // so the result is "0000ff7f".
        int alpha = withAlpha ? 255 - Integer.parseInt(hex.substring(0, 2), 16) : 255;
        return (rgb + String.format("%02x", alpha)).toLowerCase(Locale.ROOT);
    }
}
