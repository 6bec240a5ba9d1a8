/*
 * Framework fragment with two volume buttons. Each tap casts the host to MainActivity and hands it
 * a fixed command, "msg_vol_up" or "msg_vol_down", through sendCommand, so the volume change
 * itself happens in the activity.
 */
package mp3.music.download.player.music.search.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import mp3.music.download.player.music.search.MainActivity;
import mp3.music.download.player.music.search.R;

public class InfoPage extends Fragment {
    public InfoPage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.volume_fragment, container, false);

        ImageButton buttonAdd = (ImageButton) view.findViewById(R.id.btn_vol_up);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a MainActivity host: any other host makes the cast throw, and a detached
                // fragment has no activity.
                MainActivity activity = (MainActivity) getActivity();
                activity.sendCommand("msg_vol_up");
            }
        });

        ImageButton buttonSubtract = (ImageButton) view.findViewById(R.id.btn_vol_down);
        buttonSubtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                activity.sendCommand("msg_vol_down");
            }
        });

        return view;
    }
}
