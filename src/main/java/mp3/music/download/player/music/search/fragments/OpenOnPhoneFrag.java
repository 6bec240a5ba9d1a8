/*
 * Shows one image button, inflated from the frag_open_on_phone layout, and forwards its click to
 * the host activity's openOnPhone method; the fragment holds no state of its own.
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

public class OpenOnPhoneFrag extends Fragment {

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frag_open_on_phone, container, false);
    ImageButton openOnPhone = (ImageButton) view.findViewById(R.id.openOnPhone);
    // The cast assumes the host is a MainActivity; under any other host a click throws
    // ClassCastException.
    openOnPhone.setOnClickListener((View v) -> {
        ((MainActivity)  getActivity()).openOnPhone();
    });
    return view;
  }
}
