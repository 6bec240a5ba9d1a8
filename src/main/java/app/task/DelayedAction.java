/*
 * Carries out one of several deferred UI and playback actions, chosen by kind, with target and
 * payload cast to the types that kind expects. Kind 2 plays a cursor's songs from a random
 * position, kind 3 swaps the main fragment, kind 4 opens the add-to-playlist dialog, and any other
 * kind moves subtitle display to the current player position. The subtitle path reads and updates
 * the SubtitleSync's current and last keys, and posts the caption text as a message to its
 * handler.
 */
package app.task;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;

import androidx.fragment.app.FragmentTransaction;

import app.media.AppUtils;
import app.media.MediaStoreUtils;
import app.player.MediaPlayerHost;
import app.playback.binder.MainClickListener;
import app.playback.binder.MessageHandler;
import app.playlist.PlaylistHelper;
import app.subtitle.Caption;
import app.subtitle.SubtitleDocument;
import app.subtitle.SubtitleSync;
import app.base.BaseFragment;
import songs.SongsFragment;

import aby.slidinguu.panel.ClickHandler;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;

import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Random;

public final class DelayedAction implements Runnable {
    /**
     * Selects the branch in run. A kind that does not match the objects passed makes the casts of
     * target and payload fail.
     */
    public final int kind;
    public final Object target;
    public Object payload;

    public DelayedAction(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                Cursor cursor = (Cursor) payload;
                ClickHandler clickHandler = (ClickHandler) target;

                    // Any failure is printed and dropped, so the action ends quietly.
                    try {
                        Context context = ((SongsFragment)clickHandler.target).getContext();
                        ((SongsFragment)clickHandler.target).getContext();
                        long[] values = MediaStoreUtils.getAllSongIds(cursor);
                        int total = cursor.getCount();
                        int shadowColor = AppUtils.SHADOW_COLOR;
                        int idx;
                        // An empty cursor starts at index 0, because nextInt needs a positive
                        // bound. Otherwise the index is uniform from 0 to total minus 1, for
                        // example 0 to 9 for ten songs.
                        if (total <= 0) {
                            idx = 0;
                        } else {
                            idx = new Random().nextInt(total);
                        }

                        MediaStoreUtils.playAll(context, values, idx, false);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                return;
            }
        case 3: {
                MainActivity  activity = (MainActivity) target;
                // A finishing activity is left alone. Otherwise the replace is committed while
                // allowing state loss, so it does not throw after the state is saved.
                if (!activity.isFinishing()) {
                    try {
                        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container_body, (BaseFragment) payload, "myfragmenttag");
                        fragmentTransaction.commitAllowingStateLoss();
                        activity.getSupportActionBar().setTitle(activity.title);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 4:{
                MainClickListener mainClickListener = (MainClickListener)this.target;

                long[] longs;
                longs = (long[])payload;
                PlaylistHelper.showAddDialog(mainClickListener.activity, longs);
                return;
            }
        default: {
            SubtitleSync subtitleSync = (SubtitleSync) this.target;
            MediaPlayerHost mediaPlayer = (MediaPlayerHost) subtitleSync.player;
            if (mediaPlayer != null) {
                SubtitleDocument subtitle = (SubtitleDocument) subtitleSync.document;
                if (subtitle != null) {
                    // The player position is shifted by the sync offset before matching.
                    // currentKey must be a key of captions, or the lookup below yields null and
                    // the field access fails.
                    int playerTime = (int) mediaPlayer.getPosition()  +  subtitleSync.offset;
                    Caption currentCaption = (Caption) subtitle.captions.get((Integer) subtitleSync.currentKey);
                    // Nothing is searched while the current caption still covers playerTime.
                    if (playerTime < currentCaption.start.millis || playerTime > currentCaption.end.millis) {
                        Integer nextKey = (Integer) subtitleSync.currentKey;
                        NavigableSet keys = (NavigableSet) this.payload;
                        Integer nextKey1 = (Integer) keys.higher(nextKey);
                        // Back before the last caption, that caption stands in for the next, so the
                        // scan below finds the caption at playerTime.
                        if (nextKey1 == null && playerTime < currentCaption.start.millis) nextKey1 = nextKey;
                        if (nextKey1 != null ) {
                            Caption captionOfNextKey = (Caption) subtitle.captions.get(nextKey1);
                            if (playerTime >= captionOfNextKey.start.millis && playerTime <= captionOfNextKey.end.millis) {
                                subtitleSync.currentKey = nextKey1;
                                currentCaption = captionOfNextKey;
                            } else if (playerTime > currentCaption.end.millis && playerTime < captionOfNextKey.start.millis) {
                                currentCaption = null;
                            } else {
                                // Falls back to scanning every key in ascending order for the
                                // first caption whose range covers playerTime, considering only
                                // keys no greater than it. Example: with captions 0 to 2000, 3000
                                // to 5000 and 6000 to 8000, current key 0 and playerTime 6500, the
                                // next key 3000 misses and 6500 is not in the gap, so the scan
                                // lands on key 6000.
                                Caption foundCaption = null;
                                Iterator it = keys.iterator();
                                while (it.hasNext()) {
                                    int position = (Integer) it.next();
                                    if (playerTime >= position) {
                                        Caption tempCaption = (Caption) subtitle.captions.get(position);
                                        if (playerTime >= tempCaption.start.millis && playerTime <= tempCaption.end.millis) {
                                            foundCaption = tempCaption;
                                            subtitleSync.currentKey = position;
                                            break;
                                        }
                                    }
                                }
                                currentCaption = foundCaption;
                            }
                        } else {
                            // Past the end of the last caption there is no next key, so nothing is
                            // shown.
                            currentCaption = null;
                        }
                    }
                    MessageHandler handler = (MessageHandler) subtitleSync.handler;
                    if (currentCaption != null ) {
                        // A message is posted only when the key changes, so the same caption is
                        // not re-sent on every tick. With no caption, null content is posted on
                        // every call and the last key is forgotten, so the same caption shows again.
                        if (subtitleSync.lastKey != subtitleSync.currentKey) {
                            subtitleSync.lastKey = subtitleSync.currentKey;
                            Spanned htmlText = Html.fromHtml(currentCaption.text);
                            Message message = Message.obtain(handler);
                            message.getData().putCharSequence("MSG_SUBTITLE_CONTENT", htmlText);
                            message.sendToTarget();
                        }
                    } else {
                        subtitleSync.lastKey = -1;
                        Message message = Message.obtain(handler);
                        message.getData().putCharSequence("MSG_SUBTITLE_CONTENT", null);
                        message.sendToTarget();
                    }
                }
        }

            }

            }
    }

}
