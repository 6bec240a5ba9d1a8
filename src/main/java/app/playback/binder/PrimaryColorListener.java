/*
 * Saves a color chosen in the picker as the primary color preference, derives a lighter secondary
 * color from it and saves that as well, then posts ClearCacheTask(2) half a second later.
 */
package app.playback.binder;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;

// Color picker callback: stores the chosen primary color and a derived secondary color.
public final class PrimaryColorListener implements com.alrivel.colorpick.OnColorSelectedListener {

    public final MainActivity activity;

    public PrimaryColorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onColorSelected(int color) {
        MainActivity act = activity;
        // commit writes synchronously, so both colors are stored before the delayed task is
        // posted.
        act.prefs.edit().putInt(act.getString(R.string.key_primarycolor), color).commit();
        // Derive secondary color: brighten the primary by 20%
        int secondaryColor;
        SharedPreferences.Editor prefsEditor = act.prefs.edit();
        String secondaryKey = act.getString(R.string.key_secondarycolor);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Each channel grows by 20% and is capped at 255, and alpha is unchanged. Example: 100
        // becomes 120, 220 becomes 264 and is capped to 255, and 0 stays 0, so black stays black.
        r = (int) Math.min(r + 0.2D * r, 255);
        g = (int) Math.min(g + 0.2D * g, 255);
        b = (int) Math.min(b + 0.2D * b, 255);
        secondaryColor = Color.argb(Color.alpha(color), r, g, b);
        prefsEditor.putInt(secondaryKey, secondaryColor).commit();
        new Handler().postDelayed(new ClearCacheTask(2), 500);
    }
}
