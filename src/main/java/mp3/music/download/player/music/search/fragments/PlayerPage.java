/*
 * Renders a remote player page whose buttons send commands through MainActivity and whose display
 * is fed by the replies. onResume requests a position and starts a handler loop that re-queues
 * itself until onPause stops it. Position replies move the SeekBar unless the user is dragging it.
 * Drags send throttled seek requests, plus a final one on release. setMetadata splits a reply into
 * the title and album shown.
 */
package mp3.music.download.player.music.search.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import mp3.music.download.player.music.search.MainActivity;
import mp3.music.download.player.music.search.R;

/**
 * Shows track title, album, play state and progress, and polls the phone for position every 2000
 * ms while resumed.
 */
public class PlayerPage extends Fragment {

    private ImageView albumArt;
    private TextView titleView;
    private SeekBar progressBar;
    private ImageButton playButton;
    private TextView albumView;
    /**
     * Set in onPause and cleared in onResume; scheduleProgressUpdate checks it so that no new tick
     * is queued while paused.
     */
    private boolean paused;

    /**
     * Created without a Looper, so it uses the looper of the thread that constructs the fragment.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getActivity() is null once detached, so this check would throw if a message arrived
            // after detach; onPause removes pending messages to prevent that.
            if (!PlayerPage.this.getActivity().isFinishing()) {
                // Only message 1 is used; each tick requests a position and queues the next tick,
                // making the loop self-renewing.
                switch (msg.what) {
                    case 1:

                        long delay = refreshAndGetDelay();
                        scheduleProgressUpdate(delay);
                        break;
                }
            }


        }
    };

    private long refreshAndGetDelay() {

        Log.e("MainActivity", "refresh now");
        ((MainActivity) getActivity()).requestPositionDelayed();
        // Fixed 2000 ms cycle, the same as the activity's request throttle.
        return 2000;
    }

    private void scheduleProgressUpdate(long delay) {

        if (!paused) {
            Message msg = progressHandler.obtainMessage(1);
            // Removing before sending keeps at most one pending tick, so repeated resumes do not
            // stack loops.
            progressHandler.removeMessages(1);
            progressHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * True between touch start and release; setPosition ignores replies meanwhile so the thumb
     * does not jump under the finger.
     */
    private boolean trackingTouch = false;

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                long time = SystemClock.elapsedRealtime();
                // Sends at most one seek per 250 ms while dragging; intermediate positions are
                // dropped, and the final position is sent on release.
                if (time - lastSeekTime > 250) {
                    lastSeekTime = time;
                    ((MainActivity) getActivity()).sendSeekRequest(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A reset on touch start lets the first drag movement send at once.
            lastSeekTime = 0;
            trackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Cleared before the final seek is sent so that the next position reply can move the
            // bar again.
            trackingTouch = false;
            ((MainActivity) getActivity()).sendSeekRequest(seekBar.getProgress());
        }
    };

    /**
     * elapsedRealtime of the last seek sent during a drag; that clock is monotonic, so wall-clock
     * changes do not upset the throttle.
     */
    private long lastSeekTime;

    /**
     * Unlike setPosition, this moves the bar even during a drag; it does nothing before
     * onCreateView has run.
     */
    public void setProgress(int position) {
        if (progressBar != null) {
            progressBar.setProgress(position);
        }
    }

    /** The phone's "/cmd-pos" reply: the position in thousandths of the track. */
    public void setPosition(int position) {
        if (!trackingTouch) {
            setProgress(position);
        }
    }

    /** The phone's "/cmd-met" reply: the title, a line break, then the album. */
    public void setMetadata(String metadata) {
        // Only the first break splits, e.g. "Song\nAlbum\nX" gives title "Song" and album
        // "Album\nX"; with no break, the album is empty.
        int lineBreak = metadata.indexOf('\n');
        setTitleText(lineBreak < 0 ? metadata : metadata.substring(0, lineBreak));
        setAlbumText(lineBreak < 0 ? "" : metadata.substring(lineBreak + 1));
    }

    public void setTitleText(String title) {
        // These setters assume onCreateView has run; unlike setProgress they do not check for null
        // views.
        titleView.setText(title);
    }

    public void setPlaying(boolean isPlaying) {
        // The icon shows the action a tap would take: pause while playing, play while stopped.
        if (isPlaying) {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            playButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    public void setAlbumText(String albumText) {
        albumView.setText(albumText);
    }

    /**
     * A framework Fragment needs a public no-argument constructor so the system can re-create it.
     */
    public PlayerPage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.player_fragment, container, false);
        albumArt = (ImageView) view.findViewById(R.id.photo);


        progressBar = (SeekBar) view.findViewById(android.R.id.progress);
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        // Progress is in thousandths of the track, so 500 means halfway.
        progressBar.setMax(1000);

        titleView = (TextView) view.findViewById(R.id.txt_title);
        // Selecting the view lets a marquee title scroll.
        titleView.setSelected(true);

        albumView = (TextView) view.findViewById(R.id.txt_album);

        playButton = (ImageButton) view.findViewById(R.id.btn_play);
        // A tap only sends the toggle command; the icon changes only when setPlaying is called.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).sendToAllNodes("/cmd-plypause");
            }
        });
        view.findViewById(R.id.btn_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).sendToAllNodes("/cmd-prev");
            }
        });
        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).sendToAllNodes("/cmd-nxt");
            }
        });


        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Drops the pending tick so that no handleMessage runs against a detached fragment.
        progressHandler.removeMessages(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first because scheduleProgressUpdate does nothing while paused is true.
        paused = false;
        // Requests a position at once, then restarts the polling loop.
        scheduleProgressUpdate(refreshAndGetDelay());
    }
}
