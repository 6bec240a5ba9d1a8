/*
 * Builds MP3 data from synthetic frames and checks SoundFile.create's frame scan and trim's byte
 * copy. frame sets a fixed header and writes a gain value bit by bit into the side information, so
 * frameGains shows which frames were counted. A "Xing" tag at byte 36 marks an info frame, which
 * the scan must not count.
 */
package mp3.music.download.player.music.search.cutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** The cutter's reading and cutting of MP3 frames, and the cases it refuses. */
public class SoundFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An MPEG-1 layer III frame, 128 kbit/s, 44.1 kHz, stereo (417 bytes), with a global_gain. */
    private static byte[] frame(int gain, String tag) throws IOException {
        byte[] f = new byte[417];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFB;
        f[2] = (byte) 0x90;
        // global_gain of the first granule, first channel: side info bit 20 + 21
        int bit = 4 * 8 + 41;
        // 32 header bits plus 41 side-info bits put the first gain bit at bit 73: byte 9, mask
        // 0x40. The loop writes the gain most significant bit first.
        for (int i = 0; i < 8; i++, bit++) {
            if ((gain >> (7 - i) & 1) != 0) {
                f[bit >> 3] |= (byte) (0x80 >> (bit & 7));
            }
        }
        if (tag != null) {
            System.arraycopy(tag.getBytes("ISO-8859-1"), 0, f, 36, 4);
        }
        return f;
    }

    @Test
    public void mp3FramesAreFoundPastTagsAndJunkAndCutByteExact() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // An ID3 header whose last size byte is 20, followed by 20 body bytes, so the first frame
        // starts at byte 30.
        b.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20});
        b.write(new byte[20]);
        b.write(frame(0, "Xing"));
        b.write(frame(100, null));
        // junk holding a false frame start
        b.write(new byte[]{1, (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0, 7});
        b.write(frame(200, null));
        b.write(frame(50, null));
        File mp3 = tmp.newFile("song.mp3");
        Files.write(mp3.toPath(), b.toByteArray());

        SoundFile s = SoundFile.create(mp3.getPath(), null);
        // The tag, the Xing frame and the junk are all skipped, leaving three frames with gains
        // 100, 200 and 50.
        assertEquals(3, s.numFrames);
        assertArrayEquals(new int[]{100, 200, 50}, Arrays.copyOf(s.frameGains, 3));
        assertEquals(44100, s.sampleRate);

        File out = new File(tmp.getRoot(), "cut.mp3");
        // Frames 1 and 2, with gains 200 and 50, come out as 834 bytes, twice 417, with nothing
        // from the tag or the junk.
        s.trim(out, 1, 2);
        byte[] expected = new byte[834];
        System.arraycopy(frame(200, null), 0, expected, 0, 417);
        System.arraycopy(frame(50, null), 0, expected, 417, 417);
        assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void otherFormatsStoppedReadsAndEmptyRangesAreRefused() throws Exception {
        File txt = tmp.newFile("notes.txt");
        assertNull(SoundFile.create(txt.getPath(), null));

        File mp3 = tmp.newFile("long.mp3");
        byte[] one = frame(10, null);
        // 400 copies of one frame make 166800 bytes.
        byte[] d = new byte[one.length * 400];
        for (int i = 0; i < 400; i++) {
            System.arraycopy(one, 0, d, i * one.length, one.length);
        }
        Files.write(mp3.toPath(), d);
        // A progress listener that answers false stops the read, and create returns null.
        assertNull(SoundFile.create(mp3.getPath(), fraction -> false));

        SoundFile s = SoundFile.create(mp3.getPath(), null);
        // The file holds frames 0 to 399, so a range starting at 400 selects nothing and trim
        // throws.
        assertThrows(IOException.class, () -> s.trim(new File(tmp.getRoot(), "x.mp3"), 400, 5));
    }
}
