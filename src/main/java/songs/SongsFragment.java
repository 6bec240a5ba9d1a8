package songs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.lifecycle.Lifecycle;

import aby.slidinguu.panel.ClickHandler;
import app.album3.AlbumViewModel;
import app.background.SortMenuProvider;
import mp3.music.download.player.music.search.R;

/**
 * The Songs tab (library tab type 2): every song, loaded by BackgroundTask kind 11. A tap plays
 * from the row, "shuffle all" plays from a random row, ⋮ gives the song actions (ConfigHolder 3),
 * a long press starts multi-select; sorting comes from SortMenuProvider 2.
 */
public class SongsFragment extends SongListFragment<AlbumViewModel> {
    public ProgressBar progressBar;

    public SongsFragment() {
        // The kinds are: load 11, play 3 and menu 3.
        super(AlbumViewModel.class, 11, 3, 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        // progressBar is kept so the loading state can be shown.
        progressBar = view.findViewById(R.id.progressBar2);
        view.findViewById(R.id.txt_shuffle).setOnClickListener(new ClickHandler(1, this));
        // Back is handled by BackKeyListener kind 7.
        return bindList(view, 7);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // The sort menu shows only while the view is resumed and is removed with the view's
            // lifecycle.
            getActivity().addMenuProvider(new SortMenuProvider(this, 2), getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
    }
}
