/*
 * Work that MainActivity schedules as runnables, one action per mode. Mode 0 queries the audio
 * library with a selection built from the duration and music-only settings, then hands the
 * collected ids to MediaStoreUtils.playAll. Mode 1 sets up the mini player, mode 2 clears
 * scanPending, and any other mode handles first-launch setup. Mode 1 and the default mode check
 * isFinishing, so a runnable that fires while the activity is closing does nothing.
 */
package app.playback.binder;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Random;

import app.media.MediaStoreUtils;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;

// Runnables posted by MainActivity; mode selects the action.
public final class MainActionRunnable implements Runnable {

    public final int mode;
    public final MainActivity activity;

    public MainActionRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity act = activity;
        switch (mode) {

            // Play all songs, starting at a random track.
            case 0: {
                MainActivity mainAct = activity;
                int minDuration = MediaStoreUtils.getExcludedDurationMs(mainAct);
                StringBuilder where = new StringBuilder();
                boolean added = false;
                // The added flag tells appendExcludeFilter whether the builder already holds a
                // clause. Example: a 30000 ms minimum with music-only on gives is_music != 0 AND
                // duration > 30000.
                if (minDuration > 0) {
                    if (MediaStoreUtils.isShowMusicOnly(mainAct)) {
                        where.append("is_music != 0 AND duration > " + minDuration);
                    } else {
                        where.append("duration > " + minDuration);
                    }
                    added = true;
                } else {
                    if (MediaStoreUtils.isShowMusicOnly(mainAct)) {
                        where.append("is_music != 0");
                        added = true;
                    }
                }
                MediaStoreUtils.appendExcludeFilter(mainAct, where, added);
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Only the _id column is requested, because playAll takes ids.
                Cursor cur = MediaStoreUtils.query(mainAct, uri, new String[]{"_id"}, where.toString(), null, null);
                long[] res;
                // An empty or failed query yields null and nothing is played.
                if (cur == null || cur.getCount() == 0) {
                    if (cur != null) {
                        cur.close();
                    }
                    res = null;
                } else {
                    try {
                        int count = cur.getCount();
                        res = new long[count];
                        for (int i = 0; i < count; i++) {
                            // moveToNext starts from the position before the first row, so row i
                            // lands in res[i].
                            cur.moveToNext();
                            res[i] = cur.getLong(0);
                        }
                    } finally {
                        cur.close();
                    }
                }
                if (res != null) {
                    try {
                        // An empty cursor already gave null, so length is at least 1 here and
                        // nextInt picks a start from 0 to length minus 1; for 5 ids that is one of
                        // 0 to 4.
                        int index = res.length <= 0 ? 0 : new Random().nextInt(res.length);
                        MediaStoreUtils.playAll(act, res, index, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

            // Set up the mini player while the activity is still alive.
            case 1: {
                MainActivity transferAct = activity;
                if (!transferAct.isFinishing()) {
                    MediaStoreUtils.updateMiniPlayer(transferAct, transferAct.miniPlayer, transferAct.miniPlayerContainer, transferAct.slidingPanel);
                    // Set only after updateMiniPlayer returns, so code that reads the flag sees a
                    // finished setup.
                    transferAct.miniPlayerReady = true;
                }
                return;
            }

            // Clear the scan-pending flag.
            case 2: {
                MainActivity scanAct = activity;
                scanAct.scanPending = false;
                return;
            }

            // First run: add a home-screen shortcut.
            default: {
                MainActivity shortcutAct = activity;
                if (!shortcutAct.isFinishing()) {
                    shortcutAct.onFirstLaunch();
                    try {
                        // Uses the launcher's install-shortcut broadcast, with duplicate false
                        // asking for no second icon. Exceptions are caught so that the preference
                        // below is still written.
                        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        shortcut.putExtra("android.intent.extra.shortcut.NAME", shortcutAct.getString(R.string.app_name));
                        shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                                android.content.Intent.ShortcutIconResource.fromContext(shortcutAct.getApplicationContext(), R.drawable.ic_launcher));
                        shortcut.putExtra("android.intent.extra.shortcut.INTENT",
                                new Intent(shortcutAct.getApplicationContext(), MainActivity.class));
                        shortcut.putExtra("duplicate", false);
                        shortcutAct.sendBroadcast(shortcut);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Written whether or not the broadcast threw, but only when the activity is
                    // not finishing.
                    shortcutAct.prefs.edit().putBoolean("firsttime", false).apply();
                }
            }
        }
    }
}
