/*
 * Reuses the open-on-phone layout and its single button, but here a click flips the host
 * activity's shuffle setting by passing the negation of its shuffleEnabled field to
 * setShuffleEnabled.
 */
package mp3.music.download.player.music.search.fragments;

import android.app.Fragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import mp3.music.download.player.music.search.MainActivity;
import mp3.music.download.player.music.search.R;

public class ShuffleFrag extends Fragment {

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frag_open_on_phone, container, false);
    ImageButton openOnPhone = (ImageButton) view.findViewById(R.id.openOnPhone);
    openOnPhone.setOnClickListener((View v) -> {
      MainActivity activity = (MainActivity) getActivity();
      // The flag is read again on each click, so the toggle follows whatever state the activity
      // holds; for example, true becomes false.
      activity.setShuffleEnabled(!activity.shuffleEnabled);
    });
    return view;
  }

}
