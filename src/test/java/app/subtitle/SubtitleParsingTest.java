/*
 * Feeds small SRT, ASS and SCC files from a temporary folder through the three parsers and checks
 * each caption's start, end and text. The file helper writes the text as UTF-8 and opens it as a
 * stream for the parser. assertCaption looks a caption up by its start time in milliseconds, so
 * every caption in a document is keyed by where it begins.
 */
package app.subtitle;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.MediaIdUtils;
import app.util2.PermissionUtils;

public class SubtitleParsingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileInputStream file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return new FileInputStream(f);
    }

    /**
     * A start time with no caption leaves c null, and the test fails on the next line.
     */
    private static void assertCaption(SubtitleDocument doc, int start, int end, String text) {
        Caption c = doc.captions.get(start);
        assertEquals(start, c.start.millis);
        assertEquals(end, c.end.millis);
        assertEquals(text, c.text);
    }

    @Test
    public void srtGivesItsCaptionsAndTimes() throws Exception {
        // The text opens with a byte order mark, which the parser must skip or the first block is
        // lost. Each SRT text line comes back followed by "<br />". The second start,
        // 01:02:03,004, is 3600000 + 120000 + 3000 + 4 = 3723004 ms.
        SubtitleDocument doc = PermissionUtils.parseSrt(file("a.srt", "\ufeff1\n00:00:01,500 --> 00:00:03,250\nHello\nthere\n\n"
                + "2\n01:02:03,004 --> 01:02:04,000\nBye\n\n"), "UTF-8");
        assertEquals(2, doc.captions.size());
        assertCaption(doc, 1500, 3250, "Hello<br />there<br />");
        assertCaption(doc, 3723004, 3724000, "Bye<br />");
    }

    @Test
    public void assGivesItsCaptionsTimesAndStyles() throws Exception {
        // ASS times count hundredths of a second, so 0:00:01.50 is 1500 ms. Brace override blocks
        // are dropped and \N becomes a line break. The comma in "Bye, now" stays because Text is
        // the last field.
        SubtitleDocument doc = MediaIdUtils.parseSsaFile(file("a.ass", "[Script Info]\nScript Type: v4.00+\n\n"
                + "[V4+ Styles]\nFormat: Name, Fontname, Fontsize, PrimaryColour\nStyle: Main,Arial,20,&H0000FF00\n\n"
                + "[Events]\nFormat: Layer, Start, End, Style, Text\n"
                + "Dialogue: 0,0:00:01.50,0:00:03.00,Main,{\\b1}Hello{\\b0}\\Nthere\n"
                + "Dialogue: 0,1:00:04.00,1:00:05.25,Main,Bye, now\n"), null);
        assertEquals(2, doc.captions.size());
        assertCaption(doc, 1500, 3000, "Hello<br />there");
        assertCaption(doc, 3604000, 3605250, "Bye, now");
        assertEquals("Main", doc.captions.get(1500).style.name);
        assertEquals("Arial", doc.captions.get(1500).style.fontName);
    }

    @Test
    public void sccGivesItsPopOnCaptionsAndTimes() throws Exception {
        // Each caption runs from its own timecode to the next line's timecode. 00:00:03:15 gives
        // 3500 ms, so frame 15 counts as half a second.
        SubtitleDocument doc = MediaIdUtils.parseScc(file("a.scc", "Scenarist_SCC V1.0\n\n"
                + "00:00:01:00\t9420 9420 9470 9470 4869 2121 942f 942f\n\n"
                + "00:00:03:15\t942c 942c\n\n"
                + "00:00:04:00\t9420 9420 9470 9470 4279 6521 942f 942f\n\n"
                + "00:00:06:00\t942c 942c\n"), null);
        assertEquals(2, doc.captions.size());
        assertCaption(doc, 1000, 3500, "Hi!!");
        assertCaption(doc, 4000, 6000, "Bye!");
    }
}
