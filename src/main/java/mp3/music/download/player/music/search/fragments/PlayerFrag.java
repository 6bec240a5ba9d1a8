/*
 * Displays the current song's title, album, background image, play/pause icon and a 0..1000
 * progress bar, all filled in by the host MainActivity through the public setters. While the
 * fragment is resumed, a Handler loop asks the activity for the song position every 2000 ms, or
 * re-arms every 500 ms while the user drags the bar. onPause stops the loop, and the paused flag
 * keeps scheduleProgressUpdate from restarting it. Dragging the bar sends each new value to the
 * activity so it can move playback.
 */
package mp3.music.download.player.music.search.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import mp3.music.download.player.music.search.MainActivity;
import mp3.music.download.player.music.search.R;

public class PlayerFrag extends Fragment {

  private ImageButton playButton;
  private TextView titleView;
  private TextView albumView;
  private ImageView backgroundImage;
  private SeekBar seekBar;
  private boolean paused;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frag_player, container, false);
    backgroundImage = (ImageView) view.findViewById(R.id.backgroundImage);
    seekBar = (SeekBar) view.findViewById(android.R.id.progress);
    seekBar.setOnSeekBarChangeListener(seekListener);
    // Progress is on a fixed 0..1000 scale rather than the song length, so callers must convert;
    // for example, 30 s into a 120 s song is 250.
    seekBar.setMax(1000);
    titleView = (TextView) view.findViewById(R.id.title);
    titleView.setSelected(true);
    albumView = (TextView) view.findViewById(R.id.album);
    playButton = (ImageButton) view.findViewById(R.id.play);
    return view;
  }

  /**
   * Asks the activity for a fresh position and returns 2000 ms as the delay before the next poll;
   * onResume does not use the returned value.
   */
  final long requestPosition2() {
    ((MainActivity) getActivity()).requestPosition();
    return 2000; // ms
  }

  /**
   * Removing message 1 before sending leaves at most one poll pending, so repeated calls restart
   * the timer instead of stacking polls; nothing is scheduled while paused.
   */
  final void scheduleProgressUpdate(long delay) {
    if (!paused) {
      Message m = handler.obtainMessage(1);
      handler.removeMessages(1);
      handler.sendMessageDelayed(m, delay);
    }
  }

  public void setAlbum(String string) {
    albumView.setText(string);
  }

  public void setBackgroundImage(Bitmap bm) {
    backgroundImage.setImageBitmap(bm);
  }

  public void setPlaybuttonDrawable(boolean b) {
    if (b) {
      playButton.setImageResource(android.R.drawable.ic_media_pause);
    } else {
      playButton.setImageResource(android.R.drawable.ic_media_play);
    }
  }

  /**
   * Progress bar showing song position.
   *
   * @param integer 0..1000
   */
  public void setSeekbarProgress(int integer) {
    // The null check lets the activity push progress before onCreateView has run; the other
    // setters have no check and need the view to exist first.
    if (seekBar != null) {
      seekBar.setProgress(integer);
    }
  }

  public void setTitle(String string) {
    titleView.setText(string);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Dropping the pending message ends the poll loop, and paused blocks later calls, such as one
    // from a seek event, from restarting it.
    paused = true;
    handler.removeMessages(1);
  }

  @Override
  public void onResume() {
    super.onResume();
    paused = false;
    // Fetch the position at once, then resume polling after 2000 ms.
    requestPosition2();
    scheduleProgressUpdate(2000);
  }

  long position;

  // Handle seek bar events.
  boolean seeking = false;

  private final OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only changes made during a touch drag are forwarded, so progress set from outside a drag
      // is not sent back to the activity.
      if (seeking) {
        MainActivity activity = ((MainActivity) getActivity());
        activity.setSeekbarProgress(progress);
        // When the activity accepts the new position, the next poll is brought forward to 500 ms.
        if (activity.setSongPositionProgress(progress)) {
          scheduleProgressUpdate(500);
        }
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      seeking = false;
    }
  };

  @SuppressLint("HandlerLeak")
  private final Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      // During a drag the poll skips the position request and only re-arms at 500 ms until the
      // touch ends.
      if (seeking) { // We're scrubbing manually.
        scheduleProgressUpdate(500);
      }
      else {
        ((MainActivity) getActivity()).requestPosition();
        scheduleProgressUpdate(2000);
      }
    }

  };

}
