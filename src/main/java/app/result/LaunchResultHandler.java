package app.result;

import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.ads.nativead.NativeAd;

import org.greenrobot.eventbus.EventBus;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.fayalaccessvideo;

/**
 * Result and click callbacks chosen by kind; target must have the type its kind casts to.
 * Kind 5: the system's answer to fayalaccessvideo's delete request (API 30+).
 */
public final class LaunchResultHandler implements ActivityResultCallback<ActivityResult>, NativeAd.OnNativeAdLoadedListener, app.ads.OnItemClickListener, app.listeners.PairPredicate {

    /**
     * The kind decides which callback acts and what target is cast to. Callbacks for any other
     * kind do nothing.
     */
    public final int kind;
    public final Object target;

    public LaunchResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (kind) {
            case 5: {
                fayalaccessvideo activity = (fayalaccessvideo) target;
                // RESULT_OK means the user allowed the delete and the system removed the files.
                if (result.getResultCode() == -1) {
                    // Subscribers match on this exact string.
                    EventBus.getDefault().post("filedel");
                } else {
                    Toast.makeText(activity, activity.getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
                // The activity closes whether or not the delete succeeded.
                activity.finish();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Kind 13: a tap on the album grid (ui.album.AlbumFragment) toggles the row while selecting,
     * else opens the album's songs.
     */
    @Override
    public void onItemClick(int position, android.view.View view) {
        // Kind 9 expects a SubtitleDialog as target, and kind 13 expects an AlbumFragment.
        if (kind == 9) {
            // a subtitle search result: download it for the video the dialog was opened for
            app.subtitle.SubtitleDialog dialog = (app.subtitle.SubtitleDialog) target;
            // A stale or out-of-range position is ignored instead of throwing.
            if (dialog.adapter.items != null && position >= 0 && position < dialog.adapter.items.size()) {
                app.subtitle.SubtitleDialog.downloadSubtitle(dialog, (com.github.wtekiela.opensub4j.response.SubtitleInfo) dialog.adapter.items.get(position), app.subtitle.SubtitleDialog.searchQuery);
            }
            return;
        }
        if (kind == 13) {
            ui.album.AlbumFragment fragment = (ui.album.AlbumFragment) target;
            // While action mode is on, a tap changes the selection instead of opening the album.
            if (fragment.viewModel.actionMode != null) {
                ui.album.AlbumFragment.toggleSelection(fragment, position);
                // Only the tapped row is rebound to show its new selection state.
                fragment.adapter.notifyItemChanged(position);
            } else if (fragment.getActivity() instanceof mp3.music.download.player.music.search.activity.MainActivity) {
                ((mp3.music.download.player.music.search.activity.MainActivity) fragment.getActivity()).openFragment(101, fragment.adapter.getPlaylistAlbumIdAt(position));
            }
        }
    }

    /** Kind 7: the native ad is in VideoActivity's ad slot, so its ad frame is shown. */
    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // Other kinds ignore the loaded ad.
        if (kind == 7) {
            ((mp3.music.download.player.music.search.vid.VideoActivity) target).adContainer.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Kind 8: a playback error of the floating video player (videoflt). The state is marked and
     * false lets the player report completion, which moves on to the next video.
     */
    @Override
    public boolean test(int what, int extra) {
        if (kind == 8) {
            ((mp3.music.download.player.music.search.vid.videoflt) target).playerState = -1;
        }
        // The result is false for every kind, including those that do nothing.
        return false;
    }
}
