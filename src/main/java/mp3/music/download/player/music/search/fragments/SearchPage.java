/*
 * Framework fragment with one button; a tap sends the "/open_on_phone" command to the hosting
 * MainActivity through sendCommand.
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

public class SearchPage extends Fragment {
    public SearchPage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.openphone_fragment, container, false);

        ImageButton buttonAdd = (ImageButton) view.findViewById(R.id.btn_openOnphone);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a MainActivity host; getActivity() returns null once the fragment is
                // detached.
                MainActivity activity = (MainActivity) getActivity();
                activity.sendCommand("/open_on_phone");
            }
        });
        return view;
    }
}
