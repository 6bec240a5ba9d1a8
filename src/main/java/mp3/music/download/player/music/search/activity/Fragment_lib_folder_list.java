/*
 * Shows a browsable list of music folders and supported audio files, starting at external storage,
 * and lets the user play or act on them. A background task lists the first directory. A readable,
 * non-hidden subfolder is kept only when the media store holds music somewhere below it, and a
 * file is kept only when its extension matches a supported format, with folders placed first. The
 * fragment keeps currentDir, currentFiles and hasParent in step. When hasParent is true a leading
 * "..." row is shown, so each tap position is shifted by one before it indexes currentFiles. Taps
 * open folders, go up or start playback, and long presses open menus whose actions run through
 * MusicUtils.
 */
package mp3.music.download.player.music.search.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mp3.music.download.player.music.search.MusicUtils;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.abyutils;
import mp3.music.download.player.music.search.adapter.Adapter_dir;
import mp3.music.download.player.music.search.cutter.AudioEditor;
import mp3.music.download.player.music.search.extras.ItemClickSupport;
import mp3.music.download.player.music.search.extras.PairValsForAudioUnderDir;
import mp3.music.download.player.music.search.extras.RecyclerViewFastScroller;

public class Fragment_lib_folder_list extends Fragment {
    /**
     * Only the id column is asked for, because hasMusicInDir needs nothing but the row count.
     */
    private static final String[] projection = new String[]{"_id"};
    /**
     * Every media-store query in this fragment targets external audio.
     */
    private static final Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * Created once when the background load finishes; later navigation reuses it through refresh.
     */
    private Adapter_dir adapter;
    /**
     * The directory being shown. onActivityCreated resets it to external storage, and goUp and
     * folder taps move it.
     */
    private File currentDir;
    /**
     * The rows that follow the optional "..." row: directories first, then files, each of them
     * readable when it was listed.
     */
    private File[] currentFiles;
    /**
     * When true, row 0 is "..." and row n maps to currentFiles[n - 1]. goUp sets it false once the
     * directory has no parent, such as "/".
     */
    private boolean hasParent = true;
    /**
     * Only the first listing runs in this task; later navigation lists on the calling thread.
     */
    private FolderLoadTask loadTask;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * checkFileExtension matches an extension by constant name after upper-casing it, so a new
     * format needs a constant named as its uppercase extension; the suffix string plays no part in
     * that match.
     */
    public enum SupportedFileFormat {
        AAC("aac"), M4A("m4a"), MP3("mp3"), MID("mid"), WAV("wav"), FLAC("flac"), MIDI("midi");
        
        private final String suffix;

        private SupportedFileFormat(String filesuffix) {
            this.suffix = filesuffix;
        }

        public final String getFilesuffix() {
            return this.suffix;
        }
    }

    /**
     * Orders by lower-cased name, so "beta.mp3" sorts after "Alpha.mp3" even though a plain
     * compare puts uppercase letters first. It is a raw Comparator that casts to File, so it may
     * only sort lists of File.
     */
    private static final class FileNameComparator implements Comparator {
        private FileNameComparator() {
        }

        public final int compare(Object o, Object o2) {
            File file = (File) o;
            File file2 = (File) o2;
            return file.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
        }
    }

    /**
     * The listing, and the one media-store query it makes per kept folder, run on a worker thread;
     * the result is applied to the views on the main thread.
     */
    private final class FolderLoadTask extends AsyncTask {
        private FolderLoadTask() {
        }

        protected final Object doInBackground(Object... params) {
            // Yields a File[] or null, where null means the directory was empty, unreadable or
            // failed to list.
            return Fragment_lib_folder_list.this.listFolderContents();
        }

        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (Fragment_lib_folder_list.this.progressBar != null) {
                // The bar is hidden whether the load succeeded, returned null or was cancelled.
                Fragment_lib_folder_list.this.progressBar.setVisibility(View.INVISIBLE);
            }
            // A null result leaves the recycler view without an adapter, since onActivityCreated
            // cleared it and the adapter is only created here.
            if (!isCancelled() && result != null) {
                Fragment_lib_folder_list.this.currentFiles = (File[]) result;
                if (Fragment_lib_folder_list.this.currentFiles != null) {
                    // getDisplayNames reads currentFiles and hasParent, so currentFiles has to be
                    // assigned first, as on the line above.
                    Fragment_lib_folder_list.this.adapter = new Adapter_dir(Fragment_lib_folder_list.this.getDisplayNames());
                    Fragment_lib_folder_list.this.adapter.setFolderColor(MyApplication.accentColor);
                    Fragment_lib_folder_list.this.recyclerView.setAdapter(Fragment_lib_folder_list.this.adapter);
                }
            }
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            // Shown before the worker starts; onPostExecute hides it again.
            Fragment_lib_folder_list.this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the media store whether any audio row flagged as music has a path under the given
     * directory. Because GLOB's star also matches slashes, files at any depth count. A single row
     * is enough, and any exception yields false.
     */
    private boolean hasMusicInDir(String path) {
        int i = 0;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("_data GLOB ");
            // Wrapping [, * and ? in brackets makes GLOB treat them as literal characters.
            // appendEscapedSQLString then puts the text in single quotes and doubles any quote
            // inside it.
            DatabaseUtils.appendEscapedSQLString(stringBuilder, path.replace("[", "[[]").replace("*", "[*]").replace("?", "[?]"));
            // drop the closing quote so the wildcard goes inside the quoted literal
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            stringBuilder.append("/*'");
            stringBuilder.append(" AND ").append("is_music").append("!=0");
            ContentResolver contentResolver = getActivity().getContentResolver();
            Uri uri = audioUri;
            String[] columns = projection;
            String selection = stringBuilder.toString();
            String[] selectionArgs = null;
            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append(columns[0]);
            // The limit rides on the sort-order argument, so at most one row comes back and
            // getCount is 0 or 1.
            sortOrder.append(" LIMIT 1");
            Cursor query = contentResolver.query(uri, columns, selection, selectionArgs, sortOrder.toString());
            i = query.getCount();
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // i stays 0 when any step above throws, so errors count as "no music".
        return i > 0;
    }

    /**
     * Moves currentDir to its parent and relists it on the calling thread. hasParent follows
     * whether the new directory has a parent of its own, so reaching "/" removes the "..." row.
     * Navigation can climb above the starting external storage directory. The adapter is refreshed
     * only when the parent lists as non-null; an empty or unreadable parent keeps the rows already
     * shown.
     */
    private void goUp() {
        try {
            this.currentDir = this.currentDir.getParentFile();
            this.hasParent = this.currentDir.getParent() != null;
            File[] listFolderContents = listFolderContents();
            if (listFolderContents != null) {
                this.currentFiles = listFolderContents;
                this.adapter.refresh(getDisplayNames());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Builds the adapter labels from currentFiles, with "..." first when hasParent is true.
     * Example: with hasParent true and currentFiles [Music, song.mp3], the labels are ["...",
     * "Music", "song.mp3"], and a tap on row 2 reads currentFiles[1]. A file that is no longer
     * readable keeps its slot, but its label stays null.
     */
    private String[] getDisplayNames() {
        String[] names = new String[(this.currentFiles.length + (this.hasParent ? 1 : 0))];
        if (this.hasParent) {
            names[0] = "...";
        }
        for (int i = 0; i < this.currentFiles.length; i++) {
            if (this.currentFiles[i].canRead()) {
                String name = this.currentFiles[i].getName();
                if (this.hasParent) {
                    names[i + 1] = name;
                } else {
                    names[i] = name;
                }
            }
        }
        return names;
    }

    /**
     * Takes the text after the last dot and accepts it when it names a SupportedFileFormat
     * constant, ignoring case. Example: "Track.Mp3" gives "Mp3", which upper-cases to MP3 and
     * returns true. For "clip.ogg" and "song.", valueOf throws, and the catch returns false.
     */
    public static boolean checkFileExtension(String fileName) {
        String extension;
        int lastIndexOf = fileName.lastIndexOf(46);
        // A dot at index 0, as in ".flac", or no dot at all, means there is no extension, so the
        // name is rejected.
        if (lastIndexOf > 0) {
            extension = fileName.substring(lastIndexOf + 1);
        } else {
            extension = null;
        }
        if (extension == null) {
            return false;
        }
        boolean supported = true;
        try {
            if (SupportedFileFormat.valueOf(extension.toUpperCase()) == null) {
                supported = false;
            }
            return supported;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lists currentDir and returns its readable entries, directories first, each group sorted by
     * lower-cased name. It returns null on an empty, unreadable or failing listing, while an array
     * left empty by the filters comes back as is. It runs on the worker thread in FolderLoadTask
     * and on the main thread from goUp and folder taps; each folder that passes the filters costs
     * one media-store query.
     */
    private File[] listFolderContents() {
        try {
            File[] listFiles = this.currentDir.listFiles();
            // listFiles gives null for a non-directory or an I/O error; callers treat a null
            // return as "keep the current rows".
            if (listFiles == null || listFiles.length == 0) {
                return null;
            }
            List files = new ArrayList();
            List dirs = new ArrayList();
            for (File file : listFiles) {
                if (file.canRead()) {
                    if (file.isDirectory()) {
                        try {
                            // Hidden folders, folders holding a .nomedia marker and system
                            // pseudo-filesystem paths are dropped before the media-store check.
                            if (file.isHidden()) {
                                continue;
                            }
                            String absolutePath = file.getAbsolutePath();
                            if (new File(absolutePath +
                                    "/.nomedia").exists() ||
                                    absolutePath.startsWith("/proc/") ||
                                    absolutePath.startsWith("/sys/") ||
                                    absolutePath.startsWith("/dev/")) {
                                continue;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // A folder is kept only when music sits somewhere beneath it, at any
                        // depth.
                        if (hasMusicInDir(file.getPath())) {
                            dirs.add(file);
                        }
                    } else if (checkFileExtension(file.getName())) {
                        files.add(file);
                    }
                }
            }
            Collections.sort(files, new FileNameComparator());
            Collections.sort(dirs, new FileNameComparator());
            // The directories are inserted at index 0, so they come before every file.
            files.addAll(0, dirs);
            return (File[]) files.toArray(new File[files.size()]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both arguments are ignored; the new fragment always starts at external storage.
     */
    public static Fragment_lib_folder_list newInstance(int i, String str) {
        return new Fragment_lib_folder_list();
    }

    /**
     * Resets the view to external storage, starts the first load and registers the tap and
     * long-press listeners. It relies on onCreateView having already set recyclerView and
     * progressBar.
     */
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        this.currentDir = Environment.getExternalStorageDirectory();
        try {
            // Clears any rows from before, so nothing stale shows until the new load finishes.
            this.recyclerView.setAdapter(null);
            // An unfinished earlier load is cancelled, so only the newest task sets the adapter.
            if (!(this.loadTask == null || this.loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
                this.loadTask.cancel(true);
            }
            this.loadTask = new FolderLoadTask();
            this.loadTask.execute(new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ItemClickSupport.addTo(this.recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            // Row 0 goes up when hasParent is true. Any other row opens a folder on the spot, or
            // plays a file along with the songs of its folder.
            public final synchronized void onItemClicked(RecyclerView recyclerView, final int position, View view) {
                if (Fragment_lib_folder_list.this.hasParent && position == 0) {
                    Fragment_lib_folder_list.this.goUp();
                } else if (Fragment_lib_folder_list.this.currentFiles != null) {
                    // Example: with "..." shown, row 3 reads currentFiles[2]; without it, row 3
                    // reads currentFiles[3].
                    if (Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].isDirectory()) {
                        Fragment_lib_folder_list.this.currentDir = Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position];
                        // An opened subfolder always has a parent, so the "..." row appears.
                        Fragment_lib_folder_list.this.hasParent = true;
                        // This listing runs on the main thread and makes one media-store query per
                        // subfolder.
                        Fragment_lib_folder_list.this.currentFiles = Fragment_lib_folder_list.this.listFolderContents();
                        if (Fragment_lib_folder_list.this.currentFiles != null) {
                            Fragment_lib_folder_list.this.adapter.refresh(Fragment_lib_folder_list.this.getDisplayNames());
                        }
                    } else {
                        // The play step is posted to a Handler on this thread's looper, so it runs
                        // after the click callback returns.
                        new Handler().post(new Runnable() {
                            public final void run() {
                                try {
                                    // The returned pair holds a list of song ids and the index of
                                    // the chosen file in it, or -1 when the file is not among
                                    // them.
                                    PairValsForAudioUnderDir allSongsUnderSelectedFile = MusicUtils.getAllSongsUnderSelectedFile(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position]);
                                    // A position of -1 means the file was not found in the media
                                    // store, so a media scan is requested for it and the songs are
                                    // fetched again; playAll is skipped while it is still not found.
                                    if (allSongsUnderSelectedFile.getPos() == -1) {
                                        MusicUtils.scanMedia(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position]);
                                        allSongsUnderSelectedFile = MusicUtils.getAllSongsUnderSelectedFile(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position]);
                                    }
                                    if (allSongsUnderSelectedFile.getPos() != -1) {
                                        // Playback starts at the chosen file's index within the id
                                        // list.
                                        MusicUtils.playAll(Fragment_lib_folder_list.this.getActivity(), allSongsUnderSelectedFile.getids(), allSongsUnderSelectedFile.getPos());
                                    }
                                    new StringBuilder().append(allSongsUnderSelectedFile.getPos());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });
        // Row 0 is not handled. Folders get a six-item menu that acts on every song under them,
        // and files get a ten-item menu. In each switch, the case number is the item's index in
        // its labels array.
        ItemClickSupport.addTo(this.recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            public final boolean onItemLongClicked(RecyclerView recyclerView, final int position, View view) {
                // Row 0, or a missing listing, returns false, so the press is not consumed.
                if (position == 0) {
                    return false;
                }  if (Fragment_lib_folder_list.this.currentFiles == null) {
                    return false;
                }
                if (Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].isDirectory()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Fragment_lib_folder_list.this.getActivity(), R.style.MyAlertDialogStyle);
                    builder.setTitle(Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getName());
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    // The label order is play, play next, add to queue, add to playlist, send,
                    // delete, matching cases 0 to 5.
                    builder.setItems(new String[]{Fragment_lib_folder_list.this.getActivity().getResources().getString(R.string.play), Fragment_lib_folder_list.this.getActivity().getResources().getString(R.string.playnext), Fragment_lib_folder_list.this.getActivity().getResources().getString(R.string.addtoqueue), Fragment_lib_folder_list.this.getActivity().getResources().getString(R.string.addtoplaylist), Fragment_lib_folder_list.this.getActivity().getResources().getString(R.string.send), Fragment_lib_folder_list.this.getActivity().getResources().getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case 0:
                                    new Handler().post(new Runnable() {
                                        public final void run() {
                                            // The songs under the folder's path are collected when
                                            // the posted step runs, and playback starts at the
                                            // first of them.
                                            MusicUtils.playAll(Fragment_lib_folder_list.this.getActivity(), MusicUtils.getAllSongsUnderSelectedDir(Fragment_lib_folder_list.this.getActivity(), new String[]{Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getPath()}), 0);
                                        }
                                    });
                                    break;
                                case 1:
                                    new Handler().post(new Runnable() {
                                        public final void run() {
                                            // Play next and add to queue differ only in the mode
                                            // number passed to addToCurrentPlaylist: 2 here, 3 in
                                            // case 2.
                                            MusicUtils.addToCurrentPlaylist(Fragment_lib_folder_list.this.getActivity(), MusicUtils.getAllSongsUnderSelectedDir(Fragment_lib_folder_list.this.getActivity(), new String[]{Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getPath()}), 2);
                                        }
                                    });
                                    break;
                                case 2:
                                    new Handler().post(new Runnable() {
                                        public final void run() {
                                            MusicUtils.addToCurrentPlaylist(Fragment_lib_folder_list.this.getActivity(), MusicUtils.getAllSongsUnderSelectedDir(Fragment_lib_folder_list.this.getActivity(), new String[]{Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getPath()}), 3);
                                        }
                                    });
                                    break;
                                case 3:
                                    new Handler().post(new Runnable() {
                                        public final void run() {
                                            MusicUtils.addToPlaylist(Fragment_lib_folder_list.this.getActivity(), MusicUtils.getAllSongsUnderSelectedDir(Fragment_lib_folder_list.this.getActivity(), new String[]{Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getPath()}));
                                        }
                                    });
                                    break;
                                case 4:
                                    // Send and delete run directly in the click callback rather
                                    // than being posted.
                                    MusicUtils.sendSongbyId(Fragment_lib_folder_list.this.getActivity(), MusicUtils.getAllSongsUnderSelectedDir(Fragment_lib_folder_list.this.getActivity(), new String[]{Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getPath()}));
                                    break;
                                case 5:
                                    MusicUtils.deleteSongsByIds(Fragment_lib_folder_list.this.getActivity(), MusicUtils.getAllSongsUnderSelectedDir(Fragment_lib_folder_list.this.getActivity(), new String[]{Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getPath()}));
                                    break;
                                default:
                                    break;
                            }
                            // The menu is dismissed after every choice, the default case included.
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                    return true;
                }
                // File branch, reached for any row that is not a directory.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(Fragment_lib_folder_list.this.getActivity(), R.style.MyAlertDialogStyle);
                builder2.setTitle(Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getName());
                builder2.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                // The label order is play, play next, add to queue, add all to queue, add to
                // playlist, cut, send, ringtone, details, delete, matching cases 0 to 9.
                builder2.setItems(new String[]{Fragment_lib_folder_list.this.getResources().getString(R.string.play), Fragment_lib_folder_list.this.getResources().getString(R.string.playnext), Fragment_lib_folder_list.this.getResources().getString(R.string.addtoqueue), Fragment_lib_folder_list.this.getResources().getString(R.string.addtoqueueall), Fragment_lib_folder_list.this.getResources().getString(R.string.addtoplaylist), Fragment_lib_folder_list.this.getResources().getString(R.string.cut), Fragment_lib_folder_list.this.getResources().getString(R.string.send),Fragment_lib_folder_list.this.getResources().getString(R.string.setasringtone), Fragment_lib_folder_list.this.getResources().getString(R.string.details), Fragment_lib_folder_list.this.getResources().getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        String absolutePath;
                        switch (i) {
                            case 0:
                                new Handler().post(new Runnable() {
                                    public final void run() {
                                        // Plays the songs of the file's folder, starting at this
                                        // file's index.
                                        PairValsForAudioUnderDir allSongsUnderSelectedFile = MusicUtils.getAllSongsUnderSelectedFile(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position]);
                                        MusicUtils.playAll(Fragment_lib_folder_list.this.getActivity(), allSongsUnderSelectedFile.getids(), allSongsUnderSelectedFile.getPos());
                                    }
                                });
                                break;
                            case 1:
                                new Handler().post(new Runnable() {
                                    public final void run() {
                                        // Single-file actions look up the media-store id by
                                        // absolute path and wrap it in a one-element array.
                                        MusicUtils.addToCurrentPlaylist(Fragment_lib_folder_list.this.getActivity(), new long[]{MusicUtils.getMediaItemIdFromAbspath(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getAbsolutePath())}, 2);
                                    }
                                });
                                break;
                            case 2:
                                new Handler().post(new Runnable() {
                                    public final void run() {
                                        MusicUtils.addToCurrentPlaylist(Fragment_lib_folder_list.this.getActivity(), new long[]{MusicUtils.getMediaItemIdFromAbspath(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getAbsolutePath())}, 3);
                                    }
                                });
                                break;
                            case 3:
                                new Handler().post(new Runnable() {
                                    public final void run() {
                                        // "Add all to queue" queues every id that
                                        // getAllSongsUnderSelectedFile returns, not just the
                                        // chosen file.
                                        PairValsForAudioUnderDir allSongsUnderSelectedFile = MusicUtils.getAllSongsUnderSelectedFile(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position]);
                                        MusicUtils.addToCurrentPlaylist(Fragment_lib_folder_list.this.getActivity(), allSongsUnderSelectedFile.getids(), 3);
                                    }
                                });
                                break;
                            case 4:
                                new Handler().post(new Runnable() {
                                    public final void run() {
                                        MusicUtils.addToPlaylist(Fragment_lib_folder_list.this.getActivity(), new long[]{MusicUtils.getMediaItemIdFromAbspath(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getAbsolutePath())});
                                    }
                                });
                                break;
                            case 5:
                                // The editor opens only when abyutils.isMp3 accepts the path and
                                // the file exists; otherwise a toast explains which check failed.
                                try {
                                    absolutePath = Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getAbsolutePath();
                                    if (absolutePath == null) {
                                        Toast.makeText(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.getResources().getString(R.string.failed), Toast.LENGTH_LONG).show();
                                        return;
                                    } else if (abyutils.isMp3(absolutePath)) {
                                        if (new File(absolutePath).exists()) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", absolutePath);
                                            // Playback is paused before the editor opens, which
                                            // receives the path as its "url" extra.
                                            if (MusicUtils.isPlaying()) {
                                                MusicUtils.pause();
                                            }
                                            Fragment_lib_folder_list.this.startActivity(new Intent(Fragment_lib_folder_list.this.getActivity(), AudioEditor.class).putExtras(bundle));
                                            break;
                                        }
                                        Toast.makeText(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
                                        break;
                                    } else {
                                        Toast.makeText(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.getResources().getString(R.string.filenotsupport), Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                            case 6:
                                MusicUtils.sendSongbyId(Fragment_lib_folder_list.this.getActivity(), new long[]{MusicUtils.getMediaItemIdFromAbspath(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getAbsolutePath())});
                                break;
                            case 7:
                                // Sets the ringtone from the file's media id and shows the file
                                // name with it.
                                MusicUtils.setRingtone(Fragment_lib_folder_list.this.getActivity(), MusicUtils.getMediaItemIdFromAbspath(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getAbsolutePath()), Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getName());
                                break;
                            case 8:
                                // The dialog appears only when the cursor is non-null and has a
                                // row. The cursor is closed whenever it is non-null.
                                Cursor songDetailsFromAbspath = MusicUtils.getSongDetailsFromAbspath(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getAbsolutePath());
                                if (songDetailsFromAbspath != null) {
                                    if (songDetailsFromAbspath.moveToFirst()) {
                                        String[] columnNames = songDetailsFromAbspath.getColumnNames();
                                        int length = columnNames.length;
                                        LinearLayout linearLayout = new LinearLayout(Fragment_lib_folder_list.this.getActivity());
                                        linearLayout.setPadding(10, 10, 10, 10);
                                        linearLayout.setOrientation(1);
                                        // One TextView per column of the first row, showing the
                                        // value alone, without its column name.
                                        for (int i2 = 0; i2 < length; i2++) {
                                            TextView textView = new TextView(Fragment_lib_folder_list.this.getActivity());
                                            textView.setPadding(8, 8, 8, 8);
                                            textView.setText("  " + songDetailsFromAbspath.getString(i2));
                                            linearLayout.addView(textView);
                                        }
                                        AlertDialog.Builder builder2 = new AlertDialog.Builder(Fragment_lib_folder_list.this.getActivity(), R.style.MyAlertDialogStyle);
                                        builder2.setTitle(Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getName());
                                        builder2.setView(linearLayout);
                                        builder2.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            public final void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        builder2.create().show();
                                    }
                                    songDetailsFromAbspath.close();
                                    break;
                                }
                                break;
                            case 9:
                                // The description comes from delete_desc formatted with the file
                                // name, and it is handed to kalayukafiles together with the file's
                                // media id.
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("description", String.format(Fragment_lib_folder_list.this.getResources().getString(R.string.delete_desc), new Object[]{Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getName()}));
                                bundle2.putLongArray("items", new long[]{MusicUtils.getMediaItemIdFromAbspath(Fragment_lib_folder_list.this.getActivity(), Fragment_lib_folder_list.this.currentFiles[Fragment_lib_folder_list.this.hasParent ? position - 1 : position].getAbsolutePath())});
                                Intent intent = new Intent();
                                intent.setClass(Fragment_lib_folder_list.this.getActivity(), kalayukafiles.class);
                                intent.putExtras(bundle2);
                                Fragment_lib_folder_list.this.startActivityForResult(intent, -1);
                                break;
                            default:
                                break;
                        }
                        dialogInterface.dismiss();
                    }
                });
                builder2.create().show();
                return true;
            }
        });
    }

    /**
     * Goes up one level while a parent exists; at a directory with no parent, it finishes the
     * hosting activity instead.
     */
    public void onBack() {
        try {
            if (this.hasParent) {
                goUp();
            } else {
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Sets up recyclerView and progressBar, which onActivityCreated and FolderLoadTask use
     * afterwards.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_folder, viewGroup, false);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerview_folder);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.progressBar2);
        RecyclerViewFastScroller recyclerViewFastScroller = (RecyclerViewFastScroller) inflate.findViewById(R.id.fastscroller);
        // The fast scroller is hidden when MainActivity.isApi11 is false, but it is still attached
        // to the list below.
        if (!MainActivity.isApi11) {
            recyclerViewFastScroller.setVisibility(View.GONE);
        }
        recyclerViewFastScroller.setRecyclerView(this.recyclerView);
        recyclerViewFastScroller.setViewsToUse(R.layout.recyclerview_fast_scrol_thumbs, R.id.fastscroller_bubble, R.id.fastscroller_handle);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return inflate;
    }

    /**
     * An unfinished load is cancelled and dropped; a finished task is left as it is.
     */
    public void onDestroy() {
        if (!(this.loadTask == null || this.loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        super.onDestroy();
    }

    /**
     * The views go away here, so an unfinished load is stopped before onDestroy; onActivityCreated
     * starts a fresh one when the view is rebuilt.
     */
    public void onDestroyView() {
        if (!(this.loadTask == null || this.loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        super.onDestroyView();
    }

    public void onResume() {
        super.onResume();
    }
}
