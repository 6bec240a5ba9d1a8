/*
 * Shows albums as a grid and lets the user open one album or act on it. Albums are loaded off the
 * main thread by AlbumLoadTask, which starts from onActivityCreated and again after each sort
 * choice, and its cursor is wrapped in a new adapter. A tap reads the album title from the tapped
 * cell's text and hands a song cursor for it to MainActivity. A long press looks up the album's
 * song IDs and offers six actions in a popup. The loadTask field is shared by the loader, the sort
 * handlers and the teardown callbacks, which cancel any unfinished load.
 */
package mp3.music.download.player.music.search.activity;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import mp3.music.download.player.music.search.MusicUtils;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.abyutils;
import mp3.music.download.player.music.search.adapter.adapter_album_recyclerview;
import mp3.music.download.player.music.search.extras.ItemClickSupport;
import mp3.music.download.player.music.search.extras.RecyclerViewFastScroller;
import mp3.music.download.player.music.search.extras.animatedPopUp;

public class Fragment_lib_album_grid extends Fragment implements MusicUtils.Defs{

    private RecyclerView   recyclerView;
    /**
     * The one load in flight. It is replaced on each reload, and cancelLoadTask clears it only
     * while it is unfinished, so a finished task can stay referenced.
     */
    private AlbumLoadTask  loadTask;
    private ProgressBar    progressBar;
    /**
     * Title copied from the text of the last tapped or long-pressed cell, not from the adapter's
     * cursor.
     */
    private String         selectedAlbum;

    /**
     * cancel(true) also interrupts the worker thread, and AsyncTask then skips onPostExecute, so
     * no adapter is attached to a view being torn down. A second call, as onDestroyView then
     * onDestroy make, does nothing because it sees null or a finished task.
     */
    private void cancelLoadTask() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Cancels a still-running load before starting a new one, so two results cannot both set the
     * adapter. The old reference is simply overwritten, not nulled.
     */
    private void loadAlbums() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new AlbumLoadTask();
        loadTask.execute();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView, because onPreExecute uses progressBar and
        // onPostExecute uses recyclerView, and onCreateView assigns both.
        loadAlbums();
    }

    /**
     * Recomputes the column count for the new screen shape and applies it to the existing grid.
     * The cast holds because onCreateView installs a GridLayoutManager, and recyclerView must
     * already be set.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanCount(abyutils.getColumnCount(getActivity()));
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragmets, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_album, container, false);
        recyclerView = (RecyclerView) root_view.findViewById(R.id.rv);
        progressBar  = (ProgressBar) root_view.findViewById(R.id.progressBar2);
        RecyclerViewFastScroller fastscroller = (RecyclerViewFastScroller) root_view.findViewById(R.id.fastscroller);
        // When MainActivity.isApi11 is false the scroller is only hidden; it is still wired to the
        // list below.
        if(!MainActivity.isApi11){
            fastscroller.setVisibility(View.GONE);
        }
        fastscroller.setRecyclerView(recyclerView);
        fastscroller.setViewsToUse(R.layout.recyclerview_fast_scrol_thumbs, R.id.fastscroller_bubble, R.id.fastscroller_handle);
        // Same column source that onConfigurationChanged reapplies later.
        GridLayoutManager grid = new GridLayoutManager(getActivity(), abyutils.getColumnCount(getActivity()));
        recyclerView.setLayoutManager(grid);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override public final void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The value 101 is the same one the loader passes, so the detail lookup and the
                // grid use the same mode.
                selectedAlbum = ((TextView)v.findViewById(R.id.txt_album)).getText().toString();
                // Only MainActivity can show the details; under any other host a tap just updates
                // selectedAlbum.
                if(getActivity()instanceof MainActivity)
                    ((MainActivity)getActivity()).fillDetaildata(MusicUtils.getSongCursorForArtiAlbu(getActivity(), selectedAlbum, 101), selectedAlbum);
            }
        });
        ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override public final boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                selectedAlbum = ((TextView)v.findViewById(R.id.txt_album)).getText().toString();
                final long[] songIds=MusicUtils.getSongsIdsFromAlbum_name(getActivity(), selectedAlbum);
                // getText().toString() does not yield null, so in practice only a null ID array
                // suppresses the popup. The press is consumed by returning true either way.
                if(selectedAlbum!=null && songIds!=null) {
                    // The label order must match the switch in onPopUpClicked: 0 play, 1 play
                    // next, 2 add to queue, 3 add to playlist, 4 send, 5 delete.
                    String[] items = new String[] {
                            getActivity().getResources().getString(R.string.play),
                            getActivity().getResources().getString(R.string.playnext),
                            getActivity().getResources().getString(R.string.addtoqueue),
                            getActivity().getResources().getString(R.string.addtoplaylist),
                            getActivity().getResources().getString(R.string.send),
                            getActivity().getResources().getString(R.string.delete)
                    };
                    animatedPopUp popup = new animatedPopUp(getActivity(), v.findViewById(R.id.img_menu), items);
                    popup.setOnPopupClickListener(new animatedPopUp.OnPopupClickListener() {
                        @Override public void onPopUpClicked(View view, int position) {
                            switch (position) {
                                // Cases 0 to 3 post their work to a Handler on the thread
                                // dispatching the click, so it runs after this callback returns.
                                // Cases 4 and 5 run inline.
                                case 0:
                                    final android.os.Handler handler = new android.os.Handler();
                                    handler.post(new Runnable() {
                                        @Override public void run() {
                                            MusicUtils.playAll(getActivity(), songIds, 0);
                                        }
                                    });
                                    break;
                                // Cases 1 and 2 call the same method and differ only in the mode
                                // value, 2 or 3.
                                case 1:
                                    final android.os.Handler handler2 = new android.os.Handler();
                                    handler2.post(new Runnable() {
                                        @Override public void run() {
                                            MusicUtils.addToCurrentPlaylist(getActivity(), songIds, 2);
                                        }
                                    });
                                    break;
                                case 2:
                                    final android.os.Handler handler3 = new android.os.Handler();
                                    handler3.post(new Runnable() {
                                        @Override public void run() {
                                            MusicUtils.addToCurrentPlaylist(getActivity(), songIds, 3);
                                        }
                                    });
                                    break;
                                case 3:
                                    final android.os.Handler handler4 = new android.os.Handler();
                                    handler4.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MusicUtils.addToPlaylist(getActivity(), songIds);
                                        }
                                    });
                                    break;
                                case 4:
                                    MusicUtils.sendSongbyId(getActivity(), songIds);
                                    break;
                                case 5:
                                    MusicUtils.deleteSongsByIds(getActivity(), songIds);
                                    break;
                            }
                        }
                    });
                    popup.showPopUp();
                }
                return true;
            }
        });
        return root_view;
    }

    @Override public void onDestroy() {
        cancelLoadTask();
        super.onDestroy();
    }

    @Override public void onDestroyView() {
        cancelLoadTask();
        super.onDestroyView();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_defaulto:
                // Each sort item saves its column key first and then reloads, so the new load
                // starts after the key is stored.
                MusicUtils.setAlbumSortOrder(getActivity(), "album_key");
                loadAlbums();
                return true;
            case R.id.action_artist:
                MusicUtils.setAlbumSortOrder(getActivity(), "artist");
                loadAlbums();
                return true;
            case R.id.action_songsn:
                MusicUtils.setAlbumSortOrder(getActivity(), "numsongs");
                loadAlbums();
                return true;
            case R.id.action_album:
                MusicUtils.setAlbumSortOrder(getActivity(), "album");
                loadAlbums();
                return true;
            default: break;
        }
        // Returning false lets the host activity or other fragments handle the items not matched
        // here.
        return false;
    }

    /**
     * Raw AsyncTask, so the result travels as an Object and onPostExecute casts it back to Cursor.
     * Because it is an inner class, it reads the fragment's views directly.
     */
    private final class AlbumLoadTask extends AsyncTask {

        @Override protected final Object doInBackground(Object... params) {
            // Runs on a worker thread, and getActivity() is read from there too.
            return MusicUtils.getCursorArtiAlbuGend(getActivity(), 101);
        }

        @Override protected final void onPostExecute(Object cursor) {
            super.onPostExecute(cursor);
            // Hidden before the cancel and null checks, so the spinner clears even when the query
            // returned null.
            if (progressBar!=null){progressBar.setVisibility(View.INVISIBLE);}
            if (isCancelled() || cursor==null) {
                return;
            }
            // Each cursor gets a fresh adapter, so a reload replaces the whole grid.
            adapter_album_recyclerview adapter = new adapter_album_recyclerview(getActivity(), (Cursor)cursor);
            recyclerView.setAdapter(adapter);
        }

        @Override protected final void onPreExecute() {
            super.onPreExecute();
            // No null check here, unlike onPostExecute, because every load is started after
            // onCreateView has assigned progressBar.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
