/*
 * Runs one of many background loads or actions for the app's screens, chosen by an integer kind
 * fixed at construction, with the screen or helper it serves held as an untyped target.
 * BaseAsyncTask drives the usual sequence. onPreExecute shows a spinner or scan views, then
 * doInBackground reads MediaStore, the playlist database, the file system, the wearable node API
 * or a subtitle file, and onPostExecute hands the result to the target's adapter and view model.
 * Each kind casts target to its own class, so kind and target must match. Long loops check the
 * inherited cancelled flag and return null early, and most post-execute branches skip updating the
 * target once cancelled; only kind 10 reports progress.
 */
package background;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.background.ArtistFragment;
import app.background.ConfigHolder;
import app.ui.adapter.CursorAdapterBase;
import app.ui.adapter.SearchResultAdapter;
import app.ui.adapter.SongCursorAdapter;
import asynctask.BaseAsyncTask;
import asynctask.TaskRunnable;
import asynctask.TaskRunner;
import browser.BrowserFragment;
import browser.BrowserState;
import songs.SongsFragment;
import app.subtitle.SubtitleDocument;
import org.mozilla.universalchardet.UniversalDetector;
import cursor.QueueCursor;
import app.ui.duplicate.DuplicateFilesFragment;
import app.ui.duplicate.KeyValue;
import entity.PlaylistEntity;
import entity.SongEntity;
import org.greenrobot.eventbus.EventBus;
import app.ui.dialogs.FileListAdapter;
import app.util.MediaIdUtils;
import app.ads.TaggedValue;
import app.playback.service.PlaybackService;
import app.playlist.AddToPlaylistClickListener;
import app.playlist.PlaylistHelper;
import app.ui.adapter2.PlaylistFragment;
import app.ui.queue.QueueFragment;
import app.task.DelayedAction;
import app.playback.binder.AlbumFragment;
import app.filebrowser.SortComparator;
import app.util2.PermissionUtils;
import app.subtitle.SubtitleSync;
import audio.AudioFormats;
import app.media.AppUtils;
import app.media.MediaStoreUtils;
import app.ui.list.DirectoryAdapter;
import app.ui.list.VideoAdapter;
import videos.DirectoryListener;
import videos.AdapterListener;
import app.video.helper.VideoPlaylistHelper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.Activity_search;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.cutter.Activity_trimmed;
import mp3.music.download.player.music.search.db.AppDatabase;
import mp3.music.download.player.music.search.vearser;
import mp3.music.download.player.music.search.vid.VideoActivity;
import mp3.music.download.player.music.search.vid.widget.sdVideoView;

import org.apache.commons.io.FilenameUtils;

/**
 * A single class serves every kind, so a new kind needs matching cases in doInBackground,
 * onPreExecute and onPostExecute, and in onProgressUpdate if it reports progress. The cases must
 * agree on the target's class and on the result's type, which is a Cursor, ArrayList, File[],
 * Integer or SubtitleDocument depending on the kind.
 */
public final class BackgroundTask extends BaseAsyncTask {
    /**
     * Set once in the constructor and final, so one instance always runs the same branch of every
     * callback; the no-argument constructor sets 3.
     */
    public final int taskKind;

    /**
     * The object each branch casts and writes to. It is public and not final, so code using the
     * no-argument constructor can assign it before the task starts. A target of the wrong class
     * for taskKind fails with ClassCastException in the branch that casts it.
     */
    public Object target;

    /**
     * Defaults to kind 3, the wearable command send, and leaves target null. Because that branch
     * casts target to vearser and uses it as a Context, the field has to be set before the task
     * runs.
     */
    public BackgroundTask() {
        super();
        this.taskKind = 3;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        // Kinds without their own case, such as 20, fall to the default branch, which loads the
        // category cursor with code 101 for the albums tab (ui.album.AlbumFragment).
        switch (this.taskKind) {
            // Artist list: category code 100 is passed to MediaStoreUtils.getCategoryCursor, and
            // onPostExecute's kind 0 branch installs the resulting cursor.
            case 0:
                return MediaStoreUtils.getCategoryCursor(((ArtistFragment) this.target).getContext(), 100);
            case 1:
                // File browser: the query uses the key and title already stored in the fragment's
                // BrowserState, so that state must be filled before the task runs.
                BrowserFragment browserFragment = (BrowserFragment) this.target;
                BrowserState browserState = browserFragment.state;
                String title = browserState.title;
                return browserFragment.loadCursor(browserState.key, title);
            // Genre list: builds one TaggedValue per genre row, with the genre id in lastModified,
            // the name in label and the member-song count in count.
            case 2:
                app.album2.AlbumFragment genresFragment = (app.album2.AlbumFragment) this.target;
                Cursor genreCursor = MediaStoreUtils.getCategoryCursor(genresFragment.getContext(), 102);
                // A null category cursor makes the whole result null, and the post-execute branch
                // turns that into an empty list.
                if (genreCursor == null) {
                    return null;
                }
                ArrayList arrayList = new ArrayList();
                while (genreCursor.moveToNext()) {
                    if (this.cancelled) {
                        return null;
                    }
                    TaggedValue genreItem;
                    long genreId;
                    // If reading the id or name fails, a null placeholder is added so the list
                    // keeps one entry per cursor row, and the member count query is skipped for
                    // that row.
                    try {
                        genreId = genreCursor.getLong(0);
                        String string = genreCursor.getString(1);
                        genreItem = new TaggedValue();
                        genreItem.lastModified = Long.valueOf(genreId);
                        genreItem.label = string;
                    } catch (Exception e) {
                        e.printStackTrace();
                        arrayList.add(null);
                        continue;
                    }
                    // Counts this genre's songs through the Genres.Members content URI. If the
                    // query returns no rows, count keeps its default value, and if the query
                    // throws, the genre still goes into the list without a count.
                    try {
                        Cursor query = genresFragment.getContext().getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), new String[]{"_display_name"}, null, null, null);
                        if (query != null) {
                            if (query.moveToFirst()) {
                                genreItem.count = query.getCount();
                            }
                            query.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    arrayList.add(genreItem);
                }
                genreCursor.close();
                return arrayList;
            // Wearable command: sends the first string argument, as bytes in the platform default
            // charset, to every connected node on the path /cmd.
            case 3:
                String[] strArr = (String[]) objArr;
                if (this.cancelled) {
                    return null;
                }
                Context context = (vearser) this.target;
                Task<List<Node>> connectedNodes = Wearable.getNodeClient(context).getConnectedNodes();
                try {
                    // Tasks.await blocks this worker thread until the node list arrives. A failure
                    // or interruption while fetching the list ends the task with null.
                    List<Node> list = Tasks.await(connectedNodes);
                    context.getPackageName();
                    String str = String.valueOf(strArr[0]);
                    // Cancellation is checked before each send, so a cancelled task stops partway
                    // and the nodes already messaged keep the command.
                    for (Node node : list) {
                        if (this.cancelled) {
                            return null;
                        }
                        Task<Integer> sendMessage = Wearable.getMessageClient(context).sendMessage(node.getId(), "/cmd", str.getBytes());
                        // A failed or interrupted send to one node is swallowed and the loop moves
                        // on, so one unreachable node does not stop the others.
                        try {
                            Integer result = Tasks.await(sendMessage);
                            node.getDisplayName();
                        } catch (ExecutionException e) {
                            e.toString();
                        } catch (InterruptedException e2) {
                            e2.toString();
                        }
                    }
                    // This kind always returns null, and onPostExecute has no case for it.
                    return null;
                } catch (ExecutionException e3) {
                    e3.toString();
                    return null;
                } catch (InterruptedException e4) {
                    e4.toString();
                    return null;
                }
            // Short-clips list: keeps only audio whose duration is under 60000 ms, one minute. A
            // 45-second file passes and a 61-second file does not. With the music-only setting on,
            // rows must also have is_music set.
            case 4:
                Context context2 = ((app.album.AlbumFragment) this.target).getContext();
                String[] projection = MediaStoreUtils.songProjection;
                StringBuilder sb = new StringBuilder();
                if (MediaStoreUtils.isShowMusicOnly(context2)) {
                    sb.append("is_music != 0 AND duration < 60000");
                } else {
                    sb.append("duration < 60000");
                }
                // appendExcludeFilter adds the exclusion conditions to the same selection before
                // the query runs, and rows are ordered by lower-cased title.
                MediaStoreUtils.appendExcludeFilter(context2, sb, true);
                Cursor cursor = MediaStoreUtils.query(context2, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStoreUtils.songProjection, sb.toString(), null, "LOWER(title) ");
                return cursor == null ? null : cursor;
            // Search: builds one flat mixed list in which a header string comes before each
            // non-empty group of songs, albums and artists. onPostExecute hands this list to the
            // adapter unchanged.
            case 5:
                String[] searchArgs = new String[1];
                String[] strArr2 = (String[]) objArr;
                Activity_search activity_search = (Activity_search) this.target;
                ArrayList results = new ArrayList(27);
                try {
                    String searchText = strArr2[0];
                    // The first pass matches titles that start with the search text, through the
                    // trailing % wildcard.
                    searchArgs[0] = AudioFormats.concat(searchText, "%");
                    ArrayList songs = MediaIdUtils.readTrackList(MediaIdUtils.queryTitleSongs(activity_search, searchArgs));
                    List G = songs;
                    // When the prefix search finds fewer than ten songs, a second query built from
                    // "%_", the text and "%" is appended to the same list, and the list is then
                    // capped at ten. For example, 4 prefix hits plus 8 more give 12, and the first
                    // 10 are kept. G starts as that same list, so the appended songs show through
                    // it even when no cap applies.
                    if (songs.size() < 10) {
                        songs.addAll(MediaIdUtils.readTrackList(MediaIdUtils.queryTitleSongs(activity_search, new String[]{AudioFormats.joinNameWithExtension("%_", searchText, "%")})));
                    }
                    if (songs.size() >= 10) {
                        G = songs.subList(0, 10);
                    }
                    if (!G.isEmpty()) {
                        results.add(activity_search.getString(R.string.songs));
                        results.addAll(G);
                    }
                    // Cancellation is checked between the three lookups, so a cancelled search
                    // skips the album and artist queries.
                    if (this.cancelled) {
                        return null;
                    }
                    List v = MediaIdUtils.searchAlbums(activity_search, strArr2[0]);
                    if (!v.isEmpty()) {
                        results.add(activity_search.getString(R.string.album));
                        results.addAll(v);
                    }
                    if (this.cancelled) {
                        return null;
                    }
                    List x = MediaIdUtils.searchArtists(activity_search, strArr2[0]);
                    if (!x.isEmpty()) {
                        results.add(activity_search.getString(R.string.artist));
                        results.addAll(x);
                    }
                    // With no matches at all, the list holds only the nosongs string, so the
                    // adapter always gets at least one row.
                    if (results.isEmpty()) {
                        results.add(activity_search.getString(R.string.nosongs));
                    }
                } catch (Exception e5) {
                    // An exception keeps whatever groups were added so far, and the partial list
                    // is still returned.
                    e5.printStackTrace();
                }
                return results;
            case 6:
                // All-songs cursor for the app.playback.binder AlbumFragment, looked up through
                // the fragment's activity rather than its context.
                return MediaStoreUtils.getAllSongsCursor(((AlbumFragment) this.target).getActivity());
            case 8:
                if (this.cancelled) {
                    return null;
                }
                // Builds a QueueCursor from the fragment's context, the shared
                // MediaStoreUtils.playbackService and the fragment's projection. Any failure while
                // building it yields null, and onPostExecute ignores a null result.
                QueueFragment queueFragment = (QueueFragment) this.target;
                try {
                    return new QueueCursor(queueFragment.getContext(), MediaStoreUtils.playbackService, queueFragment.projection);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            case 9:
                return MediaStoreUtils.getRecentSongsCursor(((app.album3.AlbumFragment) this.target).getContext());
            // Duplicate scan: hashes every audio file's contents with
            // DuplicateFilesFragment.fileMd5, collects the MediaStore ids of files whose hashes
            // match, and returns a cursor over those songs.
            case 10:
                DuplicateFilesFragment duplicateFilesFragment = (DuplicateFilesFragment) this.target;
                Context context3 = duplicateFilesFragment.getContext();
                String[] hashes = new String[0];
                Long[] lArr = new Long[0];
                Cursor songsCursor = MediaStoreUtils.query(context3, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_id"}, null, null, null);
                if (songsCursor == null) {
                    return null;
                }
                try {
                    // An empty library returns null at once, and the finally block still closes
                    // the cursor.
                    if (songsCursor.getCount() == 0) {
                        return null;
                    }
                    int count = songsCursor.getCount();
                    hashes = new String[count];
                    lArr = new Long[count];
                    // The loop assumes the cursor has exactly count rows and advances one row per
                    // index.
                    for (int i = 0; i < count; i++) {
                        if (this.cancelled) {
                            return null;
                        }
                        songsCursor.moveToNext();
                        // The percentage is i / count * 100, truncated. With 12 files, index 3
                        // gives 25 and the last index gives 91, so a separate 100 is posted after
                        // the loop. Each KeyValue carries the percentage as code and the file path
                        // as text, the two fields onProgressUpdate reads, and it is posted through
                        // TaskRunner.instance.handler in a TaskRunnable.
                        KeyValue[] keyValueArr = {new KeyValue((int) (((float) i) / count * 100.0f), songsCursor.getString(0))};
                        TaskRunner.instance.handler.post(new TaskRunnable(this, keyValueArr, 1));
                        hashes[i] = DuplicateFilesFragment.fileMd5(duplicateFilesFragment, songsCursor.getString(0));
                        lArr[i] = songsCursor.getLong(1);
                    }
                    KeyValue[] keyValueArr2 = {new KeyValue(100, "")};
                    TaskRunner.instance.handler.post(new TaskRunnable(this, keyValueArr2, 1));
                } catch (Exception e) {
                    // If hashing fails partway, the loop stops and the arrays keep nulls for the
                    // rows not yet hashed. The comparison below skips those rows.
                    e.printStackTrace();
                } finally {
                    songsCursor.close();
                }
                ArrayList duplicateIds = new ArrayList();
                int length = hashes.length;
                // Quadratic comparison: for each hashed row, the first match adds the row's own id
                // once, and every matching row's id follows. With hashes [a, b, a] and ids [7, 8,
                // 9], row 0 adds 7 and 9 and row 2 adds 9 and 7. Each id in a matching group
                // therefore appears once per member of that group.
                for (int i2 = 0; i2 < length; i2++) {
                    if (this.cancelled) {
                        return null;
                    }
                    String hash = hashes[i2];
                    // Rows whose hash is null or empty are never matched, so files that were not
                    // hashed never count as duplicates.
                    if (hash != null && !hash.equals("")) {
                        boolean z = false;
                        for (int i3 = 0; i3 < length; i3++) {
                            if (this.cancelled) {
                                return null;
                            }
                            if (i2 != i3 && hash.equals(hashes[i3])) {
                                if (!z) {
                                    duplicateIds.add(lArr[i2]);
                                    z = true;
                                }
                                duplicateIds.add(lArr[i3]);
                            }
                        }
                    }
                }
                // The ids are stored on the view model before the cursor is built, so the fragment
                // keeps them alongside the result. When no duplicates are found the result is
                // null, and onPostExecute reports that as none found.
                if (!duplicateIds.isEmpty()) {
                    duplicateFilesFragment.viewModel.selectedIds = new Long[duplicateIds.size()];
                    duplicateFilesFragment.viewModel.selectedIds = (Long[]) duplicateIds.toArray(duplicateFilesFragment.viewModel.selectedIds);
                    return MediaStoreUtils.getSongsByIdsCursor(duplicateFilesFragment.getContext(), duplicateFilesFragment.viewModel.selectedIds);
                }
                return null;
            case 11:
                return MediaStoreUtils.getAllSongsCursor(((SongsFragment) this.target).getContext());
            case 12:
                // Playlists: PlaylistHelper.init runs with the fragment's context before the
                // database read. The playlists with item counts are sorted later, in
                // onPostExecute, with SortComparator(1).
                app.ui.adapter2.AlbumFragment playlistsFragment = (app.ui.adapter2.AlbumFragment) this.target;
                PlaylistHelper.init(playlistsFragment.getContext());
                return AppDatabase.getInstance(playlistsFragment.getContext()).playlistDao().getPlaylistsWithItemCount();
            // Playlist contents: loads the entries of the view model's playlist and drops those
            // whose file no longer exists on disk. The dropped entries are deleted from the
            // database in one call, and the rest are sorted with SortComparator(2).
            case 13:
                PlaylistFragment playlistFragment = (PlaylistFragment) this.target;
                ArrayList b = AppDatabase.getInstance(playlistFragment.getContext()).playlistDao().getDetailsByPlaylistIds(new long[]{playlistFragment.viewModel.playlistId});
                Iterator it2 = b.iterator();
                ArrayList arrayList4 = new ArrayList();
                boolean z2 = false;
                while (it2.hasNext()) {
                    SongEntity songEntity = (SongEntity) it2.next();
                    if (!new File(songEntity.path).exists()) {
                        arrayList4.add(songEntity);
                        // Removing through the iterator keeps iteration valid while b shrinks, so
                        // only entries with existing files are returned.
                        it2.remove();
                        z2 = true;
                    }
                }
                if (z2) {
                    AppDatabase.getInstance(playlistFragment.getContext()).playlistDao().deleteDetails(arrayList4);
                }
                Collections.sort(b, new SortComparator(2));
                b.size();
                return b;
            // Trimmed files: lists the trimmed-output directory and keeps entries that are
            // readable, are not directories, and have names AppUtils.isSupportedAudio accepts. The
            // array is stored on the activity as well as returned.
            case 14:
                if (this.cancelled) {
                    return null;
                }
                File trimmedDir = Activity_trimmed.trimmedDir;
                Activity_trimmed activity_trimmed = (Activity_trimmed) this.target;
                try {
                    File[] fileArr = Activity_trimmed.trimmedDir.listFiles();
                    // A missing or empty directory gives null, and onPostExecute then hides the
                    // list. A directory holding only unsupported files gives an empty array
                    // instead, so the list stays visible but empty.
                    if (fileArr != null && fileArr.length != 0) {
                        ArrayList arrayList5 = new ArrayList();
                        int length2 = fileArr.length;
                        for (int i4 = 0; i4 < length2; i4++) {
                            File trimmedFile = fileArr[i4];
                            trimmedFile.toString();
                            if (trimmedFile.canRead() && !trimmedFile.isDirectory() && AppUtils.isSupportedAudio(trimmedFile.getName())) {
                                arrayList5.add(trimmedFile);
                            }
                        }
                        activity_trimmed.files = (File[]) arrayList5.toArray(new File[arrayList5.size()]);
                        return activity_trimmed.files;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            // New playlist from a dialog: the name comes from the listener's EditText.
            case 15:
                AddToPlaylistClickListener addToPlaylistClickListener = (AddToPlaylistClickListener) this.target;
                PlaylistHelper.init(addToPlaylistClickListener.context);
                String obj = addToPlaylistClickListener.editText.getText().toString();
                Context context4 = addToPlaylistClickListener.context;
                // The sort order is one past the current maximum, so the new playlist goes last;
                // for example, a maximum of 4 gives 5.
                int position = AppDatabase.getInstance(context4).playlistDao().getMaxPlaylistSortOrder() + 1;
                PlaylistEntity playlistEntity = new PlaylistEntity(obj, position);
                // insertPlaylists returns the new row ids, and the first one names the playlist
                // that receives the listener's ids. The Integer from addSongs is what
                // onPostExecute shows in its toast.
                return PlaylistHelper.addSongs(context4, AppDatabase.getInstance(context4).playlistDao().insertPlaylists(playlistEntity)[0], addToPlaylistClickListener.ids);
            case 16:
                // Video teardown: the playback position for the current path is saved only while
                // the view exists and is not yet released. The player is then released in every
                // case, and nothing is returned.
                VideoActivity videoActivity = (VideoActivity) this.target;
                try {
                    sdVideoView videoView = videoActivity.videoView;
                    if (videoView != null && !videoView.released) {
                        videoView.saveProgress(videoActivity.currentPath, false);
                    }
                    VideoActivity.releasePlayer(videoActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            case 17:
                try {
                    // Video folders: queries bucket id, bucket name, date taken and file path for
                    // every video, ordered by folder name without regard to case.
                    // DirectoryListener.readFolders turns the rows into the folder list.
                    String[] folderColumns = {"bucket_id", "bucket_display_name", "datetaken", "_data"};
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    DirectoryListener directoryListener = (DirectoryListener) this.target;
                    return DirectoryListener.readFolders(directoryListener, MediaStoreUtils.query(directoryListener.getContext(), uri, folderColumns, null, null, "bucket_display_name COLLATE NOCASE "));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            // Videos of one folder: the first argument is the bucket id, and it is bound as a
            // selection argument instead of being spliced into the SQL.
            case 18:
                String[] strArr4 = (String[]) objArr;
                AdapterListener adapterListener = (AdapterListener) this.target;
                if (this.cancelled) {
                    return null;
                }
                String bucketId = strArr4[0];
                try {
                    Context context5 = adapterListener.getContext();
                    String sortOrder;
                    try {
                        // The sort column comes from the key_viddetails entry of the vidsortv2
                        // preferences and defaults to date_added. " DESC" is appended when details
                        // are not ascending, so the default in descending order becomes
                        // "date_added COLLATE NOCASE  DESC".
                        SharedPreferences sharedPreferences = context5.getSharedPreferences("vidsortv2", Context.MODE_PRIVATE);
                        String direction = !VideoPlaylistHelper.isDetailsAscending(context5) ? " DESC" : "";
                        sortOrder = sharedPreferences.getString("key_viddetails", "date_added COLLATE NOCASE ") + direction;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A null sort order lets the provider use its own default ordering.
                        sortOrder = null;
                    }
                    return AdapterListener.readVideos(adapterListener, MediaStoreUtils.query(adapterListener.getContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_id = ?", new String[]{bucketId}, sortOrder));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            // Subtitles: a null or empty argument array returns null. Otherwise the file named by
            // the first argument is read twice, once to guess its charset and then through a fresh
            // stream to parse it, because the first read consumes the stream.
            case 19:
                String[] strArr5 = (String[]) objArr;
                if (strArr5 != null && strArr5.length != 0) {
                    try {
                        String str6 = strArr5[0];
                        File file = new File(str6);
                        InputStream fileInputStream = new FileInputStream(file);
                        String charsetName = null;
                        try {
                            UniversalDetector charsetDetector = new UniversalDetector();
                            byte[] bArr = new byte[4096];
                            // Reads 4096-byte blocks until end of file or until the detector is
                            // sure, so a file whose charset is clear early is not read in full.
                            // getDetectedCharset may return null, and that null is passed to the
                            // parsers as is.
                            while (true) {
                                int read = fileInputStream.read(bArr);
                                if (read <= 0 || charsetDetector.isDone()) {
                                    break;
                                }
                                charsetDetector.handleData(bArr, 0, read);
                            }
                            charsetDetector.dataEnd();
                            charsetName = charsetDetector.getDetectedCharset();
                            charsetDetector.reset();
                        } catch (IOException e6) {
                            e6.printStackTrace();
                        } finally {
                            try {
                                fileInputStream.close();
                            } catch (IOException e7) {
                                e7.printStackTrace();
                            }
                        }
                        FileInputStream fileInputStream2 = new FileInputStream(file);
                        String name = file.getName();
                        int lastIndexOf;
                        String extension;
                        // The extension is the text after the last dot. A name with no dot, or one
                        // ending in a dot, yields null; for example, movie.en.srt gives srt.
                        if (name != null && !name.isEmpty() && (lastIndexOf = name.lastIndexOf(46)) > -1 && lastIndexOf < name.length() - 1) {
                            extension = name.substring(lastIndexOf + 1);
                        } else {
                            extension = null;
                        }
                        // Matching ignores case, so .SRT and .srt both reach the SRT parser. ASS
                        // and SSA share a parser, STL gets no charset, and SMI goes to
                        // PermissionUtils.parseVtt. Any other extension, or none, returns null.
                        if (extension != null) {
                            if (extension.equalsIgnoreCase("SRT")) {
                                file.getName();
                                return PermissionUtils.parseSrt(fileInputStream2, charsetName);
                            } else if (extension.equalsIgnoreCase("ASS") || extension.equalsIgnoreCase("SSA")) {
                                file.getName();
                                return MediaIdUtils.parseSsaFile(fileInputStream2, charsetName);
                            } else if (extension.equalsIgnoreCase("STL")) {
                                file.getName();
                                return MediaIdUtils.parseStlFile(fileInputStream2);
                            } else if (extension.equalsIgnoreCase("SCC")) {
                                file.getName();
                                return MediaIdUtils.parseScc(fileInputStream2, charsetName);
                            } else if (extension.equalsIgnoreCase("TTML")) {
                                file.getName();
                                return PermissionUtils.parseTtml(fileInputStream2, charsetName);
                            } else if (extension.equalsIgnoreCase("SMI")) {
                                file.getName();
                                return PermissionUtils.parseVtt(fileInputStream2, charsetName);
                            } else {
                                file.getName();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            default:
                return MediaStoreUtils.getCategoryCursor(((ui.album.AlbumFragment) this.target).getContext(), 101);
        }
    }

    /**
     * Receives doInBackground's result as obj, whose type depends on the kind. Most branches hide
     * the target's spinner and then, unless cancelled, install the result and set loadState.loaded
     * so the target knows data has arrived.
     */
    @Override
    public void onPostExecute(Object obj) {
        switch (this.taskKind) {
            case 0:
                ArtistFragment artistFragment = (ArtistFragment) this.target;
                if (artistFragment.progressBar != null) {
                    // The spinner hides even when the task was cancelled.
                    artistFragment.progressBar.setVisibility(View.INVISIBLE);
                }
                if (!this.cancelled) {
                    Cursor artistCursor = artistFragment.viewModel.cursor = (Cursor) obj;
                    artistFragment.adapter.changeCursor(artistCursor);
                    artistFragment.loadState.loaded = true;
                }
                return;
            // Browser: a cancelled or null result clears the adapter and the saved cursor instead
            // of leaving old rows, and loaded is set only for a real result.
            case 1:
                try {
                    boolean isCancelled = this.cancelled;
                    BrowserFragment browserFragment = (BrowserFragment) this.target;
                    if (!isCancelled && obj != null) {
                        Cursor cursor = (Cursor) obj;
                        CursorAdapterBase browserAdapter = browserFragment.adapter;
                        if (browserAdapter != null) {
                            browserFragment.state.cursor = cursor;
                            browserAdapter.changeCursor(cursor);
                        }
                        browserFragment.loadState.loaded = true;
                        return;
                    }
                    CursorAdapterBase cursorAdapterBase = browserFragment.adapter;
                    if (cursorAdapterBase != null) {
                        browserFragment.state.cursor = null;
                        cursorAdapterBase.changeCursor(null);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 2:
                // Genres: the view model's list is cleared even for a null result, so a failed
                // genre query shows an empty list rather than the previous genres.
                app.album2.AlbumFragment genresFragment = (app.album2.AlbumFragment) this.target;
                if (genresFragment.progressBar != null) {
                    genresFragment.progressBar.setVisibility(View.INVISIBLE);
                }
                if (!this.cancelled) {
                    genresFragment.viewModel.items.clear();
                    if (obj != null) {
                        genresFragment.viewModel.items.addAll((ArrayList) obj);
                    }
                    genresFragment.adapter.notifyDataSetChanged();
                    genresFragment.loadState.loaded = true;
                }
                return;
            case 4:
                app.album.AlbumFragment clipsFragment = (app.album.AlbumFragment) this.target;
                if (clipsFragment.progressBar != null) {
                    clipsFragment.progressBar.setVisibility(View.INVISIBLE);
                }
                if (!this.cancelled) {
                    Cursor clipsCursor = clipsFragment.viewModel.cursor = (Cursor) obj;
                    clipsFragment.adapter.changeCursor(clipsCursor);
                    clipsFragment.loadState.loaded = true;
                }
                return;
            // Search: searchTask is cleared before the null check, so it happens for every
            // outcome, and this branch does not consult the cancelled flag.
            case 5:
                ArrayList results = (ArrayList) obj;
                Activity_search activity_search = (Activity_search) this.target;
                activity_search.searchTask = null;
                if (results != null) {
                    SearchResultAdapter searchResultAdapter = activity_search.adapter;
                    searchResultAdapter.items = results;
                    searchResultAdapter.notifyDataSetChanged();
                }
                return;
            case 6:
                if (!this.cancelled && obj != null) {
                    ((AlbumFragment) this.target).adapter.changeCursor((Cursor) obj);
                }
                return;
            // Queue: the branch is skipped while the activity is finishing, and the new cursor is
            // stored on the view model as it reaches the adapter.
            case 8:
                if (!this.cancelled && obj != null) {
                    QueueFragment queueFragment = (QueueFragment) this.target;
                    if (!queueFragment.getActivity().isFinishing()) {
                        SongCursorAdapter songCursorAdapter = queueFragment.adapter;
                        if (songCursorAdapter != null) {
                            songCursorAdapter.changeCursor(queueFragment.viewModel.cursor = (Cursor) obj);
                            // When sortEnabled is set, the list scrolls to the service's current
                            // index, or to 0 if there is no service or the call fails. The flag is
                            // then reset, so later reloads do not scroll again.
                            if (queueFragment.sortEnabled) {
                                try {
                                    PlaybackService playbackService = MediaStoreUtils.playbackService;
                                    int i2;
                                    if (playbackService != null) {
                                        try {
                                            i2 = playbackService.getCurrentIndex();
                                        } catch (Exception unused) {
                                            i2 = 0;
                                        }
                                    } else {
                                        i2 = 0;
                                    }
                                    queueFragment.listView.setSelection(i2);
                                    queueFragment.sortEnabled = false;
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
                }
                return;
            case 9:
                app.album3.AlbumFragment recentFragment = (app.album3.AlbumFragment) this.target;
                if (recentFragment.progressBar != null) {
                    recentFragment.progressBar.setVisibility(View.INVISIBLE);
                }
                if (!this.cancelled) {
                    Cursor recentCursor = recentFragment.viewModel.cursor = (Cursor) obj;
                    recentFragment.adapter.changeCursor(recentCursor);
                    recentFragment.loadState.loaded = true;
                }
                return;
            // Duplicates: the scan views are hidden. A null cursor shows the nodupfound message
            // and makes the progress bar and text visible again, while a real cursor hides the
            // title. Either way the scan is marked done, and the cursor, possibly null, replaces
            // the adapter's through swapCursor.
            case 10:
                Cursor cursor3 = (Cursor) obj;
                if (!this.cancelled) {
                    DuplicateFilesFragment duplicateFilesFragment = (DuplicateFilesFragment) this.target;
                    if (duplicateFilesFragment.titleView != null) {
                        DuplicateFilesFragment.setScanViewsVisible(duplicateFilesFragment, false);
                        if (cursor3 == null) {
                            duplicateFilesFragment.titleView.setText(duplicateFilesFragment.getString(R.string.nodupfound));
                            duplicateFilesFragment.progressBar.setVisibility(View.VISIBLE);
                            duplicateFilesFragment.progressText.setVisibility(View.VISIBLE);
                        } else {
                            duplicateFilesFragment.titleView.setVisibility(View.GONE);
                        }
                        duplicateFilesFragment.viewModel.scanned = true;
                        duplicateFilesFragment.viewModel.cursor = cursor3;
                        duplicateFilesFragment.adapter.swapCursor(cursor3);
                    }
                }
                return;
            case 11:
                SongsFragment tracksFragment = (SongsFragment) this.target;
                if (tracksFragment.progressBar != null) {
                    tracksFragment.progressBar.setVisibility(View.INVISIBLE);
                }
                if (!this.cancelled) {
                    Cursor tracksCursor = tracksFragment.state.cursor = (Cursor) obj;
                    tracksFragment.adapter.changeCursor(tracksCursor);
                    tracksFragment.loadState.loaded = true;
                }
                return;
            // Playlists: the empty-playlist warning shows only when no rows came back, and the
            // view model's list is replaced whole before the adapter is notified.
            case 12:
                ArrayList arrayList = (ArrayList) obj;
                if (!this.cancelled) {
                    Collections.sort(arrayList, new SortComparator(1));
                    int size = arrayList != null ? arrayList.size() : 0;
                    app.ui.adapter2.AlbumFragment playlistsFragment = (app.ui.adapter2.AlbumFragment) this.target;
                    playlistsFragment.warningView.setText(R.string.emptyplaylist);
                    if (size > 0) {
                        playlistsFragment.warningView.setVisibility(View.GONE);
                    } else {
                        playlistsFragment.warningView.setVisibility(View.VISIBLE);
                    }
                    playlistsFragment.viewModel.items.clear();
                    playlistsFragment.viewModel.items.addAll(arrayList);
                    playlistsFragment.adapter.notifyDataSetChanged();
                    playlistsFragment.loadState.loaded = true;
                }
                return;
            // Playlist contents: the warning follows whether the list is empty, and loaded is set
            // only when the adapter exists, but the items are replaced either way.
            case 13:
                ArrayList arrayList2 = (ArrayList) obj;
                if (!this.cancelled) {
                    PlaylistFragment playlistFragment = (PlaylistFragment) this.target;
                    if (playlistFragment.adapter != null) {
                        if (arrayList2 != null) {
                            playlistFragment.warningView.setVisibility(arrayList2.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                        playlistFragment.loadState.loaded = true;
                    }
                    playlistFragment.viewModel.items.clear();
                    playlistFragment.viewModel.items.addAll(arrayList2);
                    playlistFragment.adapter.notifyDataSetChanged();
                }
                return;
            // A null result hides the trimmed-file list; otherwise a new FileListAdapter over the
            // array replaces the old one.
            case 14:
                if (!this.cancelled) {
                    Activity_trimmed activity_trimmed = (Activity_trimmed) this.target;
                    if (obj == null) {
                        activity_trimmed.fileList.setVisibility(View.INVISIBLE);
                    } else {
                        activity_trimmed.fileList.setAdapter(new FileListAdapter(activity_trimmed, (File[]) obj));
                    }
                }
                return;
            // The toast fills the songs_add_playlist format with the number added and appears only
            // when that number is positive. The playslschnged event is posted to EventBus in every
            // case, even when nothing was added.
            case 15:
                Integer added = (Integer) obj;
                if (added.intValue() > 0) {
                    Context context = ((AddToPlaylistClickListener) this.target).context;
                    Toast.makeText(context, String.format(context.getString(R.string.songs_add_playlist), added), Toast.LENGTH_SHORT).show();
                }
                EventBus.getDefault().post("playslschnged");
                return;
            // Video folders: the progress view is hidden first. The folder list and selection are
            // replaced only when the result is non-empty and the RecyclerView is not in a layout
            // pass, since RecyclerView rejects adapter notifications during layout. loaded is
            // still set for any non-null result.
            case 17:
                ArrayList arrayList3 = (ArrayList) obj;
                DirectoryListener directoryListener = (DirectoryListener) this.target;
                if (directoryListener.progressView != null) {
                    directoryListener.progressView.setVisibility(View.INVISIBLE);
                }
                if (!this.cancelled && arrayList3 != null) {
                    if (!arrayList3.isEmpty()) {
                        RecyclerView folderList = directoryListener.recyclerView;
                        if (folderList != null && !folderList.isComputingLayout()) {
                            directoryListener.state.folders.clear();
                            directoryListener.state.folders.addAll(arrayList3);
                            DirectoryAdapter directoryAdapter = directoryListener.adapter;
                            try {
                                directoryAdapter.selectedItems.clear();
                                directoryAdapter.notifyDataSetChanged();
                                directoryAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    directoryListener.loadState.loaded = true;
                }
                return;
            // Videos of a folder: the state list is replaced whenever the activity is alive and
            // the result is non-null. Adapter notification is skipped during a layout pass, and
            // loaded is set whenever the state list was replaced.
            case 18:
                ArrayList arrayList4 = (ArrayList) obj;
                if (!this.cancelled) {
                    AdapterListener adapterListener = (AdapterListener) this.target;
                    if (!adapterListener.requireActivity().isFinishing() && arrayList4 != null) {
                        adapterListener.state.videos.clear();
                        adapterListener.state.videos.addAll(arrayList4);
                        RecyclerView videoList = adapterListener.recyclerView;
                        if (videoList != null && !videoList.isComputingLayout()) {
                            VideoAdapter videoAdapter = adapterListener.adapter;
                            try {
                                videoAdapter.selectedItems.clear();
                                videoAdapter.notifyDataSetChanged();
                                videoAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        adapterListener.loadState.loaded = true;
                    }
                }
                return;
            // Subtitles: a parsed document is stored on the SubtitleSync target, and when it has
            // captions, currentKey starts at the earliest caption key.
            case 19:
                SubtitleDocument subtitleTrack = (SubtitleDocument) obj;
                if (subtitleTrack != null) {
                    SubtitleSync subtitleController = (SubtitleSync) this.target;
                    subtitleController.document = subtitleTrack;
                    if (!subtitleTrack.captions.isEmpty()) {
                        SortedSet navigableKeySet = subtitleController.document.captions.navigableKeySet();
                        subtitleController.currentKey = (Integer) navigableKeySet.first();
                        // Any earlier scheduler is shut down first, so a newly loaded file never
                        // runs alongside the previous file's timer.
                        ExecutorService previousScheduler = (ScheduledExecutorService) subtitleController.executor;
                        if (previousScheduler != null) {
                            previousScheduler.shutdownNow();
                        }
                        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                        subtitleController.executor = scheduler;
                        // A DelayedAction of kind 8 runs at once over the caption key set and then
                        // again with 250 ms between the end of one run and the start of the next.
                        scheduler.scheduleWithFixedDelay(new DelayedAction(8, subtitleController, navigableKeySet), 0L, 250L, TimeUnit.MILLISECONDS);
                    }
                }
                return;
            // Category tab: warnText shows only for a null cursor. The cursor itself comes from
            // the default branch of doInBackground.
            case 20:
                ui.album.AlbumFragment categoryFragment = (ui.album.AlbumFragment) this.target;
                if (categoryFragment.progressBar != null) {
                    categoryFragment.progressBar.setVisibility(View.INVISIBLE);
                }
                if (!this.cancelled) {
                    categoryFragment.warnText.setVisibility(obj == null ? View.VISIBLE : View.GONE);
                    Cursor categoryCursor = categoryFragment.viewModel.cursor = (Cursor) obj;
                    categoryFragment.adapter.changeCursor(categoryCursor);
                    categoryFragment.loadState.loaded = true;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Runs before the background work and only sets up spinners or scan views; kinds without a
     * case do nothing here.
     */
    @Override
    public void onPreExecute() {
        switch (this.taskKind) {
            case 0:
                ((ArtistFragment) this.target).progressBar.setVisibility(View.VISIBLE);
                return;
            case 1:
                return;
            case 2:
                ((app.album2.AlbumFragment) this.target).progressBar.setVisibility(View.VISIBLE);
                return;
            case 4:
                ((app.album.AlbumFragment) this.target).progressBar.setVisibility(View.VISIBLE);
                return;
            case 9:
                ((app.album3.AlbumFragment) this.target).progressBar.setVisibility(View.VISIBLE);
                return;
            case 10:
                DuplicateFilesFragment.setScanViewsVisible((DuplicateFilesFragment) this.target, true);
                return;
            case 11:
                ((SongsFragment) this.target).progressBar.setVisibility(View.VISIBLE);
                return;
            // Video folders: showProgress is consumed once, so the progress view appears only on
            // the load that follows it being set, and later reloads run without it.
            case 17:
                DirectoryListener directoryListener = (DirectoryListener) this.target;
                if (directoryListener.showProgress) {
                    directoryListener.progressView.setVisibility(View.VISIBLE);
                }
                directoryListener.showProgress = false;
                return;
            case 20:
                ((ui.album.AlbumFragment) this.target).progressBar.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * Only the duplicate scan reports progress, and every other kind ignores updates.
     */
    @Override
    public void onProgressUpdate(Object[] objArr) {
        switch (this.taskKind) {
            case 10:
                KeyValue[] keyValueArr = (KeyValue[]) objArr;
                DuplicateFilesFragment duplicateFilesFragment = (DuplicateFilesFragment) this.target;
                // The title shows only the file name of the path, so /sdcard/Music/a.mp3 becomes
                // a.mp3, and the bar takes the percentage. The final (100, "") update fills the
                // bar and blanks the title.
                if (duplicateFilesFragment.progressText != null) {
                    try {
                        duplicateFilesFragment.titleView.setText(FilenameUtils.getName(keyValueArr[0].text));
                        duplicateFilesFragment.progressBar.setProgress(keyValueArr[0].code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Used for every kind that has a target. The kind cannot change afterwards, so a different job
     * needs a new task.
     */
    public BackgroundTask(int i, Object obj) {
        super();
        this.taskKind = i;
        this.target = obj;
    }
}
