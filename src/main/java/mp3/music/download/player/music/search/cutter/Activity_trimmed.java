package mp3.music.download.player.music.search.cutter;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.ui.dialogs.FileItemClickListener;
import background.BackgroundTask;
import mp3.music.download.player.music.search.R;

/**
 * The saved cuts: the audio files in trimmedDir, newest first (BackgroundTask kind 14 lists them,
 * FileListAdapter shows them). A tap offers preview, share, set as ringtone, rename, delete and
 * edit tags (app.ui.dialogs.FileItemClickListener / FileOptionsClickListener).
 */
public class Activity_trimmed extends AppCompatActivity {
    /** Where the cutter saves and this list reads. */
    public static File trimmedDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "MP3Cutter");

    public File[] files;
    public ListView fileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmed);
        setTitle(R.string.saved_cuts);
        fileList = (ListView) findViewById(R.id.list_trimmed);
        // the order FileOptionsClickListener expects
        String[] labels = {getString(R.string.play), getString(R.string.send), getString(R.string.setasringtone),
                getString(R.string.rename), getString(R.string.delete), getString(R.string.editag)};
        fileList.setOnItemClickListener(new FileItemClickListener(this, labels));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // files may have changed while another screen was in front (tags edited, cut saved)
        refreshList();
    }

    /** Lists the folder again; an empty folder hides the list. */
    public void refreshList() {
        fileList.setVisibility(View.VISIBLE);
        new BackgroundTask(14, this).execute();
    }
}
