package testhost;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Small video files for tests: an MP4 whose movie header (mvhd) gives its length. */
public final class Videos {
    private Videos() {
    }

    /**
     * With a time scale of 1000 the duration counts milliseconds, so 5000 gives a 5-second file.
     */
    public static File mp4(File dir, String name, int millis) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            // ftyp box: 4 size + 4 "ftyp" + 4 "isom" + 4 minor version = 16 bytes.
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0);
            // moov size: its own 8-byte header plus the 108-byte mvhd.
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            // mvhd: 8 header + 4 version/flags + 4 x 4 fields + 80 = 108 bytes.
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);          // version, flags
            out.writeInt(0);          // creation
            out.writeInt(0);          // modification
            out.writeInt(1000);       // time scale
            out.writeInt(millis);     // duration
            out.write(new byte[80]);  // rate .. next track id
        }
        return f;
    }
}
