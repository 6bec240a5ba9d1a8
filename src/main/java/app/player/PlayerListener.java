/*
 * Receives every MediaPlayer callback for a MediaPlayerHost and forwards each one to the matching
 * listener field on that host. The field is read at call time, so null fields are simply skipped.
 * Each callback first checks that the weakly referenced host is still reachable; if not, it does
 * nothing and returns false where a result is needed. Info and timed-text events go to a video
 * view. Rotation changes update the view and its render surface, and subtitle text is rendered as
 * HTML into the subtitle view when subtitles are enabled.
 */
package app.player;

import app.video.listener.VideoViewHolder;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.listeners.ActionListener;
import app.listeners.IndexListener;
import app.listeners.Notifier;
import app.listeners.PairConsumer;
import app.listeners.PairPredicate;
import app.listeners.PredicateConsumer;

import mp3.music.download.player.music.search.vid.widget.sdVideoView;

import app.video.render.VideoSurface;

public final class PlayerListener implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnTimedTextListener {
    /**
     * Both references come from the constructor arguments. The weak one only gates the callbacks,
     * while all forwarding goes through the strong controller.
     */
    public final WeakReference<MediaPlayerHost> controllerRef;
    public final MediaPlayerHost controller;

    public PlayerListener(MediaPlayerHost controller,
                          MediaPlayerHost holder) {
        this.controller = controller;
        this.controllerRef = new WeakReference<>(holder);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        if (controllerRef.get() == null)
            return;
        final IndexListener bufferingListener = controller.bufferingListener;
        if ((bufferingListener != null))
            bufferingListener.onIndex(i);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (controllerRef.get() == null)
            return;
        final ActionListener listener = controller.completionListener;
        if (listener != null)
            listener.onAction();
    }

    /**
     * Returns the listener's verdict on (what, extra). With no listener it returns false, which
     * under MediaPlayer's contract lets the completion callback run.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        if (controllerRef.get() == null)
            return false;
        final PairPredicate listener = controller.errorListener;
        return listener != null
                &&
                listener
                        .test(i, i2);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (controllerRef.get() == null)
            return false;
        final VideoViewHolder infoListener = controller.infoListener;
        // Once an info listener is set, every info event is reported as handled, though only
        // rotation changes are acted on.
        if (infoListener == null)
            return false;
        final sdVideoView videoView = infoListener.videoView;
        // 10001: the video rotation changed, extra carries the new rotation
        if (what != 10001)
            return true;
        // The rotation is stored on the view even when no render view exists yet. It is also
        // pushed to the render surface when there is one.
        videoView.videoRotation = extra;
        final View renderView = videoView.renderView;
        if (renderView != null) {
            ((VideoSurface) renderView).setVideoRotation(extra);
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (controllerRef.get() == null)
            return;
        final PredicateConsumer listener = controller.preparedListener;
        // The host, not the raw MediaPlayer, is passed on to the listener.
        if (listener != null)
            listener.accept(controller);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (controllerRef.get() == null)
            return;
        final Notifier listener = controller.seekListener;
        if (listener != null)
            listener.notifyChanged();
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        if (controllerRef.get() == null)
            return;
        final String result;
        // A null TimedText leaves the subtitle view unchanged rather than clearing it.
        if (text != null) {
            text.getBounds();
            result = text.getText();
        } else result = null;
        final VideoViewHolder listener = controller.timedTextListener;
        if (listener != null) {
            final sdVideoView videoView = listener.videoView;
            // Text is shown only while subtitles are enabled. The string is parsed as HTML, so
            // inline formatting in the subtitle is rendered.
            if (videoView.subtitlesEnabled && result != null) {
                final TextView subtitleView = videoView.subtitleView;
                if (subtitleView != null) {
                    subtitleView.setText(Html.fromHtml(result));
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (controllerRef.get() == null)
            return;
        final PairConsumer listener = controller.videoSizeListener;
        // Forwards the new size along with the host, for example (host, 1920, 1080) for a full-HD
        // stream.
        if (listener != null)
            listener.accept(controller, width, height);
    }
}
