/*
 * Turns a signed millisecond duration into a clock string: "H:MM:SS" once it reaches an hour,
 * otherwise "M:SS". Any remainder below one second is dropped, and negative input gets a leading
 * minus.
 */
package media.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public abstract class TimeFormatter {
    public static String formatDuration(long millis) {
        StringBuilder sb;
        StringBuilder sb2;
        String sign = millis < 0 ? "-" : "";
        // Example: 3723500 ms gives 3723 s, so seconds 3, minutes 2 and hours 1, which formats as
        // "1:02:03". An input of 61000 gives "1:01".
        long totalSeconds = Math.abs(millis) / 1000;
        int seconds = (int) (totalSeconds % 60);
        long totalMinutes = totalSeconds / 60;
        int minutes = (int) (totalMinutes % 60);
        long hours = totalMinutes / 60;
        // The US locale keeps the digits ASCII whatever the device locale is, and the "00" pattern
        // pads minutes and seconds to two digits.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        decimalFormat.applyPattern("00");
        if (hours > 0) {
            sb = new StringBuilder();
            sb.append(sign);
            sb.append((int) hours);
            sb.append(":");
            sb.append(decimalFormat.format(minutes));
            sb.append(":");
            sb2 = new StringBuilder();
            sb2.append(decimalFormat.format(seconds));
            sb2.append("");
        } else {
            sb = new StringBuilder();
            sb.append(sign);
            sb.append(minutes);
            sb.append(":");
            sb2 = new StringBuilder();
            sb2.append(decimalFormat.format(seconds));
            sb2.append("");
        }
        sb.append(sb2.toString());
        return sb.toString();
    }
}
