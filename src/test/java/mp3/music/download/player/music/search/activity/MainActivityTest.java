/*
 * Starts the phone's MainActivity over a generated media library and checks how it launches: the
 * song list, drawer navigation and back, the permission request, first launch, autoshuffle intents
 * and the sliding player panel. setUp clears the static service references, marks first launch as
 * done, grants the audio permissions and registers the playback service as bindable. Tests that
 * need another starting state undo one of these before they start. start builds the library and
 * the activity and pumps so binding and loading finish. Screens are checked as text through texts,
 * which walks the view tree.
 */
package mp3.music.download.player.music.search.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import aby.slidinguu.panel.PanelState;
import app.media.MediaStoreUtils;
import app.permission.PermissionUtils;
import app.playback.binder.LibraryFragment;
import mp3.music.download.player.music.search.R;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        MainActivity.playbackService = null;
        MediaStoreUtils.playbackService = null;
        // Setting "firsttime" to false skips the first-launch sheet and shortcut;
        // firstLaunchOffersBackgroundPlayAndAShortcut removes the key to get them.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("firsttime", false).commit();
        shadowOf(Host.app()).grantPermissions(PermissionUtils.audioPermissions());
        Host.bindable(MediaPlaybackService.class);
    }

    /**
     * The library is built in a fresh temporary folder on each call; a null intent gives the
     * activity its default launch.
     */
    MainActivity start(Intent intent) throws Exception {
        Host.media(Host.library(tmp.newFolder()));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.pump();
        return a;
    }

    /** All texts under a view, in order, each followed by ';'. */
    static String texts(View v) {
        // A TextView ends the walk with its own text, and groups are walked depth first in child
        // order, so a title "Songs" above a row "Alpha" gives "Songs;Alpha;".
        if (v instanceof TextView) return ((TextView) v).getText() + ";";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void startShowsTheSongsOfTheFolder() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("savedpos", 2).commit();
        MainActivity a = start(null);
        String screen = texts(a.findViewById(R.id.container_body));
        // The ';' ends each text, so "Alpha;" matches a text ending in Alpha but not "Alphabet;".
        assertTrue(screen, screen.contains("Songs;"));
        assertTrue(screen, screen.contains("Alpha;") && screen.contains("Beta;") && screen.contains("Gamma;"));
        // The static playbackService is set once the activity has bound the service.
        assertNotNull(MainActivity.playbackService);
    }

    @Test
    public void drawerRowOpensItsScreenAndBackReturnsToTheLibrary() throws Exception {
        MainActivity a = start(null);
        a.drawerLayout.openDrawer(GravityCompat.START);
        Host.pump();
        RecyclerView rows = a.drawerFragment.recyclerView;
        // The fourth drawer row is the Playlist entry, checked by its title before it is tapped.
        View row = rows.getChildAt(3);
        assertEquals("Playlist", ((TextView) row.findViewById(R.id.title)).getText().toString());
        long t = SystemClock.uptimeMillis();
        // The tap is replayed as down and up 50 ms apart at x 20, 10 px below the row top in the
        // RecyclerView's coordinates; advancing 400 ms lets the click and the drawer closing run.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, row.getTop() + 10, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, row.getTop() + 10, 0));
        Host.advance(400);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof app.ui.adapter2.AlbumFragment);
        assertEquals("Playlist", a.getSupportActionBar().getTitle().toString());
        assertFalse(a.drawerLayout.isDrawerOpen(GravityCompat.START));
        a.startAction(R.id.nav_settings);
        Host.pump();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof app.dispatch.SettingsFragment);
        assertEquals(a.getString(R.string.nav_settings), a.getSupportActionBar().getTitle().toString());
        // Back from settings returns to the library, not to the Playlist screen opened before it,
        // and restores the app name as the title.
        a.onBackPressed();
        Host.pump();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof LibraryFragment);
        assertEquals(a.getString(R.string.app_name), a.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void withoutPermissionItAsksFirstAndReloadsOnceGranted() throws Exception {
        // Permissions are denied here, undoing the grant from setUp, and no library exists yet.
        shadowOf(Host.app()).denyPermissions(PermissionUtils.audioPermissions());
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("savedpos", 2).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.pump();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(PermissionUtils.REQUEST_CODE, asked.requestCode);
        assertFalse(texts(a.findViewById(R.id.container_body)).contains("Alpha;"));
        // Granted: the songs the media store now shows appear.
        Host.media(Host.library(tmp.newFolder()));
        shadowOf(Host.app()).grantPermissions(asked.requestedPermissions);
        // The result callback is called by hand with the grant, as the system would call it after
        // the dialog; it must reload and show the library created after the denial.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.pump();
        assertTrue(texts(a.findViewById(R.id.container_body)).contains("Alpha;"));
    }

    @Test
    public void firstLaunchOffersBackgroundPlayAndAShortcut() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().remove("firsttime").commit();
        MainActivity a = start(null);
        // The first-launch sheet is found by its fragment tag.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet"));
        boolean shortcut = false;
        // Any of the recorded broadcasts may be the launcher's shortcut request, so all of them
        // are scanned.
        for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
        }
        assertTrue(shortcut);
        // getBoolean would return the default true if the key were missing, so false proves the
        // activity wrote it back.
        assertFalse(a.prefs.getBoolean("firsttime", true));
    }

    @Test
    public void autoshuffleIntentStartsPlayback() throws Exception {
        // The extra is the string "true", not a boolean.
        MainActivity a = start(new Intent(Host.app(), MainActivity.class).putExtra("autoshuffle", "true"));
        assertTrue(MainActivity.playbackService.isPlaying());
        String title = ((TextView) a.miniPlayer.findViewById(R.id.title)).getText().toString();
        // Shuffle picks the track, so any of the three titles passes.
        assertTrue(title, title.matches("Alpha|Beta|Gamma"));
    }

    @Test
    public void miniPlayerOpensThePanelAndBackClosesIt() throws Exception {
        // This test needs the controller for newIntent and recreate, so it builds the activity
        // itself instead of using start.
        Host.media(Host.library(tmp.newFolder()));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Host.pump();
        MainActivity a = c.get();
        // With nothing playing, the panel has zero height.
        assertEquals(0, a.slidingPanel.panelHeight);
        // A media button while the app runs (singleTop): the shuffle starts at once.
        c.newIntent(new Intent(Host.app(), MainActivity.class).putExtra("autoshuffle", "true"));
        Host.pump();
        // Once a track plays, the panel gets a height and the mini player shows.
        assertTrue(a.slidingPanel.panelHeight > 0);
        a.miniPlayer.performClick();
        // Advancing 500 ms lets the panel reach its end state before it is read.
        Host.advance(500);
        assertEquals(PanelState.EXPANDED, a.slidingPanel.state);
        // The expanded state must survive recreation, so it is saved and restored along with the
        // activity.
        c.recreate();
        Host.pump();
        a = c.get();
        assertEquals(PanelState.EXPANDED, a.slidingPanel.state);
        // Back collapses the open panel instead of leaving the screen.
        a.onBackPressed();
        Host.advance(500);
        assertEquals(PanelState.COLLAPSED, a.slidingPanel.state);
    }
}
