/*
 * Adapts one object to several callback interfaces so a single listener can serve list taps,
 * press-and-hold repeats, a player-ready event, an activity result and debug printing. The integer
 * type picks the branch inside onItemClick, onRepeat and toString. Each branch or method casts
 * target to the class it expects, so a type must be paired with a matching target or the cast
 * throws. Item taps either toggle selections during an action mode or open or play the tapped
 * entry. Held buttons step a seek position, and an activity result hands a cropped image to a
 * background task.
 */
package app.callback;

import app.ui.list.VideoAdapter;

import app.ui.adapter2.AlbumFragment;
import app.ui.adapter2.PlaylistAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.ads.TaggedValue;
import entity.PlaylistEntity;
import app.ads.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;

import app.listeners.IndexListener;
import app.listeners.PredicateConsumer;

import app.media.MediaScanListener;
import app.media.MediaStoreUtils;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.Activity_EditTag;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.vid.VideoActivity;
import mp3.music.download.player.music.search.vid.videoflt;
import mp3.music.download.player.music.search.vid.widget.sdVideoView_flot;
import mp3.music.download.player.music.search.widgets.RepeatingImageButton;

import app.playback.binder.AlbumArtRefreshTask;
import app.playback.binder.PlayerFragment;

import app.player.MediaPlayerHost;

import app.video.helper.VideoPlaylistHelper;

import app.ui.RepeatCallback;

import app.playback.service.PlaybackService;

import video.VideoListDialog;

import videos.AdapterListener;

public final class DispatchListener
        implements IndexListener, OnItemClickListener, ActivityResultCallback, RepeatCallback, PredicateConsumer {
    /**
     * Selects the branch in onItemClick, onRepeat and toString; accept, onIndex and
     * onActivityResult ignore it.
     */
    public final int type;
    /**
     * Receiver of every callback; each branch casts it to its own class, so its runtime class must
     * fit the branch chosen by type.
     */
    public Object target;

    public DispatchListener(final int type, final Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onIndex(final int index) {
        // Only requires the video view to be set; the index itself is not used.
        ((sdVideoView_flot) target).getClass();
    }

    @Override
    public void onItemClick(final int position, final View view) {
        // Types 5, 8 and 14 have their own branches; any other type falls to the video-list
        // branch.
        switch (type) {
            case 5: {
                final app.album2.AlbumFragment categoryFragment = (app.album2.AlbumFragment) target;
                // The tapped item's lastModified value is what gets passed on, as a string, as the
                // fragment argument.
                final long id = ((TaggedValue) categoryFragment.adapter.items.get(position)).lastModified;
                // Navigation is skipped when getActivity is not a MainActivity, including when it
                // returns null.
                if (categoryFragment.getActivity() instanceof MainActivity) {
                    ((MainActivity) categoryFragment.getActivity()).openFragment(102, String.valueOf(id));
                }
                return;
            }
            case 8: {
                final AlbumFragment albumFragment = (AlbumFragment) target;
                final PlaylistAdapter adapter = albumFragment.adapter;
                if (adapter != null) {
                    if (albumFragment.viewModel.actionMode != null) {
                        // A negative position is ignored, so it never enters the selection map.
                        if (position >= 0) {
                            // Toggle the selection while an action mode is active.
                            final SparseBooleanArray selection = adapter.selection;
                            if (selection.get(position, false)) {
                                selection.delete(position);
                            } else {
                                selection.put(position, true);
                            }
                            adapter.notifyItemChanged(position);
                        }
                    } else if (albumFragment.getActivity() instanceof MainActivity) {
                        // A failed lookup or cast here is printed and swallowed, and nothing is
                        // opened.
                        try {
                            final long id = ((PlaylistEntity) albumFragment.adapter.items.get(position)).id;
                            ((MainActivity) albumFragment.getActivity()).openAlbum(id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }
            case 14: {
                final VideoListDialog dialog = (VideoListDialog) target;
                final VideoActivity activity = (VideoActivity) dialog.getActivity();
                try {
                    // Index and path are stored before playback restarts, so the activity's state
                    // already names the new video when playFile runs.
                    activity.currentIndex = position;
                    activity.currentPath = (String) activity.playlist.get(position);
                    activity.resetSeekState();
                    activity.videoView.stopPlayer(true);
                    activity.playFile(activity.currentPath);
                    // A paused player is resumed, so the picked video plays.
                    if (!activity.isPlaying) {
                        activity.resumePlayback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog closes even when starting playback threw.
                dialog.dismiss();
                return;
            }
            default: {
                final AdapterListener adapterListener = (AdapterListener) target;
                final VideoAdapter videoAdapter = adapterListener.adapter;
                if (videoAdapter != null) {
                    if (adapterListener.state.actionMode != null) {
                        // Toggle the selection while an action mode is active.
                        final SparseBooleanArray selectedItems = videoAdapter.selectedItems;
                        if (selectedItems.get(position, false)) {
                            selectedItems.delete(position);
                        } else {
                            selectedItems.put(position, true);
                        }
                        videoAdapter.notifyItemChanged(position);
                    } else {
                        // Example: items [a (missing), b, c] with c tapped at position 2 give list
                        // [b, c] and startIndex 1.
                        final ArrayList<String> list = new ArrayList<>();
                        int startIndex = position;
                        // Only existing files go into the playlist; the tapped item's index in that
                        // playlist is tracked so earlier missing files do not shift it.
                        for (int i = 0; i < adapterListener.adapter.getItemCount(); ++i) {
                            final String path = adapterListener.adapter.getItem(i).path;
                            if (!new File(path).exists()) {
                                // A missing tapped file gets a toast and a media rescan of its
                                // path; it is left out of the list and startIndex keeps the raw
                                // position.
                                if (i == position) {
                                    Toast.makeText(adapterListener.getContext(), R.string.filenotfound, Toast.LENGTH_LONG).show();
                                    MediaScannerConnection.scanFile(adapterListener.getContext(), new String[]{path}, new String[]{"video/mp4"}, new MediaScanListener(1));
                                }
                            } else if (path != null) {
                                if (i == position) {
                                    startIndex = list.size();
                                }
                                list.add(path);
                            }
                        }
                        // The list may be empty when none of the files exist.
                        VideoPlaylistHelper.playVideos(adapterListener.getContext(), list, startIndex);
                    }
                }
            }
        }
    }

    @Override
    public void accept(final MediaPlayerHost player) {
        final videoflt video = (videoflt) target;
        // Zero means there is no position to restore.
        final long savedPosition = video.savedPosition;
        if (savedPosition != 0L) {
            final sdVideoView_flot videoView = video.videoView;
            // The saved position is cleared even when the view could not seek, so it is applied at
            // most once.
            if (videoView.isInPlaybackState()) {
                videoView.player.seekTo(savedPosition);
            }
            video.savedPosition = 0L;
        }
        // Whatever happened above, the state is set to 2 and message 2 is posted after a 500 ms
        // delay.
        video.playerState = 2;
        video.sendDelayedMessage(2, 500L);
    }

    @Override
    public void onRepeat(final RepeatingImageButton repeatingImageButton, final long duration, final int repeatCount) {
        switch (type) {
            case 7: {
                final PlayerFragment playerFragment = (PlayerFragment) target;
                final PlaybackService service = MainActivity.playbackService;
                if (service != null) {
                    try {
                        // The first repeat (count 0) only records the starting position and resets
                        // the last applied delta.
                        if (repeatCount == 0) {
                            playerFragment.seekBase = service.getPosition();
                            playerFragment.lastSeekDelta = 0L;
                        } else {
                            // Seek faster the longer the button is held.
                            long delta;
                            // Delta grows 10 ms per held ms for the first 5 s, then 40 ms per ms.
                            // Holding 2000 ms gives 20000, and 8000 ms gives 50000 + 40 * 3000 =
                            // 170000. Both formulas give 50000 at 5000 ms, so the curve has no
                            // jump.
                            if (duration < 5000L) {
                                delta = duration * 10L;
                            } else {
                                delta = 50000L + 40L * (duration - 5000L);
                            }
                            long newPosition = playerFragment.seekBase + delta;
                            final long trackDuration = service.getTrackDuration();
                            // Passing the end advances to the next track and shifts base and
                            // target back by the old duration, so the leftover offset carries into
                            // the new track.
                            if (newPosition >= trackDuration) {
                                MainActivity.playbackService.next(true);
                                playerFragment.seekBase -= trackDuration;
                                newPosition -= trackDuration;
                            }
                            // Seeks happen only once delta has grown by more than 250 ms since the
                            // last applied seek; a negative repeat count forces the seek.
                            if (delta - playerFragment.lastSeekDelta > 250L || repeatCount < 0) {
                                MainActivity.playbackService.seek(newPosition);
                                playerFragment.lastSeekDelta = delta;
                            }
                            // A non-negative count keeps the pending position; a negative count
                            // clears it to -1.
                            if (repeatCount >= 0) {
                                playerFragment.seekPosition = newPosition;
                            } else {
                                playerFragment.seekPosition = -1L;
                            }
                            playerFragment.refreshNow();
                        }
                    } catch (final Exception e) {
                        // Errors while seeking are ignored.
                    }
                }
                return;
            }
            // Any other type treats target as the video activity: it calls fastForwardOrRewind
            // with false and shows the controls for 4000 ms.
            default: {
                ((VideoActivity) target).fastForwardOrRewind(false);
                ((VideoActivity) target).showControls(4000);
            }
        }
    }

    @Override
    public String toString() {
        switch (type) {
            case 0:
                // Type 0 prints the class name with the track info, or null when target is null,
                // inside braces.
                final StringBuilder sb = new StringBuilder(128);
                sb.append(DispatchListener.class.getSimpleName());
                sb.append('{');
                final MediaPlayer.TrackInfo trackInfo = (MediaPlayer.TrackInfo) target;
                if (trackInfo != null) {
                    sb.append((Object) trackInfo);
                } else {
                    sb.append("null");
                }
                sb.append('}');
                return sb.toString();
            default:
                return super.toString();
        }
    }

    // ActivityResultCallback
    @Override
    public void onActivityResult(final Object o) {
        // The raw result is cast because the callback is implemented without a type parameter.
        final ActivityResult activityResult = (ActivityResult) o;
        // Cancelled or failed crops are ignored.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            final Intent data = activityResult.getData();
            if (data == null) {
                return;
            }
            // The cropped image's location is read from the cropping library's output-URI extra.
            final Uri uri = (Uri) data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
            final Activity_EditTag activity = (Activity_EditTag) target;
            // The artwork flag is set before the file checks, so it stays set even when the file
            // is missing or an error follows.
            activity.artworkChanged = true;
            try {
                final String path = uri.getPath();
                // The song's media path is resolved here so the background task receives both the
                // song target and the image path.
                final String mediaPath = MediaStoreUtils.resolveMediaPath(activity, activity.songPath);
                final File file = new File(path);
                if (!file.exists()) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
                } else {
                    // The existing image file, the song's media path and the raw image path are
                    // handed to AlbumArtRefreshTask, which is started with a null argument.
                    new AlbumArtRefreshTask(activity, file, mediaPath, path).execute(null);
                }
            } catch (Exception e) {
                // Any failure, including a null URI from the result, prints its trace and then
                // shows a failure toast.
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.failed), Toast.LENGTH_LONG).show();
            }
        }
    }
}
