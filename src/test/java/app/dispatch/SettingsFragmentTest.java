/*
 * Robolectric tests that open the settings screen in MainActivity and use its preferences. Each
 * test clicks a preference row by its key and answers the dialog it opens. It then checks the
 * saved shared preference and what the rest of the app shows. Examples are the theme colour, the
 * library's tab order, the songs list under a minimum length, a licence page, and intents sent to
 * the system. The helpers find views and dialog fragments and press buttons. Every step is
 * followed by Host.pump() before assertions read the result.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ShapeDrawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.media.MediaStoreUtils;
import app.playback.InfoDialogFragment;
import app.playback.binder.LibraryFragment;
import com.alrivel.colorpick.ColorPickerDialog;
import com.alrivel.colorpick.ColorPreference;
import com.alrivel.colorpick.ColorSwatchView;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import songs.SongsFragment;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MainActivity main;
    SettingsFragment settings;

    /**
     * MediaStoreUtils.prefs is static and is cleared first, so an earlier test's value is not
     * reused. A media library is served from a fresh temporary folder, and the playback service is
     * made bindable. MainActivity then navigates to settings, and the fragment is read from
     * container_body.
     */
    @Before
    public void openSettings() throws Exception {
        MediaStoreUtils.prefs = null;
        Host.media(Host.library(tmp.newFolder()));
        Host.bindable(MediaPlaybackService.class);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.pump();
        main.startAction(R.id.nav_settings);
        Host.pump();
        settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * key is a string resource id whose text is the preference key.
     */
    private void click(int key) {
        settings.findPreference(main.getString(key)).performClick();
        Host.pump();
    }

    /**
     * Walks the view tree depth first and adds the view itself before its children. Views are
     * collected in layout order, and the same list is returned for chaining.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /**
     * Settings dialogs may be androidx or framework AlertDialogs, so both kinds are handled. Any
     * other Dialog fails the cast.
     */
    private static void ok(android.app.Dialog d) {
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        Host.pump();
    }

    /**
     * Returns the first fragment of the type that is attached to the activity's fragment manager.
     * If none is there, it fails with an AssertionError naming the class.
     */
    private DialogFragment shown(Class<? extends DialogFragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void primaryColourIsSavedAndRetintsTheApp() {
        click(R.string.key_primarycolor);
        ColorPickerDialog picker = (ColorPickerDialog) shown(ColorPickerDialog.class);
        ColorSwatchView swatch = null;
        for (ColorSwatchView s : find(picker.getDialog().getWindow().getDecorView(), ColorSwatchView.class, new ArrayList<>())) {
            if (s.color != MyApplication.themeColor) {
                swatch = s;
            }
        }
        swatch.performClick();
        Host.pump();

        assertEquals(swatch.color, PreferenceManager.getDefaultSharedPreferences(main).getInt(main.getString(R.string.key_primarycolor), 0));
        assertEquals(swatch.color, MyApplication.themeColor);
        ColorPreference row = settings.findPreference(main.getString(R.string.key_primarycolor));
        assertEquals(swatch.color, ((ShapeDrawable) row.colorView.getBackground()).getPaint().getColor());
    }

    @Test
    public void tabOrderIsSavedAndTheLibraryFollows() {
        click(R.string.key_tab_order);
        InfoDialogFragment dialog = (InfoDialogFragment) shown(InfoDialogFragment.class);
        // the songs tab (type 2) dragged to the front
        dialog.adapter.onItemMove(2, 0);
        dialog.getDialog().findViewById(R.id.ok_button).performClick();
        Host.pump();
        // Moving index 2 to index 0 shifts the first two entries right, so 0,1,2,... becomes
        // 2,0,1,3,4,5,6,7 across all eight tabs.
        assertEquals("2,0,1,3,4,5,6,7", PreferenceManager.getDefaultSharedPreferences(main).getString("key_dragordr", null));

        main.startAction(R.id.nav_library);
        Host.pump();
        LibraryFragment library = (LibraryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertEquals(main.getString(R.string.songs), library.pagerAdapter.getPageTitle(0));
        assertTrue(library.getChildFragmentManager().getFragments().get(0) instanceof SongsFragment);
    }

    @Test
    public void shortSongsDropOutOfTheSongsList() {
        click(R.string.key_excld_sec);
        DialogFragment dialog = shown(ThresholdDialogFragment.class);
        SeekBar bar = dialog.getDialog().findViewById(R.id.pref_seek);
        // one step of the bar's keys: 15 s
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ok(dialog.getDialog());
        assertEquals(15, PreferenceManager.getDefaultSharedPreferences(main).getInt(main.getString(R.string.key_excld_sec), 0));

        main.startAction(R.id.nav_library);
        Host.pump();
        LibraryFragment library = (LibraryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        ((androidx.viewpager2.widget.ViewPager2) library.getView().findViewById(R.id.pager)).setCurrentItem(2, false);
        Host.pump();
        SongsFragment songs = null;
        for (Fragment f : library.getChildFragmentManager().getFragments()) {
            if (f instanceof SongsFragment) {
                songs = (SongsFragment) f;
            }
        }
        Cursor c = songs.adapter.cursor;
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Gamma", c.getString(c.getColumnIndexOrThrow("title")));
    }

    @Test
    public void cancellingTheShortSongsBarKeepsTheSavedValueAndItsSummary() {
        click(R.string.key_excld_sec);
        DialogFragment dialog = shown(ThresholdDialogFragment.class);
        SeekBar bar = dialog.getDialog().findViewById(R.id.pref_seek);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.pump();
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(main).getInt(main.getString(R.string.key_excld_sec), -1));
        assertEquals(MediaStoreUtils.formatDuration(main, 0), settings.findPreference(main.getString(R.string.key_excld_sec)).getSummary());
    }

    @Test
    public void licencesShowTheBundledPage() throws Exception {
        click(R.string.key_license);
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = main.getAssets().open("licenses.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Apache License"));
        }
    }

    @Test
    public void batteryQuestionSwitchedOnIsAskedAtTheNextStart() {
        settings.findPreference("battery_per_appstart").performClick();
        Host.pump();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.pump();
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet"));
    }

    @Test
    public void backgroundPlayAsksTheSystem() {
        click(R.string.key_bg_play);
        ok(ShadowDialog.getLatestDialog());
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + main.getPackageName(), request.getDataString());
    }
}
