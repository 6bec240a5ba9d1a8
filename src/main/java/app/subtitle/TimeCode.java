package app.subtitle;

/**
 * A caption time in ms, read from the time code format that a parser names:
 * "hh:mm:ss,ms" (SRT), "h:mm:ss.cs" (SSA/ASS), "h:m:s:f/fps" (EBU-STL, SCC), "ms" (SAMI) or ""
 * (TTML, which sets millis itself).
 */
public class TimeCode {
    public int millis;

    /**
     * An unrecognised format leaves millis at 0. A malformed value throws.
     */
    public TimeCode(String format, String value) {
        if (format.equalsIgnoreCase("hh:mm:ss,ms")) {
            String[] hms = value.trim().split(":");
            // The milliseconds may follow either ',' or '.'. For example, "01:02:03,456" gives
            // 3723456.
            String[] sms = hms[2].split("[,.]");
            millis = Integer.parseInt(hms[0].trim()) * 3600000 + Integer.parseInt(hms[1]) * 60000
                    + Integer.parseInt(sms[0]) * 1000 + Integer.parseInt(sms[1].trim());
        } else if (format.equalsIgnoreCase("h:mm:ss.cs")) {
            String[] hms = value.trim().split(":");
            String[] scs = hms[2].split("\\.");
            // Centiseconds are multiplied by 10, so "0:00:01.50" gives 1500.
            millis = Integer.parseInt(hms[0]) * 3600000 + Integer.parseInt(hms[1]) * 60000
                    + Integer.parseInt(scs[0]) * 1000 + Integer.parseInt(scs[1]) * 10;
        } else if (format.equalsIgnoreCase("h:m:s:f/fps")) {
            String[] codeFps = value.trim().split("/");
            float fps = Float.parseFloat(codeFps[1]);
            // drop-frame SCC codes separate the frames with ';'
            String[] hmsf = codeFps[0].split("[:;]");
            // Frames are converted through fps. For example, "00:00:01:15/30" gives 1000 +
            // 15*1000/30 = 1500.
            millis = Integer.parseInt(hmsf[0]) * 3600000 + Integer.parseInt(hmsf[1]) * 60000
                    + Integer.parseInt(hmsf[2]) * 1000 + (int) (Integer.parseInt(hmsf[3]) * 1000 / fps);
        } else if (format.equalsIgnoreCase("ms")) {
            millis = Integer.parseInt(value.trim());
        }
    }
}
