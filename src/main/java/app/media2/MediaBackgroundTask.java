/*
 * Runs one of two background jobs, chosen by the constructor used: loading a MediaLibrary from
 * MediaStore, or trimming audio for an AudioEditor. taskType, target and argument are fixed at
 * construction, and each callback switches on taskType, so onPreExecute, doInBackground and
 * onPostExecute must agree on what target and argument hold. The load fills the library's indexes
 * under its lock, sets its InitState and hands the result to a QueueLoader. The trim shows a
 * progress view, cuts the chosen range into a file, passes that file's path to CommandRunner, then
 * hides the view and has the file scanned.
 */
package app.media2;

import android.database.Cursor;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import app.media.MediaStoreUtils;
import app.permission.PermissionUtils;
import app.playback.binder.QueueLoader;
import asynctask.BaseAsyncTask;
import app.ui.dialogs.CommandRunner;
import app.util.BufferBuilder;

import java.io.File;
import java.util.ArrayList;

import mp3.music.download.player.music.search.aut.utils.Song;
import mp3.music.download.player.music.search.cutter.AudioEditor;

public final class MediaBackgroundTask extends BaseAsyncTask
{

    /**
     * 0 selects the library load and 1 the trim; since no switch has a case 0, type 0 runs through
     * their default branches.
     */
    public final int taskType;

    /**
     * For type 0 these hold a MediaLibrary and a QueueLoader; for type 1 they hold an AudioEditor
     * and the output path String.
     */
    public final Object target;
    public final Object argument;

    public MediaBackgroundTask(MediaLibrary library, QueueLoader loader)
    {
        taskType = 0;
        target = library;
        argument = loader;
    }

    public MediaBackgroundTask(AudioEditor editor, String outputPath)
    {
        taskType = 1;
        target = editor;
        argument = outputPath;
    }

    @Override
    public final Object doInBackground(Object aobj[])
    {
        switch(taskType) {
            // Reached by type 0. This branch ends in a return, so it never falls through into case
            // 1.
            default:
                InitState resultState;
                // A library that is already loaded is returned as it is, and its indexes are not
                // refilled.
                if(((MediaLibrary)target).state == InitState.INITIALIZED)
                {
                    resultState = ((MediaLibrary)target).state;
                } else
                {
                    ((MediaLibrary)target).state = InitState.INITIALIZING;
                    MediaLibrary library = (MediaLibrary)target;
                    // Set once a cursor was obtained, even an empty one
                    boolean loaded = false;
                    // The library's monitor is the lock its synchronized methods use, so
                    // createMediaMetadata, loadPlaylists and loadFolders re-enter it below, while
                    // other synchronized calls wait until indexing ends.
                    synchronized (library) {
                        // Without permission, loaded stays false and the state falls back to
                        // NON_INITIALIZED below.
                        if(PermissionUtils.hasPermission(((MediaLibrary) target).context))
                        {
                            Cursor audios = MediaStoreUtils.getAllSongsCursor(library.context);
                            if(audios != null)
                            {
                                // A cursor with no rows is closed and still counts as loaded, so
                                // an empty library ends up INITIALIZED.
                                if(!audios.moveToFirst())
                                    audios.close();
                                else
                                {
                                    // Column indexes are looked up once, before the row loop, and
                                    // reused for each row.
                                    int idCol = audios.getColumnIndex("_id");
                                    int titleCol = audios.getColumnIndex("title");
                                    int albumCol = audios.getColumnIndex("album");
                                    int artistCol = audios.getColumnIndex("artist");
                                    int durationCol = audios.getColumnIndex("duration");
                                    int dataCol = audios.getColumnIndex("_data");
                                    int albumIdCol = audios.getColumnIndex("album_id");
                                    do
                                    {
                                        long id = audios.getLong( idCol);
                                        audios.getLong( albumIdCol);
                                        MediaMetadataCompat song = library.createMediaMetadata(id, audios.getString(dataCol), audios.getString(titleCol), audios.getString(albumCol), audios.getString(artistCol), audios.getLong(durationCol));
                                        // Null means the file was missing or building the metadata
                                        // failed, and that row is skipped. Example: three rows
                                        // with one missing file leave two tracks indexed.
                                        if(song != null)
                                        {
                                            Song s = new Song(id, song, null);
                                            // Each kept track goes into allTracks, both id maps,
                                            // the album index, the artist-album summary and the
                                            // genre index.
                                            library.allTracks.add(song);
                                            library.songsById.put(id, s);
                                            library.songsByIdText.put(String.valueOf(id), s);
                                            String key = song.getString("android.media.metadata.ALBUM");
                                            if(key == null)
                                                key = "UNKNOWN";
                                            if(!library.albumIndex.containsKey(key))
                                                library.albumIndex.put(key, new ArrayList());
                                            library.albumIndex.get(key).add(song);
                                            library.indexByArtistAlbum(song);
                                            // createMediaMetadata always sets the genre to
                                            // UNKNOWN, so every track lands in the single UNKNOWN
                                            // genre list.
                                            String s1 = song.getString("android.media.metadata.GENRE");
                                            if(s1 == null)
                                                s1 = "UNKNOWN";
                                            if(!library.genreIndex.containsKey(s1))
                                                library.genreIndex.put(s1, new ArrayList());
                                            library.genreIndex.get(s1).add(song);
                                        }
                                    } while(audios.moveToNext());
                                    // Playlists are read after the loop because
                                    // getSongsForPlaylist resolves song ids through songsById,
                                    // which must already hold every track.
                                    library.loadPlaylists();
                                    library.loadFolders();
                                    audios.close();
                                }
                                loaded = true;
                            } else
                            {
                                // A null cursor leaves loaded false, so the state set below is
                                // NON_INITIALIZED as well.
                                library.state = InitState.NON_INITIALIZED;
                            }
                        }
                    }
                    // The final state is set only after indexing, so the library's getters, which
                    // check for INITIALIZED, return empty results until then.
                    if(!loaded)
                        ((MediaLibrary)target).state = InitState.NON_INITIALIZED;
                    else
                        ((MediaLibrary)target).state = InitState.INITIALIZED;
                    resultState = ((MediaLibrary)target).state;
                }
                return resultState;
            // Type 1: trims the editor's selected range into the output file.
            case 1:
                AudioEditor editor = (AudioEditor)target;
                // cancelled is checked here and again before the command runs, so cancelling
                // between the steps skips whatever remains.
                if(!cancelled)
                {
                    String outputPath = (String)argument;
                    File outputFile = new File(outputPath);
                    try
                    {
                        // Positions are turned into seconds and then into frames. The trim gets
                        // the start frame and the frame count: frames 100 and 400 give a trim of
                        // 300 frames starting at frame 100.
                        double start = editor.graph.toSeconds(editor.startPosition);
                        double end = editor.graph.toSeconds(editor.endPosition);
                        int startFrame = editor.graph.toFrames(start);
                        int endFrame = editor.graph.toFrames(end);
                        editor.trimmer.trim(outputFile, startFrame, endFrame - startFrame);
                        BufferBuilder buffer = new BufferBuilder(16);
                        if(!cancelled)
                        {
                            CommandRunner.run(outputPath, buffer);
                        }
                    }
                    catch(Exception ffmpegException)
                    {
                        // Failures are handed to onPostExecute, which then skips the scan of the
                        // output path.
                        ffmpegException.getMessage();
                        // The exception object becomes the task result, and onPostExecute checks
                        // for it with instanceof.
                        return ffmpegException;
                    }
                }
                // Success and cancellation both reach the final return of null.
                break;
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object arg)
    {
        switch(taskType) {
            default:
                // For type 0, arg is the InitState from doInBackground; the loader gets true only
                // for INITIALIZED and false for any other state.
                InitState state = (InitState)arg;
                ((QueueLoader) argument).loadQueue(state == InitState.INITIALIZED);
                break;
            case 1:
                AudioEditor editor = (AudioEditor)target;

                try
                {
                    // The progress view is hidden in every outcome, including failure and
                    // cancellation.
                    if(editor.progressView != null)
                        editor.progressView.setVisibility(View.GONE);
                    // The file is scanned and the event posted only when the task was not
                    // cancelled and did not return an exception.
                    if(!cancelled && !(arg instanceof Exception))
                    {
                        File outputFile = new File((String)argument);
                        MediaStoreUtils.scanMediaFiles(editor.getApplicationContext(), outputFile, false);
                        EventBus.getDefault().post("ffmpeg_excte");
                    }
                }
                catch (Exception exception)
                {
                    // Errors here are only printed, so a failed scan or post goes no further than
                    // this method.
                    exception.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onPreExecute() {
        switch(taskType) {
            default:
                break;
            case 1:
                AudioEditor editor = (AudioEditor)target;

                // Shown before the trim starts; onPostExecute hides it again.
                if(editor.progressView != null)
                    editor.progressView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
