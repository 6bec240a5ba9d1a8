/*
 * Builds an ASF tag from a generic Tag. For each FieldKey, the code fetches that key's field list
 * from the tag, or from the tag's FallbackTag when the tag has none. Each field then becomes an
 * ASF field chosen by its type and name. The single static method keeps no state between calls,
 * and a fresh AsfTag is returned each time.
 */
package media.util;

// Moved aside from TimeFormatter (stays out of the build): a copy of a jaudiotagger-internal tag
// converter written against renamed types (media.tag.*) that jaudiotagger's public API lacks;
// nothing calls it.
import java.util.ArrayList;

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

public abstract class AsfTagConverter {
    public static AsfTag toAsfTag(Tag tag) {
        AsfTag asfTag = new AsfTag(true);
        for (int i = 0; i < FieldKey.values().length; i++) {
            FieldKey fieldKey = FieldKey.values()[i];
            // Lookups use the key's id. When a key is absent from the tag itself, the fallback
            // lookup needs a FallbackTag stored under TagKeys.FALLBACK; if there is none, the call
            // on null throws NullPointerException.
            TagFieldList tagFieldList = (TagFieldList) tag.lookup(fieldKey.id, TagFieldList.class);
            if (tagFieldList == null) {
                tagFieldList = (TagFieldList) ((FallbackTag) tag.lookup(TagKeys.FALLBACK, FallbackTag.class)).lookup(fieldKey.id, TagFieldList.class);
            }
            // A key with no list in either place adds nothing to the ASF tag.
            if (tagFieldList != null) {
                for (TagField tagField : (ArrayList<TagField>) tagFieldList.getFields()) {
                    AsfTagField asfTagField;
                    // Type 1 holds binary data such as pictures
                    if (tagField.type == 1) {
                        String coverName = AsfFieldKey.COVER_ART.getFieldName();
                        String name = tagField.name;
                        // Names are compared with equals, so case matters. A cover-art name gives
                        // a cover field and a banner-image name gives a banner field. Any other
                        // binary field stays a plain AsfTagField.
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
}
