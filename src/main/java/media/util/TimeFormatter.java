package media.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.jaudiotagger.tag.asf.AsfFieldKey;
import org.jaudiotagger.tag.asf.AsfTag;
import org.jaudiotagger.tag.asf.AsfTagBannerField;
import org.jaudiotagger.tag.asf.AsfTagCoverField;
import org.jaudiotagger.tag.asf.AsfTagField;
import org.jaudiotagger.tag.asf.AsfTagTextField;

import media.tag.FallbackTag;
import media.tag.FieldKey;
import media.tag.Tag;
import media.tag.TagFieldList;
import media.tag.TagField;
import media.tag.TagKeys;

public abstract class TimeFormatter {
    /**
     * Copies the fields of every FieldKey into a new AsfTag. Keys the tag lacks are looked up in
     * its FallbackTag, which must be present under TagKeys.FALLBACK.
     */
    public static AsfTag toAsfTag(Tag tag) {
        AsfTag asfTag = new AsfTag(true);
        for (int i = 0; i < FieldKey.values().length; i++) {
            FieldKey fieldKey = FieldKey.values()[i];
            TagFieldList tagFieldList = (TagFieldList) tag.lookup(fieldKey.id, TagFieldList.class);
            if (tagFieldList == null) {
                tagFieldList = (TagFieldList) ((FallbackTag) tag.lookup(TagKeys.FALLBACK, FallbackTag.class)).lookup(fieldKey.id, TagFieldList.class);
            }
            if (tagFieldList != null) {
                for (TagField tagField : (ArrayList<TagField>) tagFieldList.getFields()) {
                    AsfTagField asfTagField;
                    // Type 1 holds binary data such as pictures
                    if (tagField.type == 1) {
                        String coverName = AsfFieldKey.COVER_ART.getFieldName();
                        String name = tagField.name;
                        // Binary fields become cover or banner fields by their name; any other
                        // name becomes a plain field.
                        asfTagField = name.equals(coverName) ? new AsfTagCoverField(tagField)
                                : name.equals(AsfFieldKey.BANNER_IMAGE.getFieldName()) ? new AsfTagBannerField(tagField)
                                : new AsfTagField(tagField);
                    } else {
                        asfTagField = new AsfTagTextField(tagField);
                    }
                    asfTag.addField(asfTagField);
                }
            }
        }
        return asfTag;
    }

    /**
     * Formats milliseconds as [-]H:MM:SS, or [-]M:SS under an hour, truncating the sub-second
     * part. For example, 3725000 gives 1:02:05 and -59999 gives -0:59.
     */
    public static String formatDuration(long millis) {
        StringBuilder sb;
        StringBuilder sb2;
        String sign = millis < 0 ? "-" : "";
        long totalSeconds = Math.abs(millis) / 1000;
        int seconds = (int) (totalSeconds % 60);
        long totalMinutes = totalSeconds / 60;
        int minutes = (int) (totalMinutes % 60);
        long hours = totalMinutes / 60;
        // Locale.US keeps ASCII digits whatever the device locale is. Pattern 00 pads to two
        // digits.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        decimalFormat.applyPattern("00");
        if (hours > 0) {
            sb = new StringBuilder();
            sb.append(sign);
            // Hours are neither padded nor wrapped into days.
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
