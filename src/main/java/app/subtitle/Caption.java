package app.subtitle;

/**
 * One caption: shown from start to end, its text in simple HTML (lines joined with "<br />").
 */
public class Caption {
    public CaptionStyle style;
    public TimeCode start;
    public TimeCode end;
    /**
     * The text is never null, so a caption without text shows as empty.
     */
    public String text = "";
}
