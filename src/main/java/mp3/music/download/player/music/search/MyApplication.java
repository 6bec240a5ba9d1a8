package mp3.music.download.player.music.search;

import android.app.Application;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Calendar;

import app.server.FileCleaner;

/**
 * The application: the app-wide singleton, the theme colours read from the settings, the tab
 * order, the sleep-timer time and the video list handed from a list screen to the video player.
 */
public class MyApplication extends Application {

    public static MyApplication instance;
    // primary colour (pref key_primarycolor) and secondary colour (pref key_secondarycolor)
    public static int themeColor;
    public static int accentColor;
    // time the sleep timer fires at; null while no timer is set
    public static Calendar sleepTime;
    public static int appState;

    // the videos handed to VideoActivity / the floating player
    public ArrayList playlist;
    public FileCleaner fileCleaner;
    public boolean useService;
    public boolean floatingVideoActive;

    @Override
    public void onCreate() {
        super.onCreate();
        // getTabOrder reads the settings through instance, so it must be set before anything calls
        // that method.
        instance = this;
        loadColors();
        // ImageLoader refuses to load anything until it is initialised, so this runs before any
        // screen uses it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // With priority 1, onMessageEvent gets "thmclr" before main-thread subscribers of the
        // default priority 0.
        EventBus.getDefault().register(this);
    }

    /** Reads both theme colours from the settings; the secondary one defaults to the accent colour. */
    public void loadColors() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        themeColor = prefs.getInt(getString(R.string.key_primarycolor), ContextCompat.getColor(this, R.color.colorPrimary));
        accentColor = prefs.getInt(getString(R.string.key_secondarycolor), ContextCompat.getColor(this, R.color.colorAccent));
    }

    /** "thmclr" is posted after a colour setting changes; the colours are read again before the screens apply them. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onMessageEvent(String event) {
        if ("thmclr".equals(event)) {
            loadColors();
        }
    }

    /**
     * The library tab types in the order the user saved ("2,0,1" in pref key_dragordr, written by
     * OrderSaveClickListener); by default the types 0 to 7 of LibraryPagerAdapter.
     */
    public static int[] getTabOrder() {
        // A null or empty value gives the default order; any other value must be a comma list of
        // whole numbers.
        String saved = PreferenceManager.getDefaultSharedPreferences(instance).getString("key_dragordr", null);
        if (saved == null || saved.isEmpty()) {
            return new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        }
        // For example "2, 0, 1" gives {2, 0, 1}. The result has as many entries as were saved, not
        // always eight.
        String[] parts = saved.split(",");
        int[] order = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A part that is not a number, such as the empty part in "2,,1", throws
            // NumberFormatException.
            order[i] = Integer.parseInt(parts[i].trim());
        }
        return order;
    }
}
