/*
 * Checks the tag editor under Robolectric in three cases. Editing a song's tags writes them into
 * the file and reorders the songs list. A file the editor can't handle gets a message instead of
 * the editor. The player's album art action ends with a cropped image embedded as the cover. setUp
 * adds an AMR file beside the library's songs, registers the media and the playback service, and
 * starts the main activity. tags reads a file's tag back from disk with jaudiotagger, so the
 * assertions see what was written, not what the screen shows.
 */
package mp3.music.download.player.music.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import app.media.MediaStoreUtils;
import app.permission.PermissionUtils;
import app.playback.binder.PlayerFragment;
import mp3.music.download.player.music.search.R;
import songs.SongsFragment;
import testhost.Host;
import testhost.Ui;

/** Issue 13: the tag editor and the album art. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    MainActivity activity;
    File music;

    @Before
    public void setUp() throws Exception {
        shadowOf(Host.app()).grantPermissions(PermissionUtils.audioPermissions());
        music = Host.library(tmp.newFolder());
        // Six bytes with an AMR heading give a fourth row, "voice", which the editor refuses.
        Files.write(new File(music, "voice.amr").toPath(), "#!AMR\n".getBytes());
        Host.media(music);
        Host.bindable(MediaPlaybackService.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
    }

    static Tag tags(File f) throws Exception {
        return AudioFileIO.read(f).getTag();
    }

    @Test
    public void editingTitleAndArtistWritesTheFileAndUpdatesTheSongsList() throws Exception {
        RecyclerView rv = ((SongsFragment) Ui.tab(activity, 2)).recyclerView;
        assertEquals("Alpha;Beta;Gamma;voice;", Ui.rows(rv));
        // The editor opens filled from a.wav's current tags.
        Activity_EditTag editor = Ui.rowMenu(rv, 0, R.id.action_edittag, Activity_EditTag.class);
        assertEquals("Alpha", editor.titleView.getText().toString());
        assertEquals("Ann", editor.artistView.getText().toString());
        assertEquals("Rock", editor.genreView.getText().toString());
        editor.titleView.setText("Omega");
        editor.artistView.setText("Zed");
        editor.findViewById(R.id.btn_save).performClick();
        Ui.settle();
        // The checks below run only after the test clock has moved 1000 ms past the save.
        Host.advance(1000);

        assertEquals(editor.getString(R.string.tageditsuccess), ShadowToast.getTextOfLatestToast());
        Tag tag = tags(new File(music, "a.wav"));
        assertEquals("Omega", tag.getFirst(FieldKey.TITLE));
        assertEquals("Zed", tag.getFirst(FieldKey.ARTIST));
        // The album field was not edited, so it must keep its old value.
        assertEquals("First", tag.getFirst(FieldKey.ALBUM));
        // Renamed to Omega, the song moves from first to third place, in title order.
        assertEquals("Beta;Gamma;Omega;voice;", Ui.rows(rv));
    }

    @Test
    public void anUnsupportedFileGetsNoEditorButTheNotSupportedMessage() {
        RecyclerView rv = ((SongsFragment) Ui.tab(activity, 2)).recyclerView;
        rv.getChildAt(3).findViewById(R.id.img_menu).performClick();
        Ui.menu(R.id.action_edittag);
        // No activity was started, which shows the editor never opened.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(activity.getString(R.string.filenotsupport), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePlayersAlbumArtActionEmbedsACroppedImageAsTheCover() throws Exception {
        File image = tmp.newFile("cover.png");
        // A 64 by 48 PNG. The cover below comes out as JPEG, so the picked file is not embedded as
        // it is.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", image);
        File song = new File(music, "a.wav");
        assertNull(tags(song).getFirstArtwork());
        // Playing all songs from index 0 makes a.wav current, so the player's actions apply to it.
        MediaStoreUtils.playAll(activity, MediaStoreUtils.getAllSongIds(MediaStoreUtils.getAllSongsCursor(activity)), 0, false);
        Ui.settle();

        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.player_container);
        player.onSheetItem(PlayerFragment.albumart);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The album art action starts the cropper for a result with request code 112.
        assertEquals(112, crop.requestCode);
        Activity_edit_albumart cropper = Robolectric.buildActivity(Activity_edit_albumart.class, crop.intent).setup().get();
        // the image picker answers with the image file
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        cropper.findViewById(R.id.btn_save).performClick();

        // Saving in the cropper starts the tag editor. The artwork is found in the file only after
        // that editor is built and the clock is advanced.
        Intent edit = shadowOf(Host.app()).getNextStartedActivity();
        Robolectric.buildActivity(Activity_EditTag.class, edit).setup();
        Ui.settle();
        Host.advance(1000);
        Artwork art = tags(song).getFirstArtwork();
        assertNotNull(art);
        assertEquals("image/jpeg", art.getMimeType());
    }
}
